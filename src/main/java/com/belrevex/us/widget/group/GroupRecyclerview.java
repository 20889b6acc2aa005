package com.belrevex.us.widget.group;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView of the group list.
 */
public class GroupRecyclerview extends RecyclerView {

    public GroupRecyclerview(Context context) {
        super(context);
    }

    public GroupRecyclerview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupRecyclerview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
