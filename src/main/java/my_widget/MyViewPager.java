/*
 * A ViewPager whose paging can be switched off, and which absorbs IllegalArgumentException from
 * ViewPager's touch handling. onTouchEvent and onInterceptTouchEvent both check the scrollEnabled
 * flag before delegating to ViewPager. A caught exception makes the method return false, as if the
 * event had not been handled.
 */
package my_widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Swallows IllegalArgumentException thrown by ViewPager's touch handling.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The flag is checked before super, so while scrolling is disabled ViewPager receives no
        // touch events and does not start a drag.
        if (!scrollEnabled) {
            return false;
        }
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /*
     * 设置是否滚动
     */
    private boolean scrollEnabled = true;

    /**
     * When false, onInterceptTouchEvent never intercepts, so swipes go to child views;
     * onTouchEvent does not page either.
     */
    public void setIscanscroll(boolean bl) {
        this.scrollEnabled = bl;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // b stays false when scrolling is disabled or super throws, so the event goes on to the
        // child views.
        boolean b = false;
        if (scrollEnabled) {
            try {
                b = super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return b;
    }
}
