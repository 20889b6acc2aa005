/*
 * Maps a dialog gravity to its enter or exit animation resource, so a centered dialog fades and a
 * bottom dialog slides.
 */
package com.belrevex.mydailog;

import com.belrevex.us.R;

import android.view.Gravity;

public class AlertAnimateUtil {
    private static final int NO_ANIMATION = -1;

    static int getAnimResId(int gravity, boolean enter) {
        // Combined gravity flags match no case and return -1.
        int resId = NO_ANIMATION;

        switch (gravity) {
        case Gravity.CENTER:
            resId = enter ? R.anim.fade_in_center : R.anim.fade_out_center;
            break;
        case Gravity.BOTTOM:
            resId = enter ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
            break;
        default:
            break;
        }
        return resId;
    }
}
