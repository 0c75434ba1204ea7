/*
 * Models one usage-monitoring record, keyed by an action string, and converts it to and from a
 * single '|'-separated text line. A record is either an error log (action, begin time, error code,
 * error details) or a success log (action, begin time, end time, record seconds, user seconds,
 * plus optional return focus and return action). errorCode alone decides which form it is. The
 * one-argument constructor stamps the current time as the begin time, and setRecordEndTime later
 * derives the elapsed seconds from it. toString writes the line and loadLog parses it back by
 * counting fields.
 */
package com.iflytek.business.operation.entity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 监控点
 * 
 */
public class UserLog {
	// 应用程序中的监控点
	
	/** 通话内容动作标识 */
	public static final String ACTION_CALL_APP = "call_app";
	/** 短信内容动作标识 */
	public static final String ACTION_SEND_SMS_APP = "smsContact_app";

	// 微件中的监控点
	
	/** 通话内容动作标识 */
	public static final String ACTION_CALL_WIDGET = "call_widget";
	/** 短信内容动作标识 */
	public static final String ACTION_SEND_SMS_WIDGET = "smsContact_widget";

	// 与应用和微件无关的监控点
	
	/** 编写短信内容动作标识 */
	public static final String ACTION_WRITE_SMS = "smsContent";
	/** 电话呼入动作标识 */
	public static final String ACTION_INCOMING_CALL = "ttsIncomingCall";
	/** 短信呼入动作标识 */
	public static final String ACTION_RECEIVE_SMS = "ttsIncomingSms";
	/** 播放新闻动作标识 */
	public static final String ACTION_PLAY_NEWS = "news";
	/** 建立通讯录词典动作标识 */
	public static final String ACTION_BUILD_CONTACT = "build_contact";
	/** 上传通讯录 */
	public static final String ACTION_UPLOAD_CONTACT = "upload_contact";

	/** 从微件点击标识 */
	public static final String ACTION_UNKOWN_WIDGET = "widget";
	/**
	 * 微件或应用的入口
	 * <p>
	 * 应用中的LOGO入口收集日志的action名称是SET中的默认名称。
	 */
	
	public static final int ENTRY_APP_LOGO = 1;
	
	public static final int ENTRY_WIDGET_LOGO = 2;
	
	public static final int ENTRY_WIDGET_MIC = 3;

	
	/**
	 * toString puts this between fields. loadLog wraps it as "[|]" because a bare "|" in a regex
	 * is an empty alternation that would split between every character. A field value that itself
	 * contains '|' shifts every later field when the line is reloaded.
	 */
	public static final char ITEM_SPLIT = '|';
	
	/**
	 * Each instance owns its formatter. SimpleDateFormat is not thread-safe, so one shared
	 * instance would need locking. The pattern gives second precision, so sub-second parts are
	 * dropped from the stored strings.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Set only by the one-argument constructor and setBeginTime. It stays null for logs built by
	 * the other constructors or by loadLog, and setRecordEndTime then reports a user time of "0".
	 */
	private Date beginDate;
	
	private String action;
	
	/**
	 * Stored as a decimal string of seconds. setRecordEndTime runs Integer.parseInt on it, so it
	 * must hold an integer; in logs from the error constructor it is null and parseInt throws
	 * NumberFormatException.
	 */
	private String recordTime;
	
	private String userTime;
	
	private String beginTime;
	
	private String endTime;
	
	/**
	 * A non-null value makes this an error log, both for isErrorLog and for the field layout
	 * chosen in toString.
	 */
	private String errorCode;
	
	private String errorDetails;
	
	/**
	 * toString appends this and returnAction only when both are non-null.
	 */
	private String returnFocus;
	
	private String returnAction;

	/**
	 * 创建一个日志
	 * 
	 * @param action String，日志监控名称。
	 */

	public UserLog(String action) {
		// 记录启动开始时间
		beginDate = new Date();

		this.action = action;

		// 设置开始操作的时间。
		beginTime = dateFormat.format(beginDate);

		// 默认结束日期与开始日期一样
		endTime = beginTime;

		// 录音时长和有效时长初始为0
		recordTime = "0";
		userTime = "0";
	}

	/**
	 * 创建错误日志
	 * 
	 * @param action String，日志监控名称。
	 * @param beginTime String，监控点的开始时间，格式为[YYYY-MM-DD HH:mm:ss]。
	 * @param errorCode String，一级错误号
	 * @param errorDetails String，二级错误号及描述。
	 */

	public UserLog(String action, String beginTime, String errorCode, String errorDetails) {
		// endTime, recordTime and userTime stay null here. toString never reads them as long as
		// errorCode is non-null; a null errorCode would instead print them as "null" in the
		// success layout.
		this.action = action;
		this.beginTime = beginTime;
		this.errorCode = errorCode;
		this.errorDetails = errorDetails;
	}

	/**
	 * 创建成功日志
	 * 
	 * @param action String，日志监控名称。
	 * @param beginTime String，监控点的开始时间，格式为[YYYY-MM-DD HH:mm:ss]。
	 * @param endTime String，监控点的结束时间，格式与beginTime相同。
	 * @param recordTime String，录音时长，单位为秒。
	 * @param userTime String，有效时长，单位为秒。
	 */

