package com.belrevex.us.ui.app_update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.media.CacheManager;
import com.belrevex.us.testing.TestBackend;
import com.belrevex.us.ui.LoginMainActivity;
import com.belrevex.us.ui.LoginSplashActivity;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.util.SharedPrefsUtil;
import com.belrevex.us.util.cache.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

/** The update check of the splash: a suggested release shows VersionDialogActivity; "later" lets the splash go on. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	@After
	public void tearDown() {
		TestBackend.stop();
	}

	@Test
	public void suggestedUpdateAskedOnceThenSplashGoesOn() {
		SharedPrefsUtil.getInstance(null).setInt("us_app_version_key", 5);
		PreferenceHelper.putString("US_LOGIN_TYPE", "");
		// what the config push (rpc) left for this launch: a suggested release for version code 5
		CacheManager.getInstance(MyApp.context).writeCacheAsync("SYSINFO_ANDROID_SHOW",
				"{\"app_info\":{\"code\":\"5\",\"type\":1,\"app_url\":\"http://127.0.0.1/files/us.apk\","
						+ "\"desc\":\"修复了若干问题\",\"version\":\"1.0.2\"}}");
		TestBackend.await(() -> CacheManager.getInstance(MyApp.context).readCache("SYSINFO_ANDROID_SHOW") != null);

		LoginSplashActivity splash = Robolectric.buildActivity(LoginSplashActivity.class).setup().get();
		TestBackend.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent ask = shadowOf(splash).getNextStartedActivity();
		assertEquals(VersionDialogActivity.class.getName(), ask.getComponent().getClassName());

		Activity dialog = Robolectric.buildActivity(VersionDialogActivity.class, ask).setup().get();
		assertEquals("修复了若干问题", ((android.widget.TextView) dialog.findViewById(R.id.text_content)).getText().toString());
		dialog.findViewById(R.id.button_cancel).performClick();
		assertTrue(dialog.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertTrue(DateTimeUtils.isTodayMillis(PreferenceHelper.getLong("update_version_cancel_time", 0L)));

		shadowOf(splash).receiveResult(ask, Activity.RESULT_OK, new Intent());
		TestBackend.await(() -> shadowOf(splash).peekNextStartedActivity() != null);
		assertEquals(LoginMainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
