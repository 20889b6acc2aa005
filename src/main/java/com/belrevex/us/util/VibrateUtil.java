/*
 * Wraps the system Vibrator service for one-shot and patterned vibration, fetching the service
 * from the given Activity on every call. The caller needs the VIBRATE permission.
 */
package com.belrevex.us.util;

import android.app.Activity;
import android.app.Service;
import android.os.Vibrator;

/**
 * 手机震动
 */
public class VibrateUtil
{
    /**
     * 震动指定的毫秒数
     * 
     * @param activity
     * @param milliseconds
     */
    public static void vibrate(Activity activity, long milliseconds)
    {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);

        vib.vibrate(milliseconds);
    }

    /**
     * 按模式震动
     * 
     * @param activity
     * @param pattern
     *            ： 震动模式，停止与震动时长交替
     * @param isRepeat
     *            ：是否重复，重复时从下标1开始
     */
    public static void vibrate(Activity activity, long[] pattern, boolean isRepeat)
    {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        // Repeat index 1 restarts the pattern from its second entry after each pass until
        // cancelled; -1 plays it once.
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }
}
