/*
 * A LinearLayout that tells an optional GoneEvent listener about each touch event passing through
 * it, before the event reaches its children.
 */
package com.bigkoo.pickerview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {
    public MyLinearLayout(Context context) {
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MyLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    private GoneEvent ge;

    public void setGoneEvent(GoneEvent ge) {
        this.ge = ge;
    }

    public interface GoneEvent {
        void onGoneEvent();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Fires for every dispatched event, so a single tap calls onGoneEvent for at least the
        // down and the up. The return value comes from normal dispatch, so the listener cannot
        // block the touch.
        if (ge != null) {
            ge.onGoneEvent();
        }
        return super.dispatchTouchEvent(ev);
    }
}
