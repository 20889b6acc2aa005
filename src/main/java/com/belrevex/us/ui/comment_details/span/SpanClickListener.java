package com.belrevex.us.ui.comment_details.span;

import android.view.View;

/**
 * Gets the payload and extra of a clicked LinkSpan. extra is null when the span was built without
 * it.
 */
public interface SpanClickListener<T> {

    /**
     * 点击时候的相应事件
     * @param tag - 想传递的自定义数据
     * @param view
     */
    void onSpanClick(T tag, View view,String extra);
}
