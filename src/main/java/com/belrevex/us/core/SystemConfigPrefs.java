/*
 * Thin wrapper over one private SharedPreferences file, "sp_systemconfig", storing string values
 * under keys the caller supplies. Each put commits synchronously, and getString returns an empty
 * string for a missing key, so an absent value and an empty value look the same.
 */
package com.belrevex.us.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SystemConfigPrefs {

	public static final int FLAG_16 = 16;
	public static final int FLAG_8 = 8;
	public static final int FLAG_128 = 128;

	public static final String SYSTEM_CONFIG_NAME = "sp_systemconfig";

	public static final String PERSONAL_CHAT_TIP_KNOWN_KEY = "personal_chat_tip_know";

	private static SystemConfigPrefs instance;
	private Context context;

	private SystemConfigPrefs(Context context) {
		this.context = context;
	}

	public static SystemConfigPrefs getInstance(Context context) {
		if (instance == null) {
			// The first caller's context is kept for the life of the process, and contexts passed
			// on later calls are ignored.
			instance = new SystemConfigPrefs(context);
		}
		return instance;
	}

	public void putString(String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(SYSTEM_CONFIG_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getString(String key) {
		SharedPreferences sp = context.getSharedPreferences(SYSTEM_CONFIG_NAME,
				Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}
}
