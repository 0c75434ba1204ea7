/*
 * Holds about-screen data on top of the inherited BasicInfo fields: an update-check time, a notice
 * title and its link URL, all plain strings that the accessors store and return unchanged.
 */
package com.iflytek.business.operation.entity;

/**
 * 关于信息
 * 
 * 
 */
public class AboutInfo extends BasicInfo {

	/** 检查更新时间 */
	private String time;

	/** 公告标题 */
	private String title;

	/** 公告链接地址 */
	private String linkUrl;

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
