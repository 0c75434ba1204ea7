/*
 * Logging variants that obey Logging's enable flag and append to the message the milliseconds
 * elapsed since the last resetTime, measured with SystemClock.elapsedRealtime. Only the
 * two-argument methods append the time, and they return nothing. The overloads taking a Throwable
 * log the message unchanged and return Log's result. Call resetTime before a sequence of steps to
 * time it.
 */
package com.iflytek.util.log;

import android.os.SystemClock;
import android.util.Log;

public class LoggingTime {
	/**
	 * Starts at 0, so before any resetTime the appended value is the whole elapsed realtime since
	 * boot.
	 */
	private static long mLogTime = 0;

	private static String addTimeMsg(String msg) {
		long newMillis = SystemClock.elapsedRealtime();
		// Example: resetTime at 5000 ms and a log at 5230 ms turns "msg" into "msg T:230".
		return msg + " T:" + (newMillis - mLogTime);
	}

	public static int d(String tag, String msg, Throwable tr) {
		return (Logging.mLoggingEnabled ? Log.d(tag, msg, tr) : 0);
	}

	public static void d(String tag, String msg) {
		if (Logging.mLoggingEnabled) {
			Log.d(tag, addTimeMsg(msg));
		}
	}

	public static int e(String tag, String msg, Throwable tr) {
		return (Logging.mLoggingEnabled ? Log.e(tag, msg, tr) : 0);
	}

	public static void e(String tag, String msg) {
		if (Logging.mLoggingEnabled) {
			Log.e(tag, addTimeMsg(msg));
		}
	}

	public static int i(String tag, String msg, Throwable tr) {
		return (Logging.mLoggingEnabled ? Log.i(tag, msg, tr) : 0);
	}

	public static void i(String tag, String msg) {
		if (Logging.mLoggingEnabled) {
			Log.i(tag, addTimeMsg(msg));
		}
	}

	public static void resetTime() {
		mLogTime = SystemClock.elapsedRealtime();
	}

	public static int v(String tag, String msg, Throwable tr) {
		return (Logging.mLoggingEnabled ? Log.v(tag, msg, tr) : 0);
	}

	public static void v(String tag, String msg) {
		if (Logging.mLoggingEnabled) {
			Log.v(tag, addTimeMsg(msg));
		}
	}

	public static int w(String tag, String msg, Throwable tr) {
		return (Logging.mLoggingEnabled ? Log.w(tag, msg, tr) : 0);
	}

	public static void w(String tag, String msg) {
		if (Logging.mLoggingEnabled) {
			Log.w(tag, addTimeMsg(msg));
		}
	}
}
