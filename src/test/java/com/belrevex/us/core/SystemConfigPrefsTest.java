package com.belrevex.us.core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.belrevex.us.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SystemConfigPrefsTest {

	@Test
	public void storedDomainIsReadBackAndMissingKeyIsEmpty() {
		SystemConfigPrefs prefs = SystemConfigPrefs.getInstance(RuntimeEnvironment.getApplication());
		prefs.putString("download_domain", "http://127.0.0.1:8080");
		assertEquals("http://127.0.0.1:8080", prefs.getString("download_domain"));
		assertEquals("", prefs.getString("tube_service"));
		assertEquals("Us", RuntimeEnvironment.getApplication().getString(R.string.app_name));
	}
}
