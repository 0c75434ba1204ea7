/*
 * Result of a hot-word check: adds a time string, upgrade information and a link address to the
 * inherited description and success flag, each stored as given.
 */
package com.iflytek.business.operation.entity;

/**
 * 热门词信息类
 * 
 * 
 */
public class HotWordInfo extends BasicInfo {

	private String time;
	private String upgradeInfo;
	private String linkUrl;

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getTime() {
		return time;
	}

	public String getUpgradeInfo() {
		return upgradeInfo;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUpgradeInfo(String upgradeInfo) {
		this.upgradeInfo = upgradeInfo;
	}

}
