/*
 * Checks TimeUtil's conversions between server time strings, epoch values and display text. It
 * covers parsing with and without a fraction and zone, minute:second and remaining-time strings,
 * relative age labels, message times, birthdays with age and sign, and plain dates.
 */
package com.sytetec.utils.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class TimeUtilTest {

	@Test
	public void readsServerTimesWithOrWithoutFractionAndZone() {
		assertEquals(1433147400000L, TimeUtil.parseUtcTime("2015-06-01T08:30:00Z"));
		// 16:30 at +08:00 is the same instant as 08:30Z, plus 123 ms; fraction digits beyond the
		// third are dropped.
		assertEquals(1433147400123L, TimeUtil.parseUtcTime("2015-06-01T16:30:00.123456+08:00"));
		// getConverTime returns seconds: the same instant as above divided by 1000.
		assertEquals(1433147400L, TimeUtil.getConverTime("2015-06-01T08:30:00"));
	}

	@Test
	public void formatsDurationsAndRemainingTimes() {
		assertEquals("02:05", TimeUtil.parseSec2Min(125));
		// Minutes are not capped at 59: 3725 s is 62 min 5 s.
		assertEquals("62:05", TimeUtil.parseSec2Min(3725));
		assertEquals("15分钟", TimeUtil.afterTimeStr(900));
		// Partial minutes round up: 61 s gives 2, and 5430 s (1 h 30 min 30 s) gives 1 hour 31
		// minutes.
		assertEquals("2分钟", TimeUtil.afterTimeStr(61));
		// A whole hour omits the minutes part.
		assertEquals("1小时", TimeUtil.afterTimeStr(3600));
		assertEquals("1小时31分钟", TimeUtil.afterTimeStr(5430));
	}

	@Test
	public void showsHowLongAgoAndMessageTimes() {
		// now is in seconds, and each offset sits inside its band: 30 s, 150 s, 7300 s (2 h 1 min
		// 40 s), and 3 days plus 10 s.
		long now = System.currentTimeMillis() / 1000;
		assertEquals("刚刚", TimeUtil.getSampleConverTime(now - 30));
		assertEquals("2分钟前", TimeUtil.getSampleConverTime(now - 150));
		assertEquals("2小时前", TimeUtil.getSampleConverTime(now - 7300));
		assertEquals("3天前", TimeUtil.getSampleConverTime(now - 3 * 86400 - 10));
		// A date old enough falls back to year-month-day.
		assertEquals("2015-06-01", TimeUtil.getSampleConverTime(TimeUtil.getConverTime("2015-06-01T12:00:00Z")));
		// converTimeThird shows only HH:mm for the current time and the date with the time for an
		// old one; the expected strings use the JVM's default zone.
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now * 1000)), TimeUtil.converTimeThird(now, 10));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1433147400000L)),
				TimeUtil.converTimeThird(1433147400L, 0));
	}

	@Test
	public void convertsBirthdaysAndDates() {
		// The month is zero-based as in Calendar, so 0 is January.
		assertEquals("2015-01-05", TimeUtil.parseDate2Str(2015, 0, 5));
		assertEquals("2015-01-05", TimeUtil.parseTime2DateStr(TimeUtil.parseSimpleStr2Date("2015-01-05").getTime() / 1000));
		// An empty string gives null rather than throwing.
		assertNull(TimeUtil.parseSimpleStr2Date(""));
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Counting from 1 January twenty years ago gives age 20.
		assertEquals("20岁 摩羯座", TimeUtil.ageAndConstellation((year - 20) + "-01-01"));
		// The boundary cases: 20 January already has a different sign from 1 January, and the sign
		// changes between 20 and 21 March.
		assertEquals("水瓶座", TimeUtil.ageAndConstellation("2000-01-20").split(" ")[1]);
		assertEquals("双鱼座", TimeUtil.ageAndConstellation("2000-03-20").split(" ")[1]);
		assertEquals("白羊座", TimeUtil.ageAndConstellation("2000-03-21").split(" ")[1]);
	}
}
