package com.belrevex.us.util.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrevex.us.util.datapersistence.UsSharePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

	@Test
	public void bothHelpersShareOneStoreAndGroupsAreSeparate() {
		PreferenceHelper.putString(PreferenceHelper.US_LOGIN_UID, "10086");
		assertEquals("10086", UsSharePreference.getString(UsSharePreference.US_LOGIN_UID, ""));

		PreferenceHelper.putBoolean("_user", "guide_shown", true);
		assertTrue(PreferenceHelper.getBoolean("_user", "guide_shown", false));
		assertFalse(PreferenceHelper.getBoolean("guide_shown", false));
	}
}
