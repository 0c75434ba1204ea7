/*
 * Holds one feedback entry, its rating level and text, together with the sender's phone number,
 * account id, app and Android versions, screen size, phone type, phone id, IP and creation time.
 * Every field is set once in the constructor and read only through getters; there are no setters.
 */
package com.zenlalio.android.health.userreport;

/**
 * 用户反馈 (意见与评分) 及发送它的手机信息
 */
public class UserReportBean {

	private String phoneNum;
	private String coolyunId;
	private String appVersion;
	private String androidVersion;
	private int width;
	private int height;
	private String phoneType;
	private String phoneId;
	private String ip;
	private int level;
	private String content;
	private String createTime;

	/**
	 * Width comes before height. Both are ints, so passing them swapped still compiles and
	 * silently stores them the wrong way round.
	 */
	public UserReportBean(String phoneNum, String coolyunId, String appVersion,
			String androidVersion, int width, int height, String phoneType,
			String phoneId, String ip, int level, String content, String createTime) {
		this.phoneNum = phoneNum;
		this.coolyunId = coolyunId;
		this.appVersion = appVersion;
		this.androidVersion = androidVersion;
		this.width = width;
		this.height = height;
		this.phoneType = phoneType;
		this.phoneId = phoneId;
		this.ip = ip;
		this.level = level;
		this.content = content;
		this.createTime = createTime;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getCoolyunId() {
		return coolyunId;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getAndroidVersion() {
		return androidVersion;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public String getPhoneId() {
		return phoneId;
	}

	public String getIp() {
		return ip;
	}

	public int getLevel() {
		return level;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}
}
