/*
 * Returns the current time in the default time zone, with a fresh SimpleDateFormat per call since
 * that class is not thread-safe.
 */
package com.iflytek.util.system;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {
	/**
	 * @return 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
