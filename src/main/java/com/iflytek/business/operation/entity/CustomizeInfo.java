/*
 * Carries a customization result: on top of the inherited description and success flag, it holds a
 * check time, an announcement title and link, a logo address, a link label, a name and a summary.
 * All of these are plain strings that start null and are stored and returned exactly as given,
 * with no parsing or checking, so the time stays text in whatever form the caller supplied.
 */
package com.iflytek.business.operation.entity;

/**
 * 定制信息
 * 
 * 
 */
public class CustomizeInfo extends BasicInfo {

	/** 检查更新时间 */
	private String time;

	/** 公告标题 */
	private String title;

	/** 公告链接地址 */
	private String linkUrl;

	/** Logo地址 */
	private String logoUrl;

	/** 标签 */
	private String linkText;

	/** 名称 */
	private String name;

	/** 描述 */
	private String summary;

	public String getLinkText() {
		return linkText;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public String getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}

	public void setLinkText(String linkText) {
		this.linkText = linkText;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
