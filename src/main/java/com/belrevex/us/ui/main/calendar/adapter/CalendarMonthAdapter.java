/*
 * Supplies month-title cells for a list and converts a position to the millis of that month's
 * first day. Each cell shows a Chinese month name and a year. getView and getDateMillis both move
 * one shared CalendarUtil with shiftMonth before reading its month and year, so each read depends
 * on the shift made just before it.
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

public class CalendarMonthAdapter extends BaseAdapter {

	private CalendarUtil calendarHelper;
	private final String TAG = "CalendarAdapterTwo";
	private LayoutInflater inflater;

	public CalendarMonthAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		calendarHelper = new CalendarUtil();
	}

	@Override
	public int getCount() {
		// The list always has 200 positions. getItem has no data object behind a position and
		// returns null.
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
	public View getView(int position, View convertView, final ViewGroup parent) {

		// Shifts the shared helper for this position. The switch below maps months 0 to 11 to
		// names; for example, 0 gives 一月 (January).
		calendarHelper.shiftMonth(position);

		final View view = MyApp.inflater.inflate(R.layout.main_calendar_itemtwo, null);
		final TextView v_datetext = (TextView) view.findViewById(R.id.nowdatetext);
		v_datetext.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		
		String month="";
		int num = calendarHelper.getDisplayMonth();
		switch(num){
			case 0:month="一月 ";break;
			case 1:month="二月 ";break;
			case 2:month="三月 ";break;
			case 3:month="四月 ";break;
			case 4:month="五月 ";break;
			case 5:month="六月 ";break;
			case 6:month="七月 ";break;
			case 7:month="八月 ";break;
			case 8:month="九月 ";break;
			case 9:month="十月 ";break;
			case 10:month="十一月 ";break;
			case 11:month="十二月 ";break;
		}

		v_datetext.setText(month+calendarHelper.getDisplayYear());
		return view;
	}

	public long getDateMillis(int position) {
		calendarHelper.shiftMonth(position);
		// The helper's month is zero-based, so 1 is added: display month 0 yields month 1, day 1,
		// at 0:00.
		int month = calendarHelper.getDisplayMonth() + 1;
		return DateTimeUtils.getMillisFromParts(calendarHelper.getDisplayYear(), month, 1, 0, 0);
	}

}
