/*
 * Static helpers that format the current time or a given Date into fixed patterns, parse strings
 * back into Dates, and do small date arithmetic on strings. Each call builds its own
 * SimpleDateFormat in the default locale and time zone, so no formatter is shared across threads.
 * Several parse helpers return null on a bad string, while the string-arithmetic helpers catch
 * failures and return an empty string. stripYearPrefix and formatChineseDate compare against
 * chineseDateTimeNow to drop the year when it is the current one.
 */
package com.belrevex.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtil {
	public static Date nowDate() {
		Date dt = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Formatting and then parsing again drops the milliseconds, so the result is truncated to
		// whole seconds.
		return df.parse(df.format(dt), new ParsePosition(0));
	}

	/**
	 * Returns only the text after the first year character when the year matches the current year.
	 * Otherwise, including when the input has no year character, it returns the input unchanged.
	 */
	public static String stripYearPrefix(String formatedChineseDateTimeStr) {
		return !isDifferentYear(formatedChineseDateTimeStr) ? formatedChineseDateTimeStr
				.split("年")[1] : formatedChineseDateTimeStr;
	}

	private static boolean isDifferentYear(String formatedChineseDateTimeStr) {
		return !(formatedChineseDateTimeStr.split("年")[0]
				.equals(chineseDateTimeNow().split("年")[0]));
	}

	public static String chineseDateTimeNow() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());

		return sdf.format(date);
	}

	public static String dateTimeNow() {
		Date dt = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateTimeStr = df.format(dt);
		return dateTimeStr;
	}

	public static String dateNow() {
		Date dt = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = df.format(dt);
		return dateStr;
	}

	public static String formatChineseDate(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
		String dateTimeStr = df.format(date);

		return stripYearPrefix(dateTimeStr);
	}

	public static String timeNow() {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		String time = df.format(new Date());
		return time;
	}

	public static String formatTime(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		String time = df.format(date);
		return time;
	}

	/**
	 * Unlike formatChineseDate, this keeps the year even when it is the current one.
	 */
	public static String formatChineseMonthDay(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
		String state_date_temp = df.format(date);
		return state_date_temp;
	}

	/**
	 * Expects colons between the year, month and day as well as in the time. Returns null when
	 * parsing fails.
	 */
	public static Date parseColonDateTime(String sessionStandardTimeStr) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		Date stardDate = null;
		try {
			stardDate = df.parse(sessionStandardTimeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return stardDate;
	}

	/**
	 * Only the time of day is set; the date fields fall back to the epoch day in the default time
	 * zone.
	 */
	public static Date parseTime(String sessionStandardTimeStr) {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		Date stardDate = null;
		try {
			stardDate = df.parse(sessionStandardTimeStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return stardDate;
	}

	public static String formatDateTime(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateTimeStr = df.format(date);
		return dateTimeStr;
	}

	public static String formatCompactDate(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		String dateStr = df.format(date);
		return dateStr;
	}

	public static String formatSpacedDateTime(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy MM dd HH mm ss");
		String dateStr = df.format(date);
		return dateStr;
	}

	/**
	 * Returns milliseconds since the epoch as a decimal string. On unparseable input, date stays
	 * null and getTime throws NullPointerException.
	 */
	public static String toEpochMillis(String srcDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = sdf.parse(srcDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime() + "";
	}

	public static String formatDate(Date date) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = df.format(date);
		return dateStr;
	}

	/**
	 * Parses only the leading yyyy-MM-dd text, so any trailing text such as a time is ignored;
	 * unparseable input gives null.
	 */
	public static Date parseDate(String dateStr) {
		return new SimpleDateFormat("yyyy-MM-dd").parse(dateStr,
				new ParsePosition(0));
	}

	public static Date now() {
		return new Date();
	}

	public static Date dateDaysAgo(long daysAgo) {
		// 86400000 is the number of milliseconds in a day. For example, daysAgo 2 subtracts
		// 172800000, and a negative value gives a future date.
		long theDateMillis = now().getTime() - daysAgo * 86400000L;
		return new Date(theDateMillis);
	}

	public static String compactDateTimeNow() {
		Date dt = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HHmmss");
		return df.format(dt);
	}
	
	public static String currentHour(){	
		Date dt = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentTime = df.format(dt);
		// In the yyyy-MM-dd HH:mm:ss layout, characters 11 and 12 are the two-digit hour.
		String hour=currentTime.substring(11, 13);
		return hour;
	}
	
	public static String currentMinute(){	
		Date dt = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentTime = df.format(dt);
		// Characters 14 and 15 of the same layout are the minutes.
		String minute=currentTime.substring(14, 16);
		return minute;
	}
	
	public static String formatNow(String stype){
		Date d = new Date();
		SimpleDateFormat   sdf   =   new   SimpleDateFormat(stype);
		String times =  sdf.format(d); 
		return times;
	}

	/**
	 * Returns t1 minus t2 in fractional hours from H:mm strings, or "0" when t1's hour is lower or
	 * the difference is not positive. For example, 10:30 and 8:15 give 10.5 - 8.25 = 2.25. Text
	 * that is not a number throws NumberFormatException.
	 */
	public static String hoursBetweenTimes(String t1, String t2) {
		String hours = "";
		String[] time1 = t1.split(":");
		String[] time2 = t2.split(":");
		if (Integer.parseInt(time1[0]) < Integer.parseInt(time2[0])) {
			hours = "0";
		} else {
			double t1Hours = Double.parseDouble(time1[0])
					+ Double.parseDouble(time1[1]) / 60;
			double t2Hours = Double.parseDouble(time2[0])
					+ Double.parseDouble(time2[1]) / 60;
			if (t1Hours - t2Hours > 0) {
				hours = (t1Hours - t2Hours) + "";
			} else {
				hours = "0";
			}

		}
		return hours;
	}

	/**
	 * Returns whole days of t1 minus t2 from yyyy-MM-dd strings, truncated toward zero; for
	 * example, the 10th and the 7th of one month give "3". Any parse failure returns an empty
	 * string.
	 */
	public static String daysBetween(String t1, String t2) {
		String dayStr = "";
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

		long daysBetween = 0;
		try {
			Date d1 = dateFormatter.parse(t1);
			Date d2 = dateFormatter.parse(t2);
			daysBetween = ((d1.getTime()) - d2.getTime()) / (24 * 60 * 60 * 1000);
			dayStr = daysBetween + "";
		} catch (Exception e) {
		}
		return dayStr;
	}

	/**
	 * Converts the date to seconds, adds minute*60, and formats the result back. For example,
	 * adding "90" to 12:00:00 gives 13:30:00 on the same day. A bad date or a non-integer minute
	 * count returns an empty string.
	 */
	public static String addMinutes(String d, String minute) {
		String conveneTime = "";
		SimpleDateFormat dateFormatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		try {
			Date date = dateFormatter.parse(d);
			long convene = date.getTime() / 1000 + Integer.parseInt(minute)
					* 60;
			date.setTime(convene * 1000);
			conveneTime = dateFormatter.format(date);
		} catch (Exception e) {
		}
		return conveneTime;
	}
	
	/**
	 * Adds day*86400 seconds to the parsed date. A null parse or a bad number is caught and yields
	 * an empty string.
	 */
	public static String addDays(String d, String day) {
		String dayTime = "";
		try {
			SimpleDateFormat dateFormatter = new SimpleDateFormat(
					"yyyy-MM-dd");
			Date date = parseDate(d);
			long dayLong = date.getTime() / 1000 + Integer.parseInt(day) * 24
					* 60 * 60;
			date.setTime(dayLong * 1000);
			dayTime = dateFormatter.format(date);
		} catch (Exception e) {
		}
		return dayTime;
	}

	/**
	 * Reads the year from a yyyy-MM-dd string and applies the Gregorian rule: divisible by 400, or
	 * divisible by 4 but not by 100. For example, 1900 gives false and 2000 gives true.
	 */
	public static boolean isLeapYear(String y) {
		boolean isLeapYear = false;

		Date date = parseDate(y);
		GregorianCalendar gre = (GregorianCalendar) Calendar.getInstance();
		gre.setTime(date);
		int year = gre.get(Calendar.YEAR);

		if (year % 400 == 0) {
			isLeapYear = true;
		} else {
			if (year % 4 == 0)
				if (year % 100 != 0) {
					isLeapYear = true;
				}
		}
		return isLeapYear;
	}

	// Builds a code like "05JAN24" from a yyyy-MM-dd date.
	public static String toShortDateCode(String dateStr) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date dateTmp = df.parse(dateStr, new ParsePosition(0));
		// This relies on the Date.toString layout "EEE MMM dd HH:mm:ss zzz yyyy": space-separated
		// field 1 is the month, field 2 the day and field 5 the year, of which the last two digits
		// are kept.
		String tempStr = dateTmp.toString();

		String dayTmp = tempStr.split(" ")[2];
		String monthTmp = tempStr.split(" ")[1].toUpperCase();
		String yearTmp = tempStr.split(" ")[5].substring(2, 4);
		return dayTmp + monthTmp + yearTmp;
	}

	/**
	 * Keeps the first eight characters, "yyyy-MM-", and appends the month's last day. February
	 * passes the same string to isLeapYear.
	 */
	public static String lastDayOfMonth(String dayStr) {
		String restDay;
		String temp;
		temp = dayStr.substring(0, 8);
		int intTemp1 = Integer.parseInt(dayStr.substring(5, 7));
		if (intTemp1 == 1 || intTemp1 == 3 || intTemp1 == 5 || intTemp1 == 7
				|| intTemp1 == 8 || intTemp1 == 10 || intTemp1 == 12) {
			restDay = temp + "31";
		} else if (intTemp1 == 4 || intTemp1 == 6 || intTemp1 == 9
				|| intTemp1 == 11) {
			restDay = temp + "30";
		} else {
			if (isLeapYear(dayStr)) {
				restDay = temp + "29";
			} else {
				restDay = temp + "28";
			}
		}
		return restDay;
	}

	/**
	 * Counts two dates as the same week when WEEK_OF_YEAR is equal, either within one year or
	 * across a year boundary. The boundary case applies only when the earlier date is in December
	 * (month 11), where a late-December day can already carry week 1.
	 */
	public static boolean isSameWeek(Date date, Date date2) {
		boolean issame = false;
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();

		cal1.setTime(date);
		cal2.setTime(date2);

		int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
		if (0 == subYear) {
			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2
					.get(Calendar.WEEK_OF_YEAR))
				issame = true;
		} else if (1 == subYear && 11 == cal2.get(Calendar.MONTH)) {
			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2
					.get(Calendar.WEEK_OF_YEAR))
				issame = true;
		} else if (-1 == subYear && 11 == cal1.get(Calendar.MONTH)) {
			if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2
					.get(Calendar.WEEK_OF_YEAR))
				issame = true;
		}
		return issame;
	}

	/**
	 * Gives the year followed by the week number padded to two digits, so week 5 ends in "05".
	 * Week numbering follows Locale.CHINA rules.
	 */
	public static String currentYearWeek(){
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		String weekCode = "";
		String week = Integer.toString(cal.get(Calendar.WEEK_OF_YEAR));
		if(week.length() == 1){
			week = "0" + week;
		}
		weekCode = Integer.toString(cal.get(Calendar.YEAR)) + week;

		return weekCode;
	}
	
}
