/*
 * Holds shared string keys; the version key joins PREFIX with a suffix.
 */
package com.lidroid.xutils.util;

public class Constant {
    // 前缀
    public static final String PREFIX = "us";
    // app版本
    public static final String APP_VERSION_KEY = PREFIX + "_app_version_key";


}
