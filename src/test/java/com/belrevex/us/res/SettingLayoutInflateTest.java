package com.belrevex.us.res;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrevex.us.R;

/**
 * Inflates the settings screen that SettingFragment binds (SettingFragment$$ViewBinder) and finds
 * every view the binder requires, of the type it casts to.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingLayoutInflateTest {

	@Test
	public void settingScreenHoldsEveryBoundView() {
		View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.setting_info_view, null);
		assertTrue(root.findViewById(R.id.close_view) instanceof ImageView);
		assertTrue(root.findViewById(R.id.title_name) instanceof TextView);
		int[] rows = { R.id.top_title_view, R.id.pull_setting, R.id.clear_cache_setting, R.id.login_out_setting,
				R.id.wifi_download_open, R.id.wifi_download_close, R.id.wifi_download_switch };
		for (int id : rows) {
			assertTrue(RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id),
					root.findViewById(id) instanceof RelativeLayout);
		}
		assertTrue(root.findViewById(R.id.close_bottom) instanceof TextView);
	}
}
