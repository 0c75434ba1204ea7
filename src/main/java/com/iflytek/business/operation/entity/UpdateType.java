package com.iflytek.business.operation.entity;

/**
 * 更新类型
 * 
 * 
 */
public enum UpdateType {
	/** 无需更新 */
	NoNeed,

	/** 推荐更新 */
	Recommend,

	/** 强制更新 */
	Force

}