	public UserLog(String action, String beginTime, String endTime, String recordTime, String userTime) {
		// errorCode stays null, so this is a success log; beginDate also stays null.
		this.action = action;
		this.beginTime = beginTime;
		this.endTime = endTime;
		this.recordTime = recordTime;
		this.userTime = userTime;
	}

	/**
	 * 加载日志
	 * 
	 * @param log 日志字符串
	 * @return UserLog对象
	 */
	
	public static UserLog loadLog(String log) {
		UserLog userLog = null;
		// String.split drops trailing empty strings, so "a|b||" yields 2 items and the method
		// returns null. A line such as "call_app|t1|t2|5|3" yields 5 items.
		String[] items = log.split("[" + UserLog.ITEM_SPLIT + "]");
		// Four items match the error layout written by toString: action, begin time, error code,
		// error details.
		if (items.length == 4) {
			userLog = new UserLog(items[0], items[1], items[2], items[3]);
		} else if (items.length == 5) {
			userLog = new UserLog(items[0], items[1], items[2], items[3], items[4]);
			// A single-space placeholder rather than null makes a later toString write 7 fields.
			// Being non-empty, these fields also survive split's removal of trailing empty
			// strings.
			userLog.setReturnFocus(" ");
			userLog.setReturnAction(" ");
		} else if (items.length >= 7) {
			userLog = new UserLog(items[0], items[1], items[2], items[3], items[4]);
			userLog.setReturnFocus(items[5]);
			userLog.setReturnAction(items[6]);
		}
		// May be null, so callers must check before use.
		return userLog;
	}

	/**
	 * 是否是错误日志
	 * 
	 * @return true为错误日志
	 */
	
	public boolean isErrorLog() {
		return errorCode != null;
	}

	/**
	 * 设置日志的操作名称。
	 * 
	 * @param action String，日志监控名称。
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * 设置日志的开始时间。
	 * 
	 * @param beginTime Date，开始时间的时间对象。
	 */
	public void setBeginTime(Date beginTime) {
		// Keeps the Date used for duration maths and the formatted string in step.
		this.beginDate = beginTime;
		this.beginTime = dateFormat.format(beginTime);
	}

	/**
	 * 设置日志错误码（一级错误号）。
	 * 
	 * @param errorCode String，一级错误号或错误码。
	 */
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
		// The " " default keeps toString from writing "null" as the details field. Calling this on
		// a success log turns it into an error log.
		if(this.errorDetails==null){			
			this.errorDetails = " ";
		}
	}

	/**
	 * 日志的错误详细描述。
	 * 
	 * @param errorDetails String，二级错误号及错误详细描述。
	 */
	
	public void setErrorDetails(String errorDetails) {
		this.errorDetails = errorDetails;
	}

	/**
	 * 设置日志的结束时间
	 * 
	 * @param endTime Date，日志结束时间的时间对象。
	 */ 
	public void setRecordEndTime(Date endTime) {
		// 计算有效时长
		if (beginDate != null) {
			// Example: a begin of 10:00:00.000 and an end of 10:00:02.600 give 2600 ms / 1000 =
			// 2.6, and Math.round gives "3". An end earlier than the begin gives a negative
			// number.
			userTime = Integer.toString(Math.round((float)(endTime.getTime() - beginDate.getTime()) / 1000));
		} else {
			userTime = Integer.toString(0);
		}

		// 默认录音时长和有效时长是一样的
		if (Integer.parseInt(recordTime) == 0) {
			recordTime = userTime;
		}

		// 设置结束时间的字符串
		this.endTime = dateFormat.format(endTime);
	}

	/**
	 * 设置日志的的录音时长。
	 * 
	 * @param recordTime int，录音时长。
	 */
	public void setRecordTime(int recordTime) {
		this.recordTime = Integer.toString(recordTime);
	}

	/**
	 * 设置动作
	 * 
	 * @param action String 返回动作
	 */
	public void setReturnAction(String action) {
		this.returnAction = action;
	}

	/**
	 * 返回后的焦点
	 * 
	 * @param focus String 返回后焦点
	 */
	public void setReturnFocus(String focus) {
		this.returnFocus = focus;

	}

	/**
	 * 设置日志的有效时长。
	 * 
	 * @param userTime int，有效时长。
	 */
	public void setUserTime(int userTime) {
		this.userTime = Integer.toString(userTime) ;
	}
	
	/**
	 * 输出日志
	 */
	@Override
	public String toString(){
		StringBuilder out = new StringBuilder();
		out.append(action);
		out.append(ITEM_SPLIT);
		out.append(beginTime);
		out.append(ITEM_SPLIT);
		// Four fields for an error log, otherwise five, or seven when both return fields are set;
		// these counts are what loadLog branches on.
		if(errorCode!=null){
			out.append(errorCode);			
			out.append(ITEM_SPLIT);
			out.append(errorDetails);
		}else{
			out.append(endTime);
			out.append(ITEM_SPLIT);			
			out.append(recordTime);
			out.append(ITEM_SPLIT);
			out.append(userTime);
			// If only one of the pair is set, both are left out and the line stays at five fields.
			if(returnFocus!=null&&returnAction!=null){
				out.append(ITEM_SPLIT);
				out.append(returnFocus);
				out.append(ITEM_SPLIT);
				out.append(returnAction);
			}
		}
		return out.toString();
	}
}
