/*
 * Adds three payment fields to the shared result, a strategy description, a payment type and a
 * strategy address, all kept as raw strings; RunConfigInfo holds one of these as its fee info.
 */
package com.iflytek.business.operation.entity;

/**
 * 付费信息
 * 
 * 
 */
public class FeeInfo extends BasicInfo {
	/** 付费策略描述 */
	protected String mFeeDesc;
	/** 付费类型 */
	protected String mFeeType;
	/** 付费策略地址 */
	protected String mFeeUrl;

	public String getFeeDesc() {
		return mFeeDesc;
	}

	public String getFeeType() {
		return mFeeType;
	}

	public String getFeeUrl() {
		return mFeeUrl;
	}

	public void setFeeDesc(String feeDesc) {
		this.mFeeDesc = feeDesc;
	}

	public void setFeeType(String feeType) {
		this.mFeeType = feeType;
	}

	public void setFeeUrl(String feeUrl) {
		this.mFeeUrl = feeUrl;
	}
}
