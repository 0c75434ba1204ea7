/*
 * Wrappers around android.util.Log that write only while a static flag is set. The flag starts
 * false and is changed only through setDebugLogging. Each method returns Log's result when logging
 * is on and 0 otherwise. LoggingTime reads the same flag, so one switch controls both classes.
 */
package com.iflytek.util.log;

import android.util.Log;

public class Logging {
	/**
	 * Protected rather than private so that LoggingTime, in the same package, can read it
	 * directly.
	 */
	protected static boolean mLoggingEnabled = false;

	public static int d(String tag, String msg) {
		return (mLoggingEnabled ? Log.d(tag, msg) : 0);
	}

	public static int d(String tag, String msg, Throwable tr) {
		return (mLoggingEnabled ? Log.d(tag, msg, tr) : 0);
	}

	public static int e(String tag, String msg) {
		return (mLoggingEnabled ? Log.e(tag, msg) : 0);
	}

	public static int e(String tag, String msg, Throwable tr) {
		return (mLoggingEnabled ? Log.e(tag, msg, tr) : 0);
	}

	public static int i(String tag, String msg) {
		return (mLoggingEnabled ? Log.i(tag, msg) : 0);
	}

	public static int i(String tag, String msg, Throwable tr) {
		return (mLoggingEnabled ? Log.i(tag, msg, tr) : 0);
	}

	/**
	 * Takes effect for every later call in both Logging and LoggingTime.
	 */
	public static void setDebugLogging(boolean state) {
		mLoggingEnabled = state;
	}

	public static int v(String tag, String msg) {
		return (mLoggingEnabled ? Log.v(tag, msg) : 0);
	}

	public static int v(String tag, String msg, Throwable tr) {
		return (mLoggingEnabled ? Log.v(tag, msg, tr) : 0);
	}

	public static int w(String tag, String msg) {
		return (mLoggingEnabled ? Log.w(tag, msg) : 0);
	}

	public static int w(String tag, String msg, Throwable tr) {
		return (mLoggingEnabled ? Log.w(tag, msg, tr) : 0);
	}

	public static int w(String tag, Throwable tr) {
		return (mLoggingEnabled ? Log.w(tag, tr) : 0);
	}
}
