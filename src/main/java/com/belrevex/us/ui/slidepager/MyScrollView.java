/*
 * Turns a ScrollView into a two-page vertical pager whose page height is MyApp.s_h. While the
 * finger moves, the content follows at half the finger's distance. On release between pages, it
 * smooth-scrolls to the page in the direction first dragged. dispatchTouchEvent records the down
 * point and resets the drag state before onTouchEvent reads them. An optional OnMoveListener can
 * veto scrolling, and it is told about upward pulls and about scrolls near the top.
 */
package com.belrevex.us.ui.slidepager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.util.LogUtil2;

public class MyScrollView extends ScrollView {

    private static final String TAG = "MyScrollView";

    /**
     * Callbacks from the pager: canScroll is asked on every touch event, onPullUp fires during
     * upward drags, and onScrolledToTop fires on scroll changes within 50 px of the top.
     */
    interface OnMoveListener {

        void onScrolledToTop();

        void onPullUp();

        boolean canScroll();
    }

    /**
     * Reset on each ACTION_DOWN, so the drag direction is captured once per gesture.
     */
    private boolean dragStarted = false;

    /**
     * True when the first movement of the gesture was upward. It decides both the snap target on
     * release and whether onScrolledToTop may fire.
     */
    private boolean movingUp = false;

    private float downX = 0;

    private float downY = 0;

    private OnMoveListener listener;

    private boolean scrollEventEnabled = true;

    /**
     * 构造函数
     */
    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs before children see the event, so the down point is recorded even if a child later
     * consumes the gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragStarted = false;

                downX = ev.getX();
                downY = ev.getY();
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean allowScroll = true;
        LogUtil2.logLong(TAG, "MotionEvent:" + getScrollY() + "," + getTop() + "," + getY());
        // With no listener, scrolling is always allowed. If canScroll() is false the event is
        // still reported as handled, but nothing scrolls.
        if (listener == null || listener.canScroll()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (ev.getY() != downY) {
                        // 第一次移动时记下拖动方向
                        if (!dragStarted) {
                            if (ev.getY() - downY > 0) {
                                // move down
                                movingUp = false;
                            } else {
                                // move up
                                movingUp = true;
                            }

                            dragStarted = true;
                        }
                        LogUtil2.logLong(TAG, "MotionEvent.ACTION_MOVE");
                        if (ev.getY() - downY > 0) {
                            // 向下拉，已在第一页时不处理
                            if (getScrollY() == 0) {
                                allowScroll = false;
                                return allowScroll;
                            }

                            // Example with s_h = 1920: a 200 px downward drag that began downward
                            // scrolls to 1920 - 100 = 1820. If the gesture began upward, it jumps
                            // to 0 instead.
                            if (ev.getY() > downY) {
                                // 按手指位移的一半往第一页滚
                                scrollTo(
                                        0,
                                        movingUp ? 0 : MyApp.s_h
                                                - (int) ((ev.getY() - downY) / 2));
                            }
                        } else {
                            // 向上拉，已在第二页时不处理
                            if (getScrollY() == MyApp.s_h) {
                                allowScroll = false;
                                return allowScroll;
                            }
                            if (ev.getY() < downY) {
                                // Example: a 300 px upward drag that began upward scrolls to 150.
                                // If the gesture began downward, it stays at s_h.
                                scrollTo(0, movingUp ? (int) ((downY - ev.getY()) / 2) : MyApp.s_h);
                                if (listener != null)
                                    listener.onPullUp();
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // 松手时停在两页之间，则滚到拖动方向的那一页
                    if (getScrollY() == 0 || getScrollY() == MyApp.s_h) {
                        allowScroll = false;
                    } else if (movingUp) {
                        smoothScrollTo(0, MyApp.s_h);
                        LogUtil2.logLong(TAG, "MotionEvent.ACTION_UP");
                    } else {
                        smoothScrollTo(0, 0);
                        LogUtil2.logLong(TAG, "MotionEvent.ACTION_UP");
                    }
                    break;
            }// end switch
        }
        return allowScroll;
    }

    public void setScrollEventEnabled(boolean scrollEventEnabled) {
        this.scrollEventEnabled = scrollEventEnabled;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Also fires during smooth scrolls and flings, as long as the last gesture did not begin
        // upward and scroll events are enabled.
        if (scrollEventEnabled && !movingUp) {
            if (listener != null && getScrollY() <= 50)
                listener.onScrolledToTop();
        }
    }

    public void setOnMoveListner(OnMoveListener l) {
        listener = l;
    }
}
