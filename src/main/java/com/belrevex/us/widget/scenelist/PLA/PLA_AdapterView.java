package com.belrevex.us.widget.scenelist.PLA;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 瀑布流（PLA）列表的基类：子视图按位置排列，记录首个可见位置与条目总数。
 * PullToRefreshView据此判断列表是否已到顶或到底
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ViewGroup {

    /**
     * Adapter position of child 0, kept by the subclass's layout.
     */
    protected int firstPosition = 0;
    /**
     * Item count of the adapter at the last layout.
     */
    protected int itemCount = 0;

    public PLA_AdapterView(Context context) {
        super(context);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    public int getLastVisiblePosition() {
        return firstPosition + getChildCount() - 1;
    }

    public int getCount() {
        return itemCount;
    }
}
