package com.sytetec.utils.format;

import com.sytetec.yyssdk.utils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the app shows them. Epoch times are in seconds unless named otherwise; the server's
 * times are ISO 8601 text ("2015-06-01T08:30:00Z", fraction and offset optional, UTC if none).
 */
public class TimeUtil {

	private static final String[] CONSTELLATIONS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座" };
	/** The first day of the next sign, per month (Capricorn until 1-19, Aquarius from 1-20...). */
	private static final int[] SIGN_START = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/** "mm:ss", minutes not capped: 125 gives "02:05". */
	public static String parseSec2Min(int sec) {
		return Util.parseSec2Min(sec);
	}

	/** An ISO time as epoch milliseconds. */
	public static long parseUtcTime(String iso) {
		TemporalAccessor t = DateTimeFormatter.ISO_DATE_TIME.parseBest(iso, OffsetDateTime::from,
				LocalDateTime::from);
		return t instanceof OffsetDateTime ? ((OffsetDateTime) t).toInstant().toEpochMilli()
				: ((LocalDateTime) t).toInstant(ZoneOffset.UTC).toEpochMilli();
	}

	/** An ISO time as epoch seconds. */
	public static long getConverTime(String iso) {
		return parseUtcTime(iso) / 1000;
	}

	/**
	 * An ISO time as text: "yyyy-MM-dd HH:mm" when exact, else how long ago it was (see
	 * getSampleConverTime).
	 */
	public static String getConverTime(String iso, boolean exact) {
		long sec = getConverTime(iso);
		return exact ? format("yyyy-MM-dd HH:mm", sec) : getSampleConverTime(sec);
	}

	/**
	 * How long ago: "刚刚" under a minute, then minutes, hours, days (under 30), else the date.
	 */
	public static String getSampleConverTime(long sec) {
		long ago = System.currentTimeMillis() / 1000 - sec;
		if (ago < 60) {
			return "刚刚";
		} else if (ago < 3600) {
			return ago / 60 + "分钟前";
		} else if (ago < 86400) {
			return ago / 3600 + "小时前";
		} else if (ago < 30 * 86400) {
			return ago / 86400 + "天前";
		}
		return format("yyyy-MM-dd", sec);
	}

	/**
	 * A message time already moved to device time by offset (device minus server seconds): "HH:mm"
	 * today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm".
	 */
	public static String converTimeThird(long sec, long offset) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(sec * 1000);
		int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
			return format("yyyy-MM-dd HH:mm", sec);
		} else if (days == 0) {
			return format("HH:mm", sec);
		} else if (days == 1) {
			return "昨天 " + format("HH:mm", sec);
		}
		return format("MM-dd HH:mm", sec);
	}

	/** A remaining time: "N分钟" (rounded up), "N小时" or "N小时M分钟". */
	public static String afterTimeStr(int sec) {
		int minutes = (sec + 59) / 60;
		if (minutes < 60) {
			return minutes + "分钟";
		}
		return minutes / 60 + "小时" + (minutes % 60 > 0 ? minutes % 60 + "分钟" : "");
	}

	/** An epoch time as "yyyy-MM-dd". */
	public static String parseTime2DateStr(long sec) {
		return format("yyyy-MM-dd", sec);
	}

	/** "yyyy-MM-dd" as a Date, null when empty or not a date. */
	public static Date parseSimpleStr2Date(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** A date as "yyyy-MM-dd"; month is zero-based as DatePicker gives it. */
	public static String parseDate2Str(int year, int month, int day) {
		return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
	}

	/** A "yyyy-MM-dd" birthday as age and sign, e.g. "25岁 白羊座". */
	public static String ageAndConstellation(String birthday) {
		Calendar birth = Calendar.getInstance();
		Date date = parseSimpleStr2Date(birthday);
		if (date == null) {
			return "";
		}
		birth.setTime(date);
		Calendar now = Calendar.getInstance();
		int month = birth.get(Calendar.MONTH);
		int day = birth.get(Calendar.DAY_OF_MONTH);
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < month || (now.get(Calendar.MONTH) == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
			age--;
		}
		return age + "岁 " + CONSTELLATIONS[day < SIGN_START[month] ? month : (month + 1) % 12];
	}

	private static String format(String pattern, long sec) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(sec * 1000));
	}
}
