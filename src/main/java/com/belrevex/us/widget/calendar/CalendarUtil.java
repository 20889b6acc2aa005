/*
 * Maps a pager item index to a displayed year and month relative to the month of the server time
 * read at construction. It then exposes MonthDisplayHelper data for that month: the leading offset
 * of its first day and its length, plus the length of the month before it. shiftMonth must run
 * before the getters, since until then the display fields are 0 and the helper is null.
 */
package com.belrevex.us.widget.calendar;

import android.util.MonthDisplayHelper;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.util.ServerTimeUtil;

import java.util.Calendar;

public class CalendarUtil {

	private String tag = "CalendarUtil"; //调试用的tag
	private Calendar calendar = null; //Calendar用于获取时间
	private int yearDelta = 0; //年份增量
	private int monthDelta = 0; //月份增量
	private int displayYear = 0; //当前日历的年
	private int displayMonth = 0; //当前日历的月

	private MonthDisplayHelper monthHelper; // 用于产生日期、月、星期等结构化数据
	private MonthDisplayHelper prevMonthHelper;//前一个月

	private int currentYear; // 当前年份
	private int currentMonth; // 当前月份

	private int daysInMonth; // 当月的天数
	private int firstDayOffset; // 用于标记起始的位置，具体点就是当前月的第一天是排在这个月的第几天（星期），在这里指的是星期第几天
	private int monthOffset;


	public static final int MODE_PREV = 1;// 上月
	public static final int MODE_CURRENT = 2;// 当月
	public static final int MODE_NEXT = 3;// 下个月

	public CalendarUtil() {
		calendar = Calendar.getInstance();
		// Server seconds are multiplied by a long 1000L to give millis without int overflow;
		// Calendar.MONTH is 0-based.
		calendar.setTimeInMillis(ServerTimeUtil.getServerTimeSeconds()*1000L);
		this.currentYear = calendar.get(Calendar.YEAR);
		this.currentMonth = calendar.get(Calendar.MONTH);
	}

	public boolean isCurrentMonth(){
		return displayYear == currentYear && displayMonth == currentMonth;
	}

	/**
	 * Day of month of the server date taken in the constructor, not of the displayed month.
	 */
	public int getToday(){
		return calendar.get(Calendar.DATE);
	}

	/**
	 * 用于显示上一个月，和下一个月
	 */
	public void shiftMonth(int momthitem) {
		MyApp.Instance();
		// Java's / and % truncate toward zero, so for a negative offset both deltas are ≤ 0.
		// Example: currentMonth 10 and offset +3 give monthDelta 3, and 13 ≥ 12 gives year + 1,
		// month 1. Currentmonth 0 and offset -14 give yearDelta -1 and monthDelta -2, so the year
		// goes back two and the month becomes 10.
		monthOffset = momthitem - MyApp.nowmomthitem;
		yearDelta = monthOffset/12;
		monthDelta = monthOffset%12;
		if(monthOffset == 0){
			displayYear = currentYear ;
			displayMonth = currentMonth;
		}
		if(monthOffset > 0) {
			displayYear = currentMonth + monthDelta < 12 ? currentYear + yearDelta : currentYear + yearDelta + 1;
			displayMonth = currentMonth + monthDelta < 12 ? currentMonth + monthDelta : currentMonth + monthDelta - 12;
		}
		if(monthOffset < 0) {
			displayYear = currentMonth + monthDelta > -1 ? currentYear + yearDelta : currentYear + yearDelta - 1;
			displayMonth = currentMonth + monthDelta > -1 ? currentMonth + monthDelta : currentMonth + monthDelta + 12;
		}
		monthHelper = new MonthDisplayHelper(displayYear, displayMonth);
		// firstDayOffset is how many leading cells of the first week belong to the previous month.
		firstDayOffset = monthHelper.getOffset();
		daysInMonth = monthHelper.getNumberOfDaysInMonth();
	}

	public int getPrevMonthDays() {
		// January wraps back to December of the year before, e.g. month 0 of a year gives month 11
		// of the prior year, which has 31 days.
		int preDisplayMonth = displayMonth -1 ;
		int preDisplayYear = displayYear;
		if(preDisplayMonth ==  -1) {
			preDisplayMonth = 11;
			preDisplayYear = displayYear - 1;
		}
		prevMonthHelper = new MonthDisplayHelper(preDisplayYear, preDisplayMonth);
		return prevMonthHelper.getNumberOfDaysInMonth();
	}

	public int getDisplayMonth() {
		return displayMonth;
	}

	public int getDisplayYear() {
		return displayYear;
	}

	public int getFirstDayOffset() {
		return firstDayOffset;
	}

	public int getDaysInMonth() {
		return daysInMonth;
	}
}
