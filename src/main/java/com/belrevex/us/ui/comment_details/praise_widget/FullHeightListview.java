/*
 * A ListView that measures itself at the height of all its items, using the same large AT_MOST
 * height spec, so it does not scroll within an enclosing scroll container.
 */
package com.belrevex.us.ui.comment_details.praise_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 测量整个ListView的高度
 */
public class FullHeightListview extends ListView {

	public FullHeightListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FullHeightListview(Context context) {
		super(context);
	}

	public FullHeightListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightSpec);
	}
	
	public void setClickListener(AdapterView.OnItemClickListener listener,int type){
	}
}
