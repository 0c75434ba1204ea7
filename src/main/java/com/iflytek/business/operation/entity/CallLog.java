/*
 * Records one service call: creation, start, end and recording timestamps, an id, an error code
 * and details, a result flag and several strings. Timestamps arrive either as Date objects or as
 * "yyyy-MM-dd HH:mm:ss" strings parsed by parseDateTime. The getters return them formatted with
 * that same pattern, so a value read back can be passed to the matching string setter. Durations
 * are derived in seconds from the start/end pairs.
 */
package com.iflytek.business.operation.entity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 通话日志实体类
 * 
 * 
 */
public final class CallLog {

	private Date recordStart;
	private Date recordEnd;
	private Date startTime;
	private Date endTime;
	private Date createTime;
	private String errorCode;
	private String errorDetails;
	private Integer logId;
	private String sid;
	private boolean serviceResult;
	private String ap;
	private String topActivity;

	private SimpleDateFormat dateFormat;

	public CallLog() {
		this(Calendar.getInstance().getTime());
	}

	/**
	 * The given date becomes the creation time, not the start time; start, end and recording
	 * bounds stay null until set, and the no-argument constructor passes the current time.
	 */
	public CallLog(Date startTime) {
		serviceResult = false;
		sid = "";
		logId = new Integer(0);
		ap = "";
		topActivity = "";
		// Default error code, kept until setErrorCode replaces it; the string fields start empty
		// rather than null.
		errorCode = "99999";
		errorDetails = "";
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		this.createTime = startTime;
	}

	/**
	 * Expects the pattern dateFormat writes, date and time split by one space, and makes the month
	 * zero-based for GregorianCalendar. Null or empty input yields null, while a string with no
	 * time part or non-numeric fields throws.
	 */
	private static Date parseDateTime(String dateTime) {
		Date ret = null;
		if (dateTime != null && dateTime.length() > 0) {
			String[] dt = dateTime.split(" ");
			String[] date = dt[0].split("-");
			String[] time = dt[1].split(":");

			Calendar cal = new GregorianCalendar(Integer.parseInt(date[0]),
					Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]),
					Integer.parseInt(time[0]), Integer.parseInt(time[1]),
					Integer.parseInt(time[2]));
			ret = cal.getTime();
		}
		return ret;
	}

	/**
	 * Returns 0 if either end is unset. Otherwise the millisecond difference is cast to int,
	 * divided by 1000 and incremented, so 2500 ms gives 2 + 1 = 3 and equal times give 1.
	 */
	public final int GetCallTime() {
		int ret = 0;
		if (startTime != null && endTime != null) {
			ret = (int) (endTime.getTime() - startTime.getTime()) / 1000 + 1;
		}
		return ret;
	}

	public final String getAp() {
		return ap;
	}

	public final String getCreateTime() {
		String ret = null;
		if (createTime != null)
			ret = dateFormat.format(createTime);
		return ret;
	}

	public final String getEndTime() {
		String ret = null;
		if (endTime != null)
			ret = dateFormat.format(endTime);
		return ret;
	}

	public final String getErrorCode() {
		return errorCode;
	}

	public final String getErrorDetails() {
		return errorDetails;
	}

	public final int getLogID() {
		return logId;
	}

	/**
	 * Same rule as GetCallTime, applied to the recording start and end.
	 */
	public final int getRecordTime() {
		int ret = 0;
		if (recordStart != null && recordEnd != null) {
			ret = (int) (recordEnd.getTime() - recordStart.getTime()) / 1000 + 1;
		}
		return ret;
	}

	public final String getSID() {
		return sid;
	}

	public final String getStartTime() {
		String ret = null;
		if (startTime != null)
			ret = dateFormat.format(startTime);
		return ret;
	}

	public final String getTopActivity() {
		return topActivity;
	}

	public final boolean isServiceResult() {
		return serviceResult;
	}

	public final void setAp(String ap) {
		this.ap = ap;
	}

	public final void setCreateTime(String date) {
		createTime = parseDateTime(date);
	}

	public final void setEndTime(String date) {
		endTime = parseDateTime(date);
	}

	public final void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public final void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public final void setErrorDetails(String errorDetails) {
		this.errorDetails = errorDetails;
	}

	public final void setLogID(int logID) {
		this.logId = logID;
	}

	public final void setRecordEnd(Date recordEnd) {
		this.recordEnd = recordEnd;
	}

	public final void setRecordStart(Date recordStart) {
		this.recordStart = recordStart;
	}

	public final void setSID(String sid) {
		this.sid = sid;
	}

	public final void setServiceResult(boolean serviceResult) {
		this.serviceResult = serviceResult;
	}

	public final void setStartTime(String date) {
		startTime = parseDateTime(date);
	}

	public final void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public final void setTopActivity(String topActivity) {
		this.topActivity = topActivity;
	}

}
