package com.belrevex.us.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

	private static Date day(int year, int month, int dayOfMonth) {
		return new GregorianCalendar(year, month, dayOfMonth, 10, 0).getTime();
	}

	@Test
	public void yesterdayCountsAcrossMonthAndYearEnds() {
		assertTrue(DateTimeUtils.isYesterday(day(2016, Calendar.MARCH, 1), day(2016, Calendar.FEBRUARY, 29)));
		assertTrue(DateTimeUtils.isDayBeforeYesterday(day(2017, Calendar.JANUARY, 1), day(2016, Calendar.DECEMBER, 30)));
		assertFalse(DateTimeUtils.isYesterday(day(2016, Calendar.MARCH, 1), day(2016, Calendar.MARCH, 1)));
	}

	@Test
	public void timeAgoComparesServerTimeInMilliseconds() {
		Date fortyFiveSecondsAgo = new Date(ServerTimeUtil.getServerTimeMillis() - 45 * 1000);
		assertEquals("45秒之前", DateTimeUtils.formatTimeAgoNow(fortyFiveSecondsAgo));
	}
}
