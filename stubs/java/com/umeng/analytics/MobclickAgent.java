// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent). Nothing is counted or sent:
// every call returns at once. The Umeng SDK is not served on Maven Central.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void reportError(Context context, String error) {
    }
}
