/*
 * Stores and reads typed settings in app-private SharedPreferences, reached through the
 * application context from MyApp.Instance(). Each call opens the file again by name: calls without
 * a group use the file "properties", and calls with a group use "properties" followed directly by
 * the group, so group "login" means file "propertieslogin". Writers open an editor, apply one
 * change and commit it synchronously, returning whether the write was stored. Readers return the
 * stored value or the caller's default. MyApp.Instance() must return a usable context before any
 * method here runs.
 */
package com.belrevex.us.util.cache;

import android.content.Context;

import com.belrevex.us.app.MyApp;

public class PreferenceHelper {
    public static final String US_FILTER = "us_filter";

    /**
     * Each value is the literal key stored on disk, so changing one leaves data already written
     * under the old key unreachable.
     */
    public static final String USER_ID = "userId";
    public static final String JPUSH_REG_ID = "jpushRegId";
    public static final String UPDATE_VERSION_CANCEL_TIME = "update_version_cancel_time";
    public static final String APK_DOWNLOAD = "apk_download";
    public static final String US_LOGIN_UID = "US_LOGIN_UID";
    public static final String US_LOGIN_PWD = "US_LOGIN_PWD";
    public static final String US_LOGIN_TYPE = "US_LOGIN_TYPE";
    public static final String WIFI_DOWNLOAD_OPENCLOSE = "WIFI_DOWNLOAD_OPENCLOSE";
    public static final String LAUNCHER_IMAGE_URL = "LAUNCHER_IMAGE_URL";
    public static final String LAUNCHER_IMAGE_LOCAL_PATH = "LAUNCHER_IMAGE_LOCAL_PATH";
    // Base preference file name; grouped values go to "properties" + group.
    private static final String PROPERTIES = "properties";

    /**
     * commit() blocks the calling thread until the file is written and returns false if writing
     * fails.
     */
    public static Boolean putLong(String key, long value) {
        return MyApp.Instance().getSharedPreferences(PROPERTIES, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }

    /**
     * The group is concatenated without a separator, so a null group opens the file
     * "propertiesnull".
     */
    public static Boolean putLong(String group, String key, long value) {
        return MyApp.Instance().getSharedPreferences(PROPERTIES + group, Context.MODE_PRIVATE).edit().putLong(key, value).commit();
    }


    public static Boolean putString(String key, String value) {
        return MyApp.Instance().getSharedPreferences(PROPERTIES, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static Boolean putFloat(String key, float value) {
        return MyApp.Instance().getSharedPreferences(PROPERTIES, Context.MODE_PRIVATE).edit().putFloat(key, value).commit();
    }


    public static Boolean putString(String group, String key, String value) {
        return MyApp.Instance().getSharedPreferences(PROPERTIES + group, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }


    public static Boolean putInt(String key, int value) {
        return MyApp.Instance().getSharedPreferences(PROPERTIES, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    public static Boolean putInt(String group, String key, int value) {
        return MyApp.Instance().getSharedPreferences(PROPERTIES + group, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }


    /**
     * A null Boolean throws NullPointerException when it is unboxed for putBoolean.
     */
    public static Boolean putBoolean(String key, Boolean value) {
        return MyApp.Instance().getSharedPreferences(PROPERTIES, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }


    public static Boolean putBoolean(String group, String key, Boolean value) {
        return MyApp.Instance().getSharedPreferences(PROPERTIES + group, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }


    /**
     * Returns the default when the key is absent; a value stored under the same key with another
     * type throws ClassCastException instead.
     */
    public static long getLong(String key, long defaultValue) {
        return MyApp.Instance().getSharedPreferences(PROPERTIES, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    /**
     * Reads only the group's file, so a key written without a group is not seen here.
     */
    public static long getLong(String group, String key, long defaultValue) {
        return MyApp.Instance().getSharedPreferences(PROPERTIES + group, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }


    public static String getString(String key, String defaultValue) {
        return MyApp.Instance().getSharedPreferences(PROPERTIES, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static String getString(String group, String key, String defaultValue) {
        return MyApp.Instance().getSharedPreferences(PROPERTIES + group, Context.MODE_PRIVATE).getString(key, defaultValue);
    }


    /**
     * Ints and longs are separate stored types, so a key written with putLong cannot be read here.
     */
    public static int getInt(String key, int defaultValue) {
        return MyApp.Instance().getSharedPreferences(PROPERTIES, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static float getFloat(String key, float defaultValue) {
        return MyApp.Instance().getSharedPreferences(PROPERTIES, Context.MODE_PRIVATE).getFloat(key, defaultValue);
    }

    public static int getInt(String group, String key, int defaultValue) {
        return MyApp.Instance().getSharedPreferences(PROPERTIES + group, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }


    public static boolean getBoolean(String key, boolean defaultValue) {
        return MyApp.Instance().getSharedPreferences(PROPERTIES, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(String group, String key, boolean defaultValue) {
        return MyApp.Instance().getSharedPreferences(PROPERTIES + group, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }


    public static boolean remove(String key) {
        return MyApp.Instance().getSharedPreferences(PROPERTIES, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    /**
     * Touches only the group's file; the same key in the base file stays.
     */
    public static boolean remove(String group, String key) {
        return MyApp.Instance().getSharedPreferences(PROPERTIES + group, Context.MODE_PRIVATE).edit().remove(key).commit();
    }
}
