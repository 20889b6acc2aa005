/*
 * Turns FLAG_FULLSCREEN on or off for an activity's window by reading its layout attributes,
 * changing only that bit, and writing them back, so all other window flags are kept.
 */
package com.belrevex.us.ui.main.scenelist.adapter;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Andoid屏幕flag的帮助类
 */
public class WindowFlagUtil {

    /**
     * 启用全屏模式
     *
     * @param activity 调用方法的activity
     */
    public static void enableFullscreen(Activity activity) {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // The changed flags take effect only once the attributes are set back on the window.
        activity.getWindow().setAttributes(attrs);
    }

    /**
     * 禁用全屏模式
     *
     * @param activity 调用方法的activity
     */
    public static void disableFullscreen(Activity activity) {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setAttributes(attrs);
    }
}
