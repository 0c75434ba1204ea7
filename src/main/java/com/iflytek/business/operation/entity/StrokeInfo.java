/*
 * Result that carries the address for downloading stroke data beside the inherited success flag
 * and description.
 */
package com.iflytek.business.operation.entity;

/**
 * 下载笔画Url返回列表
 * 
 * 
 */
public class StrokeInfo extends BasicInfo {
	// 下载笔画Url
	private String linkUrl;

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
