/*
 * Wraps android.util.Log so every message goes out under the single tag "Health", with the
 * caller's tag and two spaces prefixed to the text. The string-message methods d, e, i, v and w
 * write only while the DEBUG constant is true.
 */
package com.zenlalio.android.health.util;

import android.util.Log;

public class LogUtils {

	/**
	 * if set debug is true, the logs are output
	 */
	private static final boolean DEBUG = true;
	private static final String EXMPTY_LOG = "  ";
	private static String LOG_TAG = "Health";

	/**
	 * Writes at error level, not debug, skips a null throwable and ignores DEBUG.
	 */
	public static void d(Throwable throwable) {
		if (throwable != null) {
			Log.e(LOG_TAG, throwable.getMessage(), throwable);
		}
	}

	/**
	 * Ignores DEBUG; logs a summary line, then one line per stack frame.
	 */
	public static void e(String strTag, Throwable throwable) {
		Log.e(LOG_TAG, strTag + ", Message:" + throwable.getMessage()
				+ ",Exception:" + throwable.toString());
		StackTraceElement[] temp = throwable.getStackTrace();
		int length = temp.length;
		Log.e(LOG_TAG, "StackList:");
		for (int i = 0; i < length; i++) {
			Log.e(LOG_TAG, "at:" + temp[i].toString());
		}
	}

	public static void d(String strTag, String strMessage) {
		if (LogUtils.DEBUG) {
			Log.d(LOG_TAG, strTag + EXMPTY_LOG + strMessage);
		}

	}

	public static void e(String strTag, String strMessage) {
		if (LogUtils.DEBUG) {
			Log.e(LOG_TAG, strTag + EXMPTY_LOG + strMessage);
		}

	}

	public static void i(String strTag, String strMessage) {
		if (LogUtils.DEBUG) {
			Log.i(LOG_TAG, strTag + EXMPTY_LOG + strMessage);
		}

	}

	public static void v(String strTag, String strMessage) {
		if (LogUtils.DEBUG) {
			Log.v(LOG_TAG, strTag + EXMPTY_LOG + strMessage);
		}

	}

	public static void w(String strTag, String strMessage) {
		if (LogUtils.DEBUG) {
			Log.w(LOG_TAG, strTag + EXMPTY_LOG + strMessage);
		}
	}

}
