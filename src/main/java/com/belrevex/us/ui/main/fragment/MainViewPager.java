package com.belrevex.us.ui.main.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belrevex.us.util.LogUtil2;

public class MainViewPager extends ViewPager {

    private static final String TAG = "MainViewPager";

    /**
     * When false, scrollTo is ignored, and touches are intercepted only on page 0, subject to
     * horizontalMode.
     */
    private boolean canScroll = true;

    public static final int MODE_NORMAL = 0;
    public static final int MODE_NONE = 1;
    public static final int MODE_BLOCK = 2;

    private int horizontalMode = MODE_NORMAL;

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsCanScroll(boolean isScroll){
        this.canScroll = isScroll;
    }

    /**
     * Takes a MODE_ constant, which only page 0 consults. NORMAL uses default paging, NONE leaves
     * every event to children, and BLOCK intercepts every event.
     */
    public void setIsHorlist(int intercept){
        this.horizontalMode = intercept;
    }

    @Override
    public void scrollTo(int x, int y) {
        if(canScroll)
            super.scrollTo(x, y);
        else
            return;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean isIntercept = false;// * = 是否拦截到此event, false代表不拦截则将此事件交给子View处理
        LogUtil2.logLong(TAG,"Event___page___inter："+horizontalMode);
        // On page 0 horizontalMode decides interception and canScroll is not checked. An unknown
        // mode behaves like NORMAL.
        if(getCurrentItem() == 0){
            switch (horizontalMode){
                case MODE_NORMAL:
                    isIntercept = super.onInterceptTouchEvent(event);
                    break;
                case MODE_NONE:
                    break;
                case MODE_BLOCK:
                    isIntercept = true;
                    break;
                default:
                    isIntercept = super.onInterceptTouchEvent(event);
            }
        }else if(canScroll){
            isIntercept = super.onInterceptTouchEvent(event);
        }
        return isIntercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Every ACTION_DOWN resets the mode before children see the event, so setIsHorlist
                // must be called again during each gesture.
                horizontalMode = MODE_NORMAL;
                LogUtil2.logLong(TAG, "Event___page___dis：" + "down");
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                LogUtil2.logLong(TAG, "Event___page___touch：" + "down");
                break;
        }

        return super.onTouchEvent(event);
    }

}
