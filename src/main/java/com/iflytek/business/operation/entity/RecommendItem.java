/*
 * One recommendation entry with title, link address and summary strings; it does not extend
 * BasicInfo, so it carries no success flag or description.
 */
package com.iflytek.business.operation.entity;

/**
 * 推荐项
 * 
 * 
 */
public class RecommendItem {

	private String title;

	private String linkUrl;

	private String summary;

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getSummary() {
		return summary;
	}

	public String getTitle() {
		return title;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
