// Stand-in for the PullZoomView library's RecyclerView variant
// (com.ecloud.pulltozoomview.PullToZoomRecyclerViewEx); the library is not served on Maven Central.
// Wraps a RecyclerView whose first item is the header container (getHeaderContainer(): the zoom view with
// the header view over it). A subclass puts that container into its adapter as the first item and gives
// its size with setHeaderLayoutParams. Pulling down at the top makes the container taller (the zoom view
// grows with it); releasing springs it back. When a scroll settles the pull listener hears whether the
// list is at its end.
package com.ecloud.pulltozoomview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PullToZoomRecyclerViewEx extends PullToZoomBase<RecyclerView> {
    private static final long SPRING_BACK_MS = 200L;

    private final FrameLayout headerContainer;
    private int headerHeight;
    private ValueAnimator springBack;

    public PullToZoomRecyclerViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerContainer = new FrameLayout(context);
        mRootView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    notifyPullEnd();
                }
            }
        });
    }

    @Override
    protected RecyclerView createRootView(Context context, AttributeSet attrs) {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return recyclerView;
    }

    /** The view holding the zoom view and the header view; the first item of the list. */
    public FrameLayout getHeaderContainer() {
        return headerContainer;
    }

    @Override
    public void setZoomView(View zoomView) {
        if (mZoomView != null) {
            headerContainer.removeView(mZoomView);
        }
        super.setZoomView(zoomView);
        if (zoomView != null) {
            headerContainer.addView(zoomView, 0, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void setHeaderView(View headerView) {
        if (mHeaderView != null) {
            headerContainer.removeView(mHeaderView);
        }
        super.setHeaderView(headerView);
        if (headerView != null) {
            headerContainer.addView(headerView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** Sets the size of the header container; its height is the height the header springs back to. */
    public void setHeaderLayoutParams(ViewGroup.LayoutParams params) {
        headerHeight = params.height;
        headerContainer.setLayoutParams(params);
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        mRootView.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRootView.setLayoutManager(layoutManager);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return mRootView.getAdapter() != null && !mRootView.canScrollVertically(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return mRootView.getAdapter() != null && !mRootView.canScrollVertically(1);
    }

    @Override
    protected void pullHeaderToZoom(int newScrollValue) {
        if (springBack != null) {
            springBack.cancel();
        }
        if (headerHeight <= 0) {
            headerHeight = headerContainer.getHeight();
        }
        setContainerHeight(headerHeight + Math.abs(newScrollValue));
    }

    @Override
    protected void smoothScrollToTop() {
        int from = headerContainer.getHeight();
        if (headerHeight <= 0 || from <= headerHeight) {
            return;
        }
        springBack = ValueAnimator.ofInt(from, headerHeight).setDuration(SPRING_BACK_MS);
        springBack.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setContainerHeight((Integer) animation.getAnimatedValue());
            }
        });
        springBack.start();
    }

    private void setContainerHeight(int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        headerContainer.setLayoutParams(params);
    }
}
