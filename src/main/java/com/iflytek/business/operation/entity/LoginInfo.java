/*
 * Login result that adds the returned sid to the inherited success flag and description.
 */
package com.iflytek.business.operation.entity;

/**
 * 登录成功信息
 * 
 * 
 */
public class LoginInfo extends BasicInfo {
	/** 登录成功，标识登录成功的SID */
	protected String mSid;

	public String getSid() {
		return mSid;
	}

	public void setSid(String sid) {
		this.mSid = sid;
	}
}
