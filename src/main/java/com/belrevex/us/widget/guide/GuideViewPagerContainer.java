package com.belrevex.us.widget.guide;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.belrevex.wiget.CircleIndicator;

import java.util.List;

/**
 * Guide pages: a ViewPager with the page dots at the bottom. With autoPlay the pages turn every
 * 3 s; with loop the last page turns back to the first.
 */
public class GuideViewPagerContainer extends FrameLayout {

    private static final long AUTO_PLAY_INTERVAL = 3000;

    private final ViewPager viewPager;
    private final CircleIndicator indicator;
    private boolean autoPlay;
    private boolean loop;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (!autoPlay || adapter == null || adapter.getCount() == 0) {
                return;
            }
            int next = viewPager.getCurrentItem() + 1;
            if (next >= adapter.getCount()) {
                if (!loop) {
                    return;
                }
                next = 0;
            }
            viewPager.setCurrentItem(next, true);
            postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public GuideViewPagerContainer(Context context) {
        this(context, null);
    }

    public GuideViewPagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new CircleIndicator(context);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = (int) (12 * context.getResources().getDisplayMetrics().density);
        addView(indicator, indicatorParams);
    }

    public void setPages(List<?> pages, PagerAdapter adapter, boolean autoPlay, boolean loop) {
        this.autoPlay = autoPlay;
        this.loop = loop;
        removeCallbacks(turnPage);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        indicator.requestLayout();
        if (autoPlay) {
            postDelayed(turnPage, AUTO_PLAY_INTERVAL);
        }
    }

    public void setupPager(List<?> pages, PagerAdapter adapter, boolean autoPlay, boolean loop) {
        setPages(pages, adapter, autoPlay, loop);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }
}
