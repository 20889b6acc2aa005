/*
 * A GridView that measures itself at the full height of all its rows, so it can sit inside a
 * scrolling parent without its own scrolling. The measuring flag is true from onMeasure until the
 * next onLayout, so callers can tell whether a measure pass is in progress.
 */
package com.belrevex.us.ui.comment_details.praise_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.belrevex.us.R;

/**
 * 可变高度的GridView
 *
 */

public class FullHeightGridView extends GridView {
    public FullHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullHeightGridView(Context context) {
        super(context);
        // Only the plain-context constructor replaces the selector with the transparent colour.
        this.setSelector(R.color.transparence);
    }

    public FullHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuring = true;
        // Integer.MAX_VALUE >> 2 is the largest size that fits the MeasureSpec size bits. With
        // AT_MOST, the grid is measured to its whole content height rather than a bounded
        // viewport.
        int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        measuring = false;
        super.onLayout(changed, l, t, r, b);
    }

    public boolean measuring;

    /**
     * 判断当前控件是否在 onmeasure过程中，如果在，返回true
     */
    public boolean isMeasuring() {
        return measuring;
    }
}
