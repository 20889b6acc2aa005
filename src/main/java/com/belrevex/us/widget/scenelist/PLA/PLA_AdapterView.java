package com.belrevex.us.widget.scenelist.PLA;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 瀑布流（PLA）列表的基类：按位置取子视图、首末可见位置与条目数，PullToRefreshView据此判断是否到顶/到底
 */
public abstract class PLA_AdapterView<T extends Adapter> extends AdapterView<T> {

    public PLA_AdapterView(Context context) {
        super(context);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLA_AdapterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
