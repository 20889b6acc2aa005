/*
 * Singleton wrapper over Android SharedPreferences whose target file name lives in a static field.
 * getInstance(spName) creates the instance once and, on every call, sets that field to spName, or
 * to the default name when spName is empty. The getters and setters therefore use whichever name
 * the most recent getInstance call set, for every holder of the instance. Each method reopens the
 * preferences in private mode, and writes use commit, which saves synchronously before returning.
 */
package com.belrevex.us.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belrevex.us.app.MyApp;

import java.util.HashSet;
import java.util.Set;

/**
 * 功能：SharedPreference保存数据
 */
public class SharedPrefsUtil {
    private static final String DEFAULT_SP_NAME = "sp_belrevex_us";
    /**
     * Null until getInstance first runs; every read and write resolves its file through getSpName.
     */
    private static String SP_NAME;
    private static SharedPrefsUtil instance = null;

    private SharedPrefsUtil() {
    }

    public void setBoolean(String key, boolean value) {
        SharedPreferences sp = MyApp.Instance().getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setInt(String key, int value) {
        SharedPreferences sp = MyApp.Instance().getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key, int defalutValue) {
        SharedPreferences sp = MyApp.Instance().getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        return sp.getInt(key, defalutValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences sp = MyApp.Instance().getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    public void setString(String key, String value) {
        SharedPreferences sp = MyApp.Instance().getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }


    public void setStringSet(String key, Set<String> stringSet) {
        StringBuffer stringBuffer = new StringBuffer();
        if (stringSet != null) {
            for (String str : stringSet) {
                // Stored as one string with a comma after each element in the set's iteration
                // order, e.g. {"a","b"} becomes "a,b,"; a null set stores the empty string.
                stringBuffer.append(str).append(",");
            }
        }

        SharedPreferences sp = MyApp.Instance().getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, stringBuffer.toString());
        editor.commit();
    }


    public Set<String> getStringSet(String key, Set<String> stringSet) {
        Set<String> temp = new HashSet<>();

        SharedPreferences sp = MyApp.Instance().getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        String stringBuffer = sp.getString(key, "");

        // A missing key or empty value gives an empty set. String.split drops the trailing empty
        // piece left by the final comma, so "a,b," reads back as {"a","b"}, and an element that
        // contains a comma comes back as several elements.
        if (!TextUtils.isEmpty(stringBuffer)) {
            String[] strs = stringBuffer.split(",");

            for (int i = 0; i < strs.length; i++) {
                temp.add(strs[i]);
            }
        }
        return temp;
    }


    public String getString(String key) {
        SharedPreferences sp = MyApp.Instance().getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        // Missing keys read as the empty string; getStringWithDefault lets the caller choose
        // another fallback.
        return sp.getString(key, "");
    }

    public String getStringWithDefault(String key, String defaultValue) {
        SharedPreferences sp = MyApp.Instance().getSharedPreferences(getSpName(), Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }


    /**
     * 单例方法 返回实例，并切换到指定的文件名（为空时使用默认文件名）
     */
    public static SharedPrefsUtil getInstance(String spName) {
        if (instance == null) {
            instance = new SharedPrefsUtil();
        }

        // TextUtils.isEmpty is true for null as well, so getInstance(null) also points back at the
        // default file.
        if (!TextUtils.isEmpty(spName)) {
            setSpName(spName);
        } else {
            setSpName(DEFAULT_SP_NAME);
        }

        return instance;
    }


    public static String getSpName() {
        return SP_NAME;
    }

    public static void setSpName(String spName) {
        SP_NAME = spName;
    }
}
