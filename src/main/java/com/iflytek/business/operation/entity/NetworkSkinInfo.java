/*
 * Collects network skin items together with a total count that is set on its own and not derived
 * from the list size.
 */
package com.iflytek.business.operation.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络皮肤列表
 * 
 * 
 */
public class NetworkSkinInfo extends BasicInfo {

	/** 皮肤总数 */
	private int total;
	/** 皮肤列表项 */
	private List skinInfoList;

	/**
	 * Skips null items and creates the list on the first add, so getSkinInfoList returns null
	 * until an item has been added.
	 */
	public void addSkinInfoList(NetworkSkinInfoItem skinInfoItem) {
		if (skinInfoItem != null) {
			if (skinInfoList == null) {
				skinInfoList = new ArrayList();
			}
			skinInfoList.add(skinInfoItem);
		}
	}

	public List getSkinInfoList() {
		return skinInfoList;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
