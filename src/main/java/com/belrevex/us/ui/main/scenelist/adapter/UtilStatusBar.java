/*
 * Switches an activity's window in and out of full-screen by setting or clearing FLAG_FULLSCREEN
 * on its layout params.
 */
package com.belrevex.us.ui.main.scenelist.adapter;

import android.app.Activity;
import android.view.WindowManager;

public class UtilStatusBar {

    /**
     * 隐藏状态栏
     */
    public static void enterFullscreen(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Read-modify-write keeps the window's other flags, and the params must be set back for
        // the change to apply.
        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 显示状态栏
     */
    public static void exitFullscreen(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().setAttributes(lp);
    }
}
