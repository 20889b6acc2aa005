// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.Logger): takes the app's logger, which the
// stand-in push client writes its calls to. The Xiaomi push SDK is not served on Maven Central.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface newLogger) {
        logger = newLogger;
    }

    static void log(String content) {
        LoggerInterface l = logger;
        if (l != null) {
            l.log(content);
        }
    }
}
