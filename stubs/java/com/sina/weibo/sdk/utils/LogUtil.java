// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.utils.LogUtil): the SDK's logger; b logs at
// debug level, c at error level. The Weibo SDK is not served on Maven Central.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {

    public static void b(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void c(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
