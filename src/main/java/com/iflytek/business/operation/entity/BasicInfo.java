/*
 * Holds the description text and success flag shared by the result types that extend it; callers
 * set both and read them back unchanged.
 */
package com.iflytek.business.operation.entity;

import com.iflytek.business.operation.interfaces.OperationInfo;

/**
 * 相关运营请求的返回信息基类
 * 
 * 
 */
public class BasicInfo implements OperationInfo {
	/** 描述信息 */
	protected String mDesc;

	/** 结果是否成功 */
	protected boolean mSuccessful;

	public String getDesc() {
		return mDesc;
	}

	public boolean isSuccessful() {
		return mSuccessful;
	}

	public void setDesc(String desc) {
		this.mDesc = desc;
	}

	public void setSuccessful(boolean successful) {
		this.mSuccessful = successful;
	}

}
