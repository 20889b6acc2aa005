/*
 * Turns timestamps into display labels and parses date text back into Date or milliseconds. Most
 * labels are relative ("minutes ago", yesterday, weekday) and compare a time with the device
 * clock; formatTimeAgoNow and getCurrentTimestamp use ServerTimeUtil's clock instead. Most methods
 * build a new SimpleDateFormat on each call, while formatMinSec and formatMinSecMillis share two
 * static formatters. The day labels rely on isSameDay, isYesterday and isDayBeforeYesterday, which
 * compare calendar year, month and day in the default zone. getUpcomingDayLabels keeps static
 * state in weekIndex and logElapsed in lastTickMillis, and runDelayed and runDelayedIfAlive post
 * callbacks to a main-looper Handler.
 */
package com.belrevex.us.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

	/**
	 * Running weekday for getUpcomingDayLabels. It is set from the first day's label, incremented
	 * once per day and read modulo 7, and it keeps its value between calls.
	 */
	static int weekIndex = 0; // 0表周天，1表周一，2表周二，3表周三，4表周四，5表周五，6表周六
	private static final String DATE_PATTERN = "yyyy-MM-dd";
	private static final String CN_DATE_PATTERN = "yyyy年MM月dd日";
	private static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String CN_DATETIME_PATTERN = "yyyy年MM月dd日 HH:mm:ss";
	private static final String MONTH_PATTERN = "yyyy-MM";
	private static final String COMPACT_DATE_PATTERN = "yyyyMMdd";

	/**
	 * Durations in milliseconds held as int. The largest product used below, DAY_MILLIS * 9 =
	 * 777,600,000, still fits in int range.
	 */
	public static int DAY_MILLIS = 24 * 60 * 60 * 1000;
	public static int HOUR_MILLIS = 60 * 60 * 1000;
	public static int MINUTE_MILLIS = 60 * 1000;
	public static int FIVE_MINUTES_MILLIS = 5 * 60 * 1000;
	public static int HALF_MINUTE_MILLIS = 30 * 1000;
	public static int SECOND_MILLIS = 1000;

	public static String getFriendlyTime(long postTime) {
		String result = "";
		long diff = System.currentTimeMillis() - postTime;
		// A negative diff (a future postTime) also falls here and gets the just-now label. The
		// tiers run under 5 minutes, whole minutes, whole hours, and whole days up to and
		// including 3 days. Example: diff 7,500,000 ms is at least an hour and under a day, so
		// 7,500,000 / 3,600,000 gives 2 hours.
		if (diff < FIVE_MINUTES_MILLIS) {
			result = "刚刚";
		} else if (diff >= FIVE_MINUTES_MILLIS && diff < HOUR_MILLIS) {
			result = (int) (diff / MINUTE_MILLIS) + "分钟前";
		} else if (diff >= HOUR_MILLIS && diff < DAY_MILLIS) {
			result = (int) (diff / HOUR_MILLIS) + "小时前";
		} else if (diff >= DAY_MILLIS && diff <= 3 * DAY_MILLIS) {
			result = (int) (diff / DAY_MILLIS) + "天前";
		} else if (diff > 3 * DAY_MILLIS) {
			// Compares the year text of both times, taken from the Chinese pattern in the default
			// zone. If the years match, the year is dropped from the label.
			if (getYearText(System.currentTimeMillis()).equals(getYearText(postTime))) {
				result = getMonthDayText(postTime);
			} else {
				result = getFullDateText(postTime);
			}
		}
		return result;
	}

	public static String getMonthDayText(Long postTime) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CN_DATE_PATTERN);
		String t = simpleDateFormat.format(new Date(postTime));
		// With a four-digit year, the year and its separator take five characters, so substring(5)
		// keeps the month and day text.
		return t.substring(5);
	}

	public static String getYearText(Long postTime) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CN_DATE_PATTERN);
		String t = simpleDateFormat.format(new Date(postTime));
		return t.substring(0, 4);
	}

	public static String getFullDateText(Long postTime) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(CN_DATE_PATTERN);
		String t = simpleDateFormat.format(new Date(postTime));
		return t;
	}

	/**
	 * Unlike the other formatters here, these two are static and shared across calls. Formatting a
	 * duration as an instant reads the minute and second fields, so 65,000 ms gives 01:05 in a
	 * zone offset by whole hours.
	 */
	private static SimpleDateFormat SDF = new SimpleDateFormat("mm:ss");
	private static SimpleDateFormat timeWithMillisFormat = new SimpleDateFormat("mm:ss:SSS");

	public static String formatMinSec(long t) {
		return SDF.format(t);
	}

	public static String formatMinSecMillis(long t) {
		return timeWithMillisFormat.format(t);
	}

	public static long lastTickMillis;
	/**
	 * An edge of 0 records the start time. Any other edge logs the time since the last start as
	 * mm:ss:SSS, and before any start it measures from the initial 0.
	 */
	public static void logElapsed(int edge, String msg) {
		if (edge == 0) {
			lastTickMillis = System.currentTimeMillis();
			Logs.DebugLog.log("start", msg);
		} else {
			long now = System.currentTimeMillis();
			long sec = (now - lastTickMillis) / 1000;
			Logs.DebugLog.log(formatMinSecMillis(now - lastTickMillis), msg);
		}
	}

	/**
	 * Built at class load on the main looper, so callbacks posted through it run on the main
	 * thread whatever thread posts them.
	 */
	public static Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface Callback {
		void execute();
	}

	public static void runDelayed(final Callback cb, int millis) {
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				cb.execute();
			}
		}, millis);
	}

	/**
	 * The activity is checked when posting and again when the delay ends, because it may start
	 * finishing in between. If it is null or already finishing at post time, nothing is scheduled.
	 */
	public static void runDelayedIfAlive(final Activity activity, final Callback cb, int millis) {
		if (activity != null && !activity.isFinishing()) {
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (activity != null && !activity.isFinishing()) {
						cb.execute();
					}
				}
			}, millis);
		}
	}

	/**
	 * 根据birthday获取年龄
	 * 
	 * @return 传入null 返回0
	 */
	public static int getAgeFromBirthday(String birthday) {
		// Null input gives 0, and so does text that does not parse as yyyy-MM-dd.
		if (birthday == null) {
			return 0;
		}
		String format = "yyyy-MM-dd";
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		Date birthDate;
		try {
			birthDate = formatter.parse(birthday);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}

		Calendar today = Calendar.getInstance(Locale.CHINESE);
		int todayYear = today.get(Calendar.YEAR);
		Calendar birth = Calendar.getInstance(Locale.CHINESE);
		birth.setTimeInMillis(birthDate.getTime());

		// Starts from the year difference, then moves the birth date forward by that many years.
		// If that anniversary is still after now, one is subtracted. Example: born in March and
		// today is January thirty years later, the anniversary falls after today, so the age is
		// 29.
		int age = todayYear - birth.get(Calendar.YEAR);
		// 当前的日/月 小于出生的日/月
		birth.add(Calendar.YEAR, age);
		if (birth.getTimeInMillis() > today.getTimeInMillis()) {
			age--;
		}
		return age;
	}

	public static String formatHourMinute(Date d) {
		return new SimpleDateFormat("HH:mm").format(d);
	}

	public static String formatRelativeDay(Date d, boolean alwaysShowTime) {
		String results = "";
		// Null gives an empty string. A same-day date always gets HH:mm with no prefix. Yesterday
		// and the day before get a label plus two spaces, and older dates get yy-MM-dd plus a
		// space; those get the time only when alwaysShowTime is true.
		if (d != null) {
			Date today = new Date();
			if (isSameDay(today, d)) {
				alwaysShowTime = true;
			} else if (isYesterday(today, d)) {
				results = "昨天  ";
			} else if (isDayBeforeYesterday(today, d)) {
				results = "前天  ";
			} else {
				results = new SimpleDateFormat("yy-MM-dd").format(d) + " ";
			}

			if (alwaysShowTime) {
				results += new SimpleDateFormat("HH:mm").format(d);
			}
		}
		return results;
	}

	public static String formatDateTime(long timeMillis) {
		return new SimpleDateFormat(DATETIME_PATTERN).format(new Long(timeMillis));
	}

	/** 判断date是否大于30天 **/
	public static boolean isOverThirtyDays(Date date) {
		if (date != null) {
			long diff = System.currentTimeMillis() - date.getTime();
			// Integer division counts whole days, so this is true only from 31 full days. 30.9
			// days gives 30 and returns false, and a future date gives a negative count and
			// returns false.
			if (diff / DAY_MILLIS > 30)
				return true;
		}
		return false;
	}

	public static String formatDayLabel(Date d) {
		String results = "";
		if (d != null) {
			Date today = new Date();
			// The today and yesterday labels end with two spaces. Other dates get MM.dd with no
			// time.
			if (isSameDay(today, d)) {
				results = "今天  ";
			} else if (isYesterday(today, d)) {
				results = "昨天  ";
			} else {
				results = new SimpleDateFormat("MM.dd").format(d);
			}
		}
		return results;
	}

	/*** 以当前时间为标准 返回date的时间距离 **/
	public static String formatSinceTime(Date date) {
		String results = "";
		if (date != null) {
			Date now = new Date();
			// Only same-day dates get a relative label; dates on earlier days get just HH:mm.
			// Example: a diff of 360,000 ms is over 5 minutes and under an hour, so it gives 6
			// minutes.
			if (isSameDay(now, date)) {
				long diff = now.getTime() - date.getTime();
				if (diff > HOUR_MILLIS) {
					results = String.format("%1$d小时之前", diff / HOUR_MILLIS);
				} else if (diff > FIVE_MINUTES_MILLIS) {
					results = String.format("%1$d分钟之前", diff / MINUTE_MILLIS);
				} else if (diff <= FIVE_MINUTES_MILLIS) {
					results = "刚刚";
				} else {
					results = String.format("%1$d秒之前", diff / 1000);
				}
			} else {
				results += new SimpleDateFormat("HH:mm").format(date);
			}
		}
		return results;
	}

	public static String formatTimeAgo(Date date) {
		String results = "";
		if (date != null) {
			Date now = new Date();
			long diff = now.getTime() - date.getTime();
			// Goes by elapsed time alone, not calendar day. Example: 30 hours gives 30 hours
			// through diff / HOUR_MILLIS rather than a yesterday label; over 2 days gives MM.dd.
			if (diff > 2 * DAY_MILLIS) {
				results = new SimpleDateFormat("MM.dd").format(date);
			} else if (diff > HOUR_MILLIS) {
				results = String.format("%1$d小时之前", diff / HOUR_MILLIS);
			} else if (diff > FIVE_MINUTES_MILLIS) {
				results = String.format("%1$d分钟之前", diff / MINUTE_MILLIS);
			} else if (diff <= FIVE_MINUTES_MILLIS) {
				results = "刚刚";
			} else {
				results = String.format("%1$d秒之前", diff / 1000);
			}
		}
		return results;
	}

	/** 以服务器时间为基础 计算时间距离当前的时间差 ，默认30 秒为一个分界点 **/
	public static String formatTimeAgoNow(Date date) {
		String results = "";
		if (date != null) {
			Date now = new Date();
			// Elapsed time is measured against ServerTimeUtil.getServerTimeMillis() rather than
			// the device clock. The now variable is not used.
			long diff = ServerTimeUtil.getServerTimeMillis() - date.getTime();
			if (diff > 2 * DAY_MILLIS) {
				results = new SimpleDateFormat("MM.dd").format(date);
			} else if (diff > HOUR_MILLIS) {
				results = String.format("%1$d小时之前", diff / HOUR_MILLIS);
			} else if (diff > HALF_MINUTE_MILLIS) {
				// Between 30 and 60 seconds the label shows whole seconds, above that whole
				// minutes. Example: 45,000 ms gives 45 seconds, exactly 60,000 ms gives 60
				// seconds, and 90,000 ms gives 1 minute.
				if (diff > HALF_MINUTE_MILLIS * 2)
					results = String.format("%1$d分钟之前", diff / MINUTE_MILLIS);
				else
					results = String.format("%1$d秒之前", diff / 1000);
			} else if (diff <= HALF_MINUTE_MILLIS) {
				results = "刚刚";
			} else {
				results = String.format("%1$d秒之前", diff / 1000);
			}
		}
		return results;
	}

	public static String formatDaysAgo(Date date) {
		String results = "";
		if (date != null) {
			Date now = new Date();
			long diff = now.getTime() - date.getTime();
			// Each tier needs the elapsed time to strictly exceed that many full days, so 2.5 days
			// gives the 2-day label. Beyond 9 days, formatTodayOrDate gives MM-dd.
			if (diff > DAY_MILLIS * 9) {
				results = formatTodayOrDate(date);
			} else if (diff > DAY_MILLIS * 8) {
				results = "8天前";
			} else if (diff > DAY_MILLIS * 7) {
				results = "7天前";
			} else if (diff > DAY_MILLIS * 6) {
				results = "6天前";
			} else if (diff > DAY_MILLIS * 5) {
				results = "5天前";
			} else if (diff > DAY_MILLIS * 4) {
				results = "4天前";
			} else if (diff > DAY_MILLIS * 3) {
				results = "3天前";
			} else if (diff > DAY_MILLIS * 2) {
				results = "2天前";
			} else if (diff > DAY_MILLIS * 1) {
				results = "1天前";
			} else if (diff < DAY_MILLIS || diff == DAY_MILLIS) {
				if (isSameDay(date, now)) {
					results = new SimpleDateFormat("HH:mm").format(date);
				} else {
					results = "1天前";
				}
			}
		}
		return results;
	}

	public static Date parseDateTime(String s) {
		Date date = null;
		try {
			SimpleDateFormat simpleFormat = new SimpleDateFormat(DateTimeUtils.DATETIME_PATTERN);
			// Empty input and text not matching yyyy-MM-dd HH:mm:ss both give null. Parse errors
			// are printed, not thrown.
			if (!StringUtil.isEmpty(s))
				date = simpleFormat.parse(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * 获取当前系统时间往前48小时
	 */
	public static Date getDateBefore48Hours() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		// Adding to Calendar.HOUR moves back 48 elapsed hours. Across a daylight-saving change,
		// that differs from the same clock time two days back.
		calendar.add(Calendar.HOUR, -48);
		return calendar.getTime();
	}

	public static boolean isSameDay(Date d1, Date d2) {
		boolean isSameDay = true;
		// A null d2 leaves the result true, so isToday(null) also counts as today. The result
		// depends on the default zone, since year, month and day are read there.
		if (d2 != null) {
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(d1);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(d2);
			isSameDay = (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
					&& (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH))
					&& (cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH));
		}
		return isSameDay;
	}

	public static boolean isSameDayMillis(long m1, long m2) {
		return isSameDay(new Date(m1), new Date(m2));
	}

	public static boolean isToday(Date d) {
		return isSameDay(new Date(), d);
	}

	public static boolean isTodayMillis(long m1) {
		return isSameDay(new Date(), new Date(m1));
	}

	public static boolean isYesterday(Date d1, Date d2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(d1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(d2);
		// Steps d1 back one calendar day before comparing, so month and year ends roll over. If d1
		// is on the 1st, d2 must be on the last day of the previous month.
		cal1.add(Calendar.DAY_OF_MONTH, -1);
		int diffDay = cal1.get(Calendar.DAY_OF_MONTH);
		return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
				&& (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)) && (diffDay == cal2.get(Calendar.DAY_OF_MONTH));
	}

	public static boolean isDayBeforeYesterday(Date d1, Date d2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(d1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(d2);
		// Same comparison as isYesterday, with a two-day step back.
		cal1.add(Calendar.DAY_OF_MONTH, -2);
		int diffDay = cal1.get(Calendar.DAY_OF_MONTH);
		return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
				&& (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)) && (diffDay == cal2.get(Calendar.DAY_OF_MONTH));
	}

	public static String formatHourMinuteSafe(Date d) {
		String results = null;
		try {
			// If formatting throws, for example on a null date, the error is printed and null is
			// returned.
			results = new SimpleDateFormat("HH:mm").format(d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}

	public static String formatTodayOrDate(Date d) {
		String results = "";
		if (d != null) {
			// Today's dates show HH:mm and others MM-dd with no year. Null gives an empty string.
			if (isSameDay(new Date(), d)) {
				results = new SimpleDateFormat("HH:mm").format(d);
			} else {
				results = new SimpleDateFormat("MM-dd").format(d);
			}
		}
		return results;
	}

	/**
	 * 获取几月几号
	 */
	public static String formatMonthDayChinese(Long ms) {
		// The pattern ends with a space, so the result does too.
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日 ");
		String str = format.format(ms);
		return str;
	}

	public static String formatMonthDayTrimmed(Long ms) {
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日 ");
		String str = format.format(ms);

		// Only the month's leading zero is dropped, so a single-digit month loses its padding
		// while the day keeps its own.
		if (str.startsWith("0"))
			str = str.substring(1, str.length());
		return str;
	}

	public static String formatTimeOfDay(Long ms) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		String str = format.format(ms);
		return str;
	}

	/**
	 * 获取星期几
	 */
	public static String getChineseWeekday(Long ms) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ms);
		// Setting the zone after the time recomputes the fields in GMT+8, so the weekday is the
		// one in UTC+8, not in the device zone. DAY_OF_WEEK runs from 1 for Sunday to 7 for
		// Saturday.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String mWay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(mWay))
			mWay = "日";
		else if ("2".equals(mWay))
			mWay = "一";
		else if ("3".equals(mWay))
			mWay = "二";
		else if ("4".equals(mWay))
			mWay = "三";
		else if ("5".equals(mWay))
			mWay = "四";
		else if ("6".equals(mWay))
			mWay = "五";
		else if ("7".equals(mWay))
			mWay = "六";
		return "周" + mWay;
	}

	public static String getTodayDate() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String todayDate = sdf.format(date);
		return todayDate;
	}

	public static String getTimeAfter30Minutes() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, 30);
		return sdf.format(c.getTime());
	}

	public static String getCurrentTimestamp() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		// Server time from ServerTimeUtil, formatted with milliseconds in the device zone.
		String timestamp = sdf.format(new Date(ServerTimeUtil.currentServerTimeMillis()));
		return timestamp;
	}

	/**
	 * Builds dayNumber labels starting today; each is the month-day part of the Chinese date, a
	 * space and a weekday. Only the first weekday comes from the calendar; later ones come from
	 * weekIndex. Example: if today is Friday, weekIndex becomes 5, and the next two labels read 6
	 * and 0, Saturday and Sunday.
	 */
	public static String[] getUpcomingDayLabels(int dayNumber) {
		String[] upToAWeek = new String[dayNumber];
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		Calendar calendar = Calendar.getInstance();
		for (int i = 0; i < dayNumber; i++) {
			if (i == 0) {
				calendar.add(Calendar.DAY_OF_YEAR, 0);
			} else {
				calendar.add(Calendar.DAY_OF_YEAR, 1);
			}
			long data = calendar.getTimeInMillis();
			String week = null;
			if (i == 0) {
				week = getChineseWeekday(data);
				if ("周日".equals(week))
					weekIndex = 0;
				else if ("周一".equals(week))
					weekIndex = 1;
				else if ("周二".equals(week))
					weekIndex = 2;
				else if ("周三".equals(week))
					weekIndex = 3;
				else if ("周四".equals(week))
					weekIndex = 4;
				else if ("周五".equals(week))
					weekIndex = 5;
				else if ("周六".equals(week))
					weekIndex = 6;
			} else {
				switch (weekIndex % 7) {
				case 0:
					week = "周日";
					break;
				case 1:
					week = "周一";
					break;
				case 2:
					week = "周二";
					break;
				case 3:
					week = "周三";
					break;
				case 4:
					week = "周四";
					break;
				case 5:
					week = "周五";
					break;
				case 6:
					week = "周六";
					break;
				}
			}
			// Incremented on every pass, the first included, so pass i reads the first weekday
			// plus i.
			weekIndex++;
			String date = sdf.format(new Date(data));
			// substring(5) drops the four-digit year and its separator.
			date = date.substring(5) + ' ' + week;
			upToAWeek[i] = date;
		}
		return upToAWeek;
	}

	public static long getMillisFromParts(int year, int month, int day, int hour, int min) {
		long time = 0;
		try {
			// The parts are not zero-padded, so hour 9 and minute 5 become "9:5", which
			// SimpleDateFormat still parses for two-letter fields. The month is used as written,
			// so it must be 1 to 12, not Calendar's 0-based month. Any parse failure returns 0.
			time = parseChineseMinuteMillis(year + "年" + month + "月" + day + "日 " + hour + ":" + min);
		} catch (ParseException e1) {
			e1.printStackTrace();
			return 0;
		}
		return time;
	}

	public static long parseChineseMinuteMillis(String date) throws ParseException {
		// A ParseException propagates to the caller.
		Date d = parseDate(date, "yyyy年MM月dd日 HH:mm");
		if (d == null)
			return 0;
		return toMillis(d);
	}

	public static long parseDateTimeMillis(String date) throws ParseException {
		Date d = parseDate(date, DateTimeUtils.DATETIME_PATTERN);
		if (d == null)
			return 0;
		return toMillis(d);
	}

	/**
	 * Returns the time as whole seconds since the epoch. Returns null when the text does not
	 * match "yyyy:MM:dd HH:mm:ss".
	 */
	public static String exifTimeToSeconds(String date) {
		String results = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		try {
			Date d = sdf.parse(date);
			// Dividing by 1000 drops the milliseconds. The text is read in the default zone.
			results = String.valueOf(d.getTime() / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return results;
	}

	public static Date parseDate(String dateString, String pattern) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// Parses in the default zone, leniently by default, so out-of-range fields roll over:
		// month 13 becomes January of the next year.
		return sdf.parse(dateString);
	}

	public static String formatDateOmitYear(Date d) {
		String ret = new SimpleDateFormat(DateTimeUtils.CN_DATETIME_PATTERN).format(d);

		// isNotCurrentYear compares the text before the year character with the current year. When
		// the year matches, index 1 of the split keeps month, day and time.
		if (isNotCurrentYear(ret)) {
			// 包括具体年份
			return ret;
		} else {
			// 忽略年份
			return ret.split("年")[1];
		}
	}

	/**
	 * 将时间字符串忽略年份(以年为分割符进行分割)
	 */
	public static String formatDateStringOmitYear(String time) {
		// Text without the year character is compared whole with the current year; unless it
		// equals that year, it is returned unchanged.
		if (isNotCurrentYear(time)) {
			// 不忽略年份
			return time;
		} else {
			return time.split("年")[1];
		}
	}

	/**
	 * 判断传进来的时间日期字符串是否非本年，非本年返回true，反之返回false。
	 * 通过字符串切分比较查询年份是否跟现在的年份一致
	 */
	private static boolean isNotCurrentYear(String time) {
		String year = time.split("年")[0];
		// The current year is taken from the same Chinese pattern, so both sides are compared as
		// plain text.
		String currentYear = getNowChineseDateTime().split("年")[0];
		if (year.equals(currentYear)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 获取本地当前系统时间的字符串格式
	 */
	public static String getNowChineseDateTime() {
		SimpleDateFormat format = new SimpleDateFormat(DateTimeUtils.CN_DATETIME_PATTERN);
		String ret = format.format(new Date(System.currentTimeMillis()));
		return ret;
	}

	/**
	 * 按pattern解析日期，失败时按yyyy-MM-dd再解析一次
	 */
	public static Date parseDateWithFallback(String date, String pattern) {
		SimpleDateFormat sdf;
		Date d = null;
		/*
		 * Do this in two steps. If the pattern does not match, just parse with
		 * default pattern.
		 */
		if (date != null) {
			// Null input gives null. Any exception, including one from an invalid pattern, falls
			// through to the yyyy-MM-dd attempt. If that fails too, its error is dropped and null
			// is returned.
			try {
				sdf = new SimpleDateFormat(pattern);

				d = sdf.parse(date);
			} catch (Exception e) {
				sdf = new SimpleDateFormat(DateTimeUtils.DATE_PATTERN);
				try {
					d = sdf.parse(date);
				} catch (Exception ex) {
				}
			}
		}
		return d;
	}

	public static long toMillis(Date d) {
		return d.getTime();
	}

	public static String[] splitTimestampParts(String timestamp) {

		// Relies on Date.toString's layout "EEE MMM dd HH:mm:ss zzz yyyy": index 1 is the month
		// name, 2 the day, and 3 the time, whose first five characters are HH:mm. The result is
		// the time first, then the date.
		String[] dateTime = new Date(Long.parseLong(timestamp)).toString().split(" ");

		String date = dateTime[1] + " " + dateTime[2];
		String time = dateTime[3].substring(0, 5);
		LogUtil2.logLong("TimeUtil", ":::::::"+timestamp+"::::" + date + ","+time);
		return new String[] { time, date };
	}
	
	
	/**
	 * 拆分时间戳，返回数组前两项为月份和日期
	 */
	public static String[] splitTimestampForDisplay(String timestamp) {

		String[] dateTime = new Date(Long.parseLong(timestamp)).toString().split(" ");
		Log.d("time========1", dateTime[1]);
		Log.d("time========2", dateTime[2]);
		// Strips the day's leading zero, then shifts month into slot 0 and day into slot 1. Slots
		// 2 onward keep Date.toString's fields, with slot 2 now the unpadded day.
		if(dateTime[2].startsWith("0")){
			dateTime[2] = dateTime[2].substring(1);
		}
		String date = dateTime[1] + "     " + dateTime[2];//中间有5个空格
		dateTime[0] = dateTime[1];
		dateTime[1] = dateTime[2];
		Log.d("time========3", dateTime[2]);
		
		return dateTime;
	}
	
	public static String formatChineseDateTime(String time){
		SimpleDateFormat sdf = new SimpleDateFormat(DateTimeUtils.CN_DATETIME_PATTERN);
		// time must be epoch milliseconds as decimal text; Long.parseLong throws
		// NumberFormatException for anything else.
		String t = sdf.format(new Date(Long.parseLong(time)));
		return t;
	}
	
	/**
	 * MM.dd yyyy
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDotDateYear(Long time){
		SimpleDateFormat sdf = new SimpleDateFormat("MM.dd yyyy");
		String t = sdf.format(new Date(time));
		return t;
	}
	
	/**
	 * 格式化日期,分隔符为中横线：yyyy-MM-dd
	 */
	public static String formatIsoDate(Long time){
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
		String t = sdf.format(new Date(time));
		return t;
	}
	
	/**
	 * 格式化日期：MM月dd日
	 */
	public static String formatChineseMonthDay(Long time){
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		String t = sdf.format(new Date(time));
		return t;
	}
	
	/**
	 *  将时间字符串转为时间戳
	 */
	public static Long parseDateToMillis(String time){
		long result = 0;
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
		// Gives midnight at the start of that day in the default zone. It returns 0 on a parse
		// failure, which is also the epoch value.
		try {
			Date date = sdf.parse(time);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			result = calendar.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 计算两个时间之间相差的月份
	 * @param ms Long 类型
	 * @param date String 格式 "2010-09-02" 必须月份和天数双位 0x
	 */
	public static int monthsBetween(Long ms, String date) {
		int result = 0;
		DateFormat df = new SimpleDateFormat(DATE_PATTERN);
		Date beginTime = null, endTime = null;
		try {
			beginTime = new Date(ms);
			endTime = df.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		// The two times are put in order first, and inverse restores the sign at the end, so the
		// result is negative when ms is after date.
		boolean inverse = false;
		if (beginTime.after(endTime)) {
			Date tmp = beginTime;
			beginTime = endTime;
			endTime = tmp;
			inverse = true;
		}
		Calendar starCal = Calendar.getInstance();
		starCal.setTime(beginTime);
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(endTime);
		Calendar nextMonthCal = Calendar.getInstance();
		nextMonthCal.setTime(endTime);
		// nextMonthCal is the day after the end. Its day-of-month being 1 means the end is the
		// last day of its month, which counts that month in full.
		nextMonthCal.add(Calendar.DAY_OF_MONTH, 1);

		int yearMinus = endCal.get(Calendar.YEAR) - starCal.get(Calendar.YEAR);
		int monthMinus = endCal.get(Calendar.MONTH) - starCal.get(Calendar.MONTH);
		// A start on the 1st counts its first month fully, and an end on a month's last day counts
		// its last month fully. Examples: from the 1st of month 1 to the 31st of month 3 gives 2 +
		// 1 = 3; from the 15th of month 1 to the 31st of month 3 gives 2; from the 15th to the
		// 20th of month 3 gives 2 - 1 = 1. The last branch never goes below 0.
		if (starCal.get(Calendar.DAY_OF_MONTH) == 1 && nextMonthCal.get(Calendar.DAY_OF_MONTH) == 1) {
			result = yearMinus * 12 + monthMinus + 1;
		} else if (starCal.get(Calendar.DAY_OF_MONTH) != 1 && nextMonthCal.get(Calendar.DAY_OF_MONTH) == 1) {
			result = yearMinus * 12 + monthMinus;
		} else if (starCal.get(Calendar.DAY_OF_MONTH) == 1 && nextMonthCal.get(Calendar.DAY_OF_MONTH) != 1) {
			result = yearMinus * 12 + monthMinus;
		} else {
			result = yearMinus * 12 + monthMinus - 1 < 0 ? 0 : yearMinus * 12 + monthMinus - 1;
		}
		return inverse ? -result : result;
	}

}
