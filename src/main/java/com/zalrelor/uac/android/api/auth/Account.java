package com.zalrelor.uac.android.api.auth;

/**
 * The default account of the system: user name and openId
 */
public class Account {
	private String account = null;
	private String openId = null;

	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getOpenId() {
		return openId;
	}
	public void setOpenId(String openId) {
		this.openId = openId;
	}
}
