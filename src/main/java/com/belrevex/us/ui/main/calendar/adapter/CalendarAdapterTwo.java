/*
 * Supplies a fixed list of 200 rows, each labelled with a Chinese month name and a year, and
 * converts a row position to the timestamp of that month's first day at midnight. Both getView and
 * getTimestamp move the one shared CalendarUtil with shiftMonth(position) and then read its
 * display month and year. Each read must therefore follow its own shift.
 */
package com.belrevex.us.ui.main.calendar.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.util.DateTimeUtils;
import com.belrevex.us.widget.calendar.CalendarUtil;

public class CalendarAdapterTwo extends BaseAdapter {
	private final String tag = "CalendarAdapterTwo";

	private LayoutInflater inflater;
	private CalendarUtil calendarUtil;

	public CalendarAdapterTwo(Context context) {
		inflater = LayoutInflater.from(context);
		calendarUtil = new CalendarUtil();
	}

	@Override
	public int getCount() {
		// Fixed length, so the list only offers positions 0 to 199.
		return 200;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		calendarUtil.shiftMonth(position);
		convertView = MyApp.inflater.inflate(R.layout.main_calendar_itemtwo,
				null);
		TextView textView = (TextView) convertView.findViewById(R.id.nowdatetext);
		textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		String string = "";
		// The display month is zero-based: 0 becomes 一月 and 11 becomes 十二月. Any other value leaves
		// the label as just the year.
		switch (calendarUtil.getDisplayMonth()) {
		case 0:
			string = "一月 ";
			break;
		case 1:
			string = "二月 ";
			break;
		case 2:
			string = "三月 ";
			break;
		case 3:
			string = "四月 ";
			break;
		case 4:
			string = "五月 ";
			break;
		case 5:
			string = "六月 ";
			break;
		case 6:
			string = "七月 ";
			break;
		case 7:
			string = "八月 ";
			break;
		case 8:
			string = "九月 ";
			break;
		case 9:
			string = "十月 ";
			break;
		case 10:
			string = "十一月 ";
			break;
		case 11:
			string = "十二月 ";
			break;
		default:
			break;
		}
		textView.setText(string + calendarUtil.getDisplayYear());
		return convertView;
	}

	// 获得对应item 零点的时间戳
	public long getTimestamp(int position) {
		calendarUtil.shiftMonth(position);
		// Moves the zero-based display month into the 1–12 range before building the timestamp,
		// e.g. display month 11 gives month 12, day 1, 00:00.
		int month = calendarUtil.getDisplayMonth()+1;
		return DateTimeUtils.getMillisFromParts(calendarUtil.getDisplayYear(), month, 1, 0, 0);
	}
}
