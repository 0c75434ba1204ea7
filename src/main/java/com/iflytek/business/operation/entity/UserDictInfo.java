/*
 * Result of a user dictionary request; adds the dictionary download address to the inherited
 * description and success flag.
 */
package com.iflytek.business.operation.entity;

/**
 * 用户词库返回信息
 * 
 * 
 */
public class UserDictInfo extends BasicInfo {

	/** 下载地址 */
	protected String mDictUrl;

	public String getDictUrl() {
		return mDictUrl;
	}

	public void setDictUrl(String dictUrl) {
		this.mDictUrl = dictUrl;
	}
}
