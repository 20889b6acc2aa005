/*
 * Key-value store for per-user settings that keeps each user's values in a separate
 * SharedPreferences file named "us_user_sp_manager" followed by the uid. Every getter and setter
 * takes the uid and opens that file itself, so nothing is cached between calls, and each put
 * commits synchronously. Missing keys read as "", false or 0, which cannot be told apart from
 * stored values equal to those defaults.
 */
package com.belrevex.us.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 所有需要使用uid做为key的数据都需要存储到此包名之下
 */
public class UserPrefsManager {

	public static final String USER_PREFS_NAME = "us_user_sp_manager";

	public static final String PHOTO_PICKER_SHOW_GUIDE_KEY = "photo_picker_show_guide";

	public static final String PHOTO_PICKER_SHOW_COUNT_KEY = "photo_picker_show_count";

	private static UserPrefsManager instance;

	private Context context;

	private UserPrefsManager(Context context) {
		this.context = context;
	}

	public static UserPrefsManager getInstance(Context context) {
		if (instance == null)
			instance = new UserPrefsManager(context.getApplicationContext());
		return instance;
	}

	public void putString(String uid, String key, String value) {
		// Example: uid "42" writes to the file "us_user_sp_manager42", and a null uid is
		// concatenated as a file name ending in "null".
		SharedPreferences sp = context.getSharedPreferences(USER_PREFS_NAME
				+ uid, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getString(String uid, String key) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREFS_NAME
				+ uid, Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	public void putBoolean(String uid, String key, boolean flag) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREFS_NAME
				+ uid, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, flag);
		editor.commit();
	}

	public boolean getBoolean(String uid, String key) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREFS_NAME
				+ uid, Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}

	public void putInt(String uid, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREFS_NAME
				+ uid, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public int getInt(String uid, String key) {
		SharedPreferences sp = context.getSharedPreferences(USER_PREFS_NAME
				+ uid, Context.MODE_PRIVATE);
		return sp.getInt(key, 0);
	}
}
