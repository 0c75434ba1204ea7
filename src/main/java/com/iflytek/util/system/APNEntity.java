/*
 * Holds one access point record as plain fields with setters and getters. Every value is a String
 * apart from the int id, so ports stay text and no field is validated or parsed here.
 */
package com.iflytek.util.system;

/**
 * 接入点（APN）记录
 * @see ApnManager
 */
public class APNEntity {
	private int id;
	private String name;
	private String apn;
	private String proxy;
	/**
	 * Held as text; getPort returns it unparsed, so an empty or non-numeric value passes through.
	 */
	private String port;
	private String user;
	private String password;
	private String mcc;
	private String mnc;
	/**
	 * MMS proxy and port are kept apart from the data proxy and port above.
	 */
	private String mmsProxy;
	private String mmsPort;

	public int getId() {
		return id;
	}

	public String getProxy() {
		return proxy;
	}

	public String getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getMcc() {
		return mcc;
	}

	public String getMnc() {
		return mnc;
	}

	public String getMmsProxy() {
		return mmsProxy;
	}

	public String getMmsPort() {
		return mmsPort;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public void setMnc(String mnc) {
		this.mnc = mnc;
	}

	public void setMmsProxy(String mmsProxy) {
		this.mmsProxy = mmsProxy;
	}

	public void setMmsPort(String mmsPort) {
		this.mmsPort = mmsPort;
	}
}
