/*
 * Recommendation result made of a check-time string plus recommendation items added one at a time.
 */
package com.iflytek.business.operation.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐运营信息
 * 
 * 
 */
public class RecommendInfo extends BasicInfo {
	/** 检查更新时间 */
	private String time;

	/** 推荐信息集 */
	private ArrayList recommendItems;

	/**
	 * 增加推荐项
	 */
	public void addRecommendItem(RecommendItem recommendItem) {
		// Null items are skipped and the list is created lazily, so getRecommendItems returns null
		// when nothing was added.
		if (recommendItem != null) {
			if (recommendItems == null) {
				recommendItems = new ArrayList();
			}
			recommendItems.add(recommendItem);
		}
	}

	public List getRecommendItems() {
		return recommendItems;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
