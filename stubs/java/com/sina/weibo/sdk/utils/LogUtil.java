// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.utils.LogUtil): the SDK's logger; d logs at
// debug level, e at error level. The Weibo SDK is not served on Maven Central.
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
