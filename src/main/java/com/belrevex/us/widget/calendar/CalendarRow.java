/*
 * Builds one week row of seven equal-width calendar cells, gives each cell its position in the
 * whole grid, and places the cells side by side at fixed offsets.
 */
package com.belrevex.us.widget.calendar;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.widget.LinearLayout;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.util.DimensionUtil;

public class CalendarRow extends LinearLayout {

	private int columnCount = 7; //一共7列
	private int cellWidth = 0; //每格的宽度
	private int cellHeight = 0; //每格的高度
	private int spacing = 0; //每格的间距
	private int rowIndex; //索引值。哪一行

	public CalendarRow(Context context, int height, int row) {
		super(context);

		cellHeight = height;
		rowIndex = row;

		Paint paint = new Paint();
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(DimensionUtil.dipToPx(12));
		this.spacing = 0;
		// The screen width minus 20dp is split over seven columns with integer division, so any
		// remainder is dropped; for example, a width left of 1020px gives 145px cells.
		this.cellWidth = ((MyApp.s_w - DimensionUtil.dpToPx(20)) / columnCount);
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidth, cellHeight);

		for(int i = 0; i < columnCount; i++) {
			CalendarCell cell = new CalendarCell(context, cellWidth, cellHeight);
			cell.setLayoutParams(params);
			// Grid position counts across rows, so row 2, column 3 gets 2*7+3 = 17.
			cell.setChildposition(rowIndex * columnCount + i);

			this.addView(cell);
		}
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The given bounds are ignored. Child i is placed at x = i*cellWidth + i*spacing. Since
		// spacing is 0, the cells touch. This needs all seven children that the constructor added.
		for(int i = 0; i < columnCount; i++) {
			getChildAt(i).layout(i * cellWidth + i * spacing, 0, (i + 1) * cellWidth + i
					* spacing, cellHeight);
		}

	}

}
