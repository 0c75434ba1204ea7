/*
 * Gathers the reply to a run-configuration request: sid and uid, user info, ad bar title and
 * content, update type, text, version and download address, a system message and a nested FeeInfo.
 * It implements OperationInfo directly instead of extending BasicInfo, so it has no description or
 * success flag of its own. Every field starts null and is stored as given.
 */
package com.iflytek.business.operation.entity;

import com.iflytek.business.operation.interfaces.OperationInfo;

/**
 * 相关运营请求的返回信息类
 * 
 * 
 */
public class RunConfigInfo implements OperationInfo {

	/** 登录成功时返回的SID */
	private String sid;

	/** 登录成功时返回的UID */
	private String uid;

	/** 用户信息 */
	private String userInfo;

	/** 广告条内容 */
	private String adsContent;

	/** 广告条标题 */
	private String adsTitle;

	/** 更新类型 */
	private UpdateType updateType;

	/** 更新信息 */
	private String updateInfo;

	/** 更新新版本号 */
	private String updateVersion;

	/** 系统消息 */
	private String sysMessage;

	/** 付费信息 */
	private FeeInfo feeInfo;

	/** 下载地址 */
	private String downloadUrl;

	public String getAdsContent() {
		return adsContent;
	}

	public String getAdsTitle() {
		return adsTitle;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * Returns the same FeeInfo object that was set, so changes made through it show up in this
	 * result.
	 */
	public FeeInfo getFeeInfo() {
		return feeInfo;
	}

	public String getSid() {
		return sid;
	}

	public String getSysMessage() {
		return sysMessage;
	}

	public String getUid() {
		return uid;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	/**
	 * Stays null until setUpdateType is called.
	 */
	public UpdateType getUpdateType() {
		return updateType;
	}

	public String getUpdateVesion() {
		return updateVersion;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setAdsContent(String adsContent) {
		this.adsContent = adsContent;
	}

	public void setAdsTitle(String adsTitle) {
		this.adsTitle = adsTitle;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setFeeInfo(FeeInfo feeInfo) {
		this.feeInfo = feeInfo;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setSysMessage(String sysMessage) {
		this.sysMessage = sysMessage;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	public void setUpdateType(UpdateType updateType) {
		this.updateType = updateType;
	}

	/**
	 * The value passed as lastVersion is stored in updateVersion, which getUpdateVesion returns.
	 */
	public void setUpdateVesion(String lastVersion) {
		this.updateVersion = lastVersion;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

}
