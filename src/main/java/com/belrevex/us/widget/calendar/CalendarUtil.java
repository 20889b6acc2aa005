package com.belrevex.us.widget.calendar;

import android.util.MonthDisplayHelper;

import com.belrevex.us.app.MyApp;
import com.belrevex.us.util.ServerTimeUtil;

import java.util.Calendar;

public class CalendarUtil {

	private String TAG="CalendarUtil";
	private Calendar calendar = null;
	private int monthOffset;
	private int yearOffset = 0;
	private int monthShift = 0;
	private int year = 0;
	private int month = 0;
	private int baseYear;
	private int baseMonth;


	private MonthDisplayHelper monthHelper;
	private MonthDisplayHelper prevMonthHelper;
	private int firstDayOffset;
	private int daysInMonth;


	public final static int STATE_FIRST = 1;
	public final static int STATE_SECOND = 2;
	public final static int STATE_THIRD = 3;



	public CalendarUtil() {
		calendar = Calendar.getInstance();
		// The multiplier 1000L keeps the seconds-to-milliseconds product in long arithmetic.
		calendar.setTimeInMillis(ServerTimeUtil.getServerTimeSeconds() * 1000L);
		baseYear = calendar.get(Calendar.YEAR);
		baseMonth = calendar.get(Calendar.MONTH);
	}

	/**
	 * Only the month is compared, so the same month in any year counts.
	 */
	public boolean isBaseMonth() {
		return month == baseMonth;
	}

	/**
	 * This reads today's calendar, not the shown month.
	 */
	public int getDayOfMonth() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Computes the shown year and month from a page position, relative to
	 * the page of the current month.
	 *
	 * @param monthOffset
	 */
	public void setMonthOffset(int monthOffset) {
		MyApp.Instance();
		this.monthOffset = monthOffset-MyApp.nowmomthitem;
		// Java division and remainder truncate toward zero, so monthShift is -11..0 when the
		// offset is negative. For example, offset -14 from February gives -1 and -2, wrapping to
		// December two years back. Offset 14 from December gives February two years on.
		yearOffset = this.monthOffset / 12;
		monthShift = this.monthOffset % 12;
		if (this.monthOffset == 0) {
			year = baseYear;
			month = baseMonth;
		}
		if (this.monthOffset > 0) {
			year = baseMonth + monthShift < 12 ? baseYear + yearOffset
					: baseYear + yearOffset + 1;
			month = baseMonth + monthShift < 12 ? baseMonth + monthShift
					: baseMonth + monthShift - 12;
		}
		if (this.monthOffset < 0) {
			year = baseMonth + monthShift > -1 ? baseYear + yearOffset
					: baseYear + yearOffset - 1;
			month = baseMonth + monthShift > -1 ? baseMonth + monthShift
					: baseMonth + monthShift + 12;
		}
		monthHelper = new MonthDisplayHelper(year, month);
		// MonthDisplayHelper starts weeks on Sunday. The offset is the number of leading cells
		// before day 1.
		firstDayOffset = monthHelper.getOffset();
		daysInMonth = monthHelper.getNumberOfDaysInMonth();
	}

	/**
	 * 获取上个月的数量
	 */
	public int getPrevMonthDayCount() {
		// This needs setMonthOffset to have run first. January wraps to December of the previous
		// year.
		int prevMonth = month - 1;
		int prevYear = year;
		if (prevMonth == -1) {
			prevMonth = 11;
			prevYear = year - 1;
		}
		prevMonthHelper = new MonthDisplayHelper(prevYear, prevMonth);
		return prevMonthHelper.getNumberOfDaysInMonth();
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public int getFirstDayOffset() {
		return firstDayOffset;
	}

	public int getDaysInMonth() {
		return daysInMonth;
	}

}
