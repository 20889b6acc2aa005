/*
 * Builds one horizontal row of seven CalendarCells of equal width and gives each a running child
 * position across rows. The constructor creates and adds the cells, and onLayout places them side
 * by side at fixed offsets.
 */
package com.belrevex.us.widget.calendar;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.util.DimensionUtil;

public class CalendarRowView extends LinearLayout {
	private int dayCount = 7;
	private int cellWidth = 0;
	private int cellHeight = 0;
	private int gap = 0;
	private int rowIndex;

	/**
	 * @param context
	 * @param cellHeight
	 * @param rowIndex
	 */
	
	public CalendarRowView(Context context, int cellHeight, int rowIndex) {
		super(context);
		this.cellHeight = cellHeight;
		this.rowIndex = rowIndex;

		Paint paint = new Paint();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(DimensionUtil.dipToPx(12));
		gap = 0;
		// MyApp.s_w minus 20dp is split seven ways with integer division, e.g. (1080 - 60) / 7 =
		// 145, and the remainder is left unused.
		cellWidth = (MyApp.s_w-DimensionUtil.dpToPx(20)) / dayCount;

		// All seven cells share this one LayoutParams instance.
		LayoutParams lp = new LayoutParams(cellWidth, cellHeight);

		for (int i = 0; i < dayCount; i++) {
			CalendarCell cell = new CalendarCell(context,cellWidth,cellHeight);
			cell.setLayoutParams(lp);
			// Numbers cells row by row, e.g. row 2, column 3 gets 2 * 7 + 3 = 17.
			cell.setChildposition(rowIndex * dayCount + i);
			addView(cell);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Ignores the given bounds and places child i at i * cellWidth (gap is 0), from y = 0 to
		// the full cellHeight.
		for (int i = 0; i < dayCount; i++) {
			View v = getChildAt(i);
			int left = i * cellWidth + i * gap;
			int right = left + cellWidth;
			v.layout(left, 0, right, cellHeight);
		}
	}
}
