/*
 * A FrameLayout that keeps its click listener to itself and calls it on every touch event it
 * receives, not on a completed tap. One gesture can therefore call it several times.
 */
package com.belrevex.us.ui.comment_details.praise_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * 任何触摸事件都会触发点击监听
 */

public class PraiseLineaLayout extends FrameLayout {

	public PraiseLineaLayout(Context context) {
		super(context);
	}

	public PraiseLineaLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PraiseLineaLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public PraiseLineaLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	private OnClickListener clickListener;

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The listener is stored but not handed to the base class, so the normal tap handling
		// never calls it.
		clickListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (clickListener != null)clickListener.onClick(this);
		return super.onTouchEvent(event);
	}
}
