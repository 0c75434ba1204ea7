/*
 * Converts epoch-millisecond timestamps and month offsets into calendar fields, database column
 * strings and display text, using the device's default time zone and locale. It also splits
 * millisecond durations into hours, minutes and seconds. Every month-offset method starts from
 * getMonthCalendar, the duration helpers divide by the SECOND, MINUTE and HOUR constants, and the
 * zero-padded forms go through formatTime.
 */
package com.zenlalio.android.health.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期与时长工具
 * 时长参数以毫秒计; 月份索引是相对本月的偏移 (0 本月, -1 上月); 月份从 1 开始
 */
public class DateUtils {

	private static final long SECOND = 1000;
	private static final long MINUTE = 60 * SECOND;
	private static final long HOUR = 60 * MINUTE;

	private static Calendar getCalendar(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c;
	}

	/**
	 * Pins the day to 1 before moving, so the result is always the first of the target month at
	 * the current time of day; offset -1 in January gives December 1 of the year before, so
	 * getYear(int) and getMonth(int) change together.
	 */
	private static Calendar getMonthCalendar(int index) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, index);
		return c;
	}

	/** 时刻 HH:mm */
	public static String getTime(long time) {
		// A new formatter on each call means no SimpleDateFormat instance is shared between
		// callers.
		return new SimpleDateFormat("HH:mm").format(new Date(time));
	}

	/** 年, 作为数据库 year 列的值 */
	public static String getYear(long time) {
		return StringUtils.getString(getCalendar(time).get(Calendar.YEAR));
	}

	/** 月, 作为数据库 month 列的值 */
	public static String getMonth(long time) {
		// Calendar counts months from 0, so January gives "1".
		return StringUtils.getString(getCalendar(time).get(Calendar.MONTH) + 1);
	}

	/** 当月第几天 (1..31) */
	public static int getDay(long time) {
		return getCalendar(time).get(Calendar.DAY_OF_MONTH);
	}

	public static int getYear(int index) {
		return getMonthCalendar(index).get(Calendar.YEAR);
	}

	public static int getMonth(int index) {
		return getMonthCalendar(index).get(Calendar.MONTH) + 1;
	}

	public static String getMonth2(int index) {
		return StringUtils.getString(getMonth(index));
	}

	/** 月份键 yyyy-MM (个人排名按月返回) */
	public static String getDate(int index) {
		return new SimpleDateFormat("yyyy-MM").format(getMonthCalendar(index).getTime());
	}

	/** 显示用的年月 */
	public static String getDate(Context context, int index) {
		return android.text.format.DateUtils.formatDateTime(context,
				getMonthCalendar(index).getTimeInMillis(),
				android.text.format.DateUtils.FORMAT_SHOW_YEAR
						| android.text.format.DateUtils.FORMAT_NO_MONTH_DAY);
	}

	/** 显示用的日期和时刻 */
	public static String getDate(Context context, long time) {
		return android.text.format.DateUtils.formatDateTime(context, time,
				android.text.format.DateUtils.FORMAT_SHOW_DATE
						| android.text.format.DateUtils.FORMAT_SHOW_YEAR
						| android.text.format.DateUtils.FORMAT_SHOW_TIME);
	}

	public static int getDaysByYearMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields, leaving only year, month and day 1; month - 1
		// turns the 1-based month into Calendar's 0-based one, so month 2 of a leap year gives 29.
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static float getLongHours(long time) {
		// Fractional hours: 5,400,000 ms gives 1.5.
		return (float) time / HOUR;
	}

	public static long getHours(long time) {
		return time / HOUR;
	}

	/** 不足一小时的分钟 */
	public static long getMinutes(long time) {
		// Whole minutes, then the remainder within the hour: 5,400,000 ms is 90 minutes, which
		// gives 30.
		return time / MINUTE % 60;
	}

	public static int getAllMinutes(long time) {
		return (int) (time / MINUTE);
	}

	public static String getRealMinutes(long time) {
		return StringUtils.getString(getMinutes(time));
	}

	/** 不足一分钟的秒 */
	public static String getSeconds(long time) {
		return StringUtils.getString(time / SECOND % 60);
	}

	public static String get2Hours(long time) {
		return formatTime((int) getHours(time));
	}

	public static String get2Minutes(long time) {
		return formatTime((int) getMinutes(time));
	}

	/** 分钟数换成毫秒 */
	public static long get2Minutes(int minutes) {
		// MINUTE is a long, so the product is computed as a long and large minute counts don't
		// overflow int: 90 gives 5,400,000.
		return minutes * MINUTE;
	}

	public static String get2Seconds(long time) {
		return formatTime((int) (time / SECOND % 60));
	}

	/** 补足两位 */
	public static String formatTime(int value) {
		return String.format("%02d", value);
	}
}
