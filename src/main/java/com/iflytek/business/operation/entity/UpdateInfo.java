/*
 * Update-check result holding the update type, update text, newest version string and download
 * address, each stored as given. It implements OperationInfo directly instead of extending
 * BasicInfo, so it has no success flag or description. Its fields match the update fields of
 * RunConfigInfo, with the version accessors named getUpdateVersion and setUpdateVersion.
 */
package com.iflytek.business.operation.entity;

import com.iflytek.business.operation.interfaces.OperationInfo;

/**
 * 更新运营信息
 * 
 * 
 */
public class UpdateInfo implements OperationInfo {

	/** 更新类型 */
	private UpdateType updateType;

	/** 更新信息 */
	private String updateInfo;

	/** 最新版本号 */
	private String updateVersion;

	/** 下载地址 */
	private String downloadUrl;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getUpdateInfo() {
		return updateInfo;
	}

	public UpdateType getUpdateType() {
		return updateType;
	}

	public String getUpdateVersion() {
		return updateVersion;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setUpdateInfo(String updateInfo) {
		this.updateInfo = updateInfo;
	}

	public void setUpdateType(UpdateType updateType) {
		this.updateType = updateType;
	}

	public void setUpdateVersion(String updateVersion) {
		this.updateVersion = updateVersion;
	}
}
