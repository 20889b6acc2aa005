// Stand-in for the PullZoomView library's base view (com.ecloud.pulltozoomview.PullToZoomBase), in the
// modified form this app's code uses; the library is not served on Maven Central. A vertical layout
// around one scrolling view (made by the subclass): pulling down while that view is at its top zooms the
// header, releasing lets it spring back.
//   OnPullZoomListener: onPullZooming(int) gets the pull distance in px while zooming (0 when released),
//      onPullZoomEnd(boolean) whether the content is scrolled to its end, when a gesture or scroll ends.
//   TouchHideInputListener: onTouchHideInput() is asked on each touch down; answering true (e.g. a soft
//      keyboard was hidden) takes that touch.
package com.ecloud.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToZoomBase<T extends View> extends LinearLayout {

    public interface OnPullZoomListener {
        void onPullZooming(int pullDistance);

        void onPullZoomEnd(boolean isReadyForPullEnd);
    }

    public interface TouchHideInputListener {
        boolean onTouchHideInput();
    }

    private static final float FRICTION = 2.0f;

    protected T mRootView;
    protected View mZoomView;
    protected View mHeaderView;
    protected OnPullZoomListener onPullZoomListener;
    protected TouchHideInputListener touchHideInputListener;

    private boolean zooming;
    private boolean beingDragged;
    private boolean touchTaken;
    private final int touchSlop;
    private float initialY;
    private float initialX;
    private float lastY;

    public PullToZoomBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRootView = createRootView(context, attrs);
        addView(mRootView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The scrolling view this layout wraps. */
    protected abstract T createRootView(Context context, AttributeSet attrs);

    /** Whether the content is at its top, so a pull down zooms. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the content is scrolled to its end. */
    protected abstract boolean isReadyForPullEnd();

    /** Grows the header by -newScrollValue px (newScrollValue <= 0). */
    protected abstract void pullHeaderToZoom(int newScrollValue);

    /** Brings the zoomed header back to its own height. */
    protected abstract void smoothScrollToTop();

    public T getPullRootView() {
        return mRootView;
    }

    public View getZoomView() {
        return mZoomView;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void setZoomView(View zoomView) {
        mZoomView = zoomView;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    public void setOnPullZoomListener(OnPullZoomListener listener) {
        onPullZoomListener = listener;
    }

    public void setTouchHideInputListener(TouchHideInputListener listener) {
        touchHideInputListener = listener;
    }

    /** Tells the pull listener whether the content is at its end. */
    protected void notifyPullEnd() {
        if (onPullZoomListener != null) {
            onPullZoomListener.onPullZoomEnd(isReadyForPullEnd());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            beingDragged = false;
            touchTaken = touchHideInputListener != null && touchHideInputListener.onTouchHideInput();
            initialY = lastY = event.getY();
            initialX = event.getX();
            return touchTaken;
        }
        if (touchTaken) {
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE && isReadyForPullStart()) {
            float dy = event.getY() - initialY;
            float dx = event.getX() - initialX;
            if (dy > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                lastY = event.getY();
                beingDragged = true;
            }
        }
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchTaken) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                touchTaken = false;
            }
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = lastY = event.getY();
                return isReadyForPullStart();
            case MotionEvent.ACTION_MOVE:
                if (beingDragged) {
                    lastY = event.getY();
                    int newScrollValue = Math.round(Math.min(initialY - lastY, 0) / FRICTION);
                    pullHeaderToZoom(newScrollValue);
                    zooming = newScrollValue < 0;
                    if (onPullZoomListener != null) {
                        onPullZoomListener.onPullZooming(-newScrollValue);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    if (zooming) {
                        smoothScrollToTop();
                        zooming = false;
                        if (onPullZoomListener != null) {
                            onPullZoomListener.onPullZooming(0);
                        }
                    }
                    notifyPullEnd();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }
}
