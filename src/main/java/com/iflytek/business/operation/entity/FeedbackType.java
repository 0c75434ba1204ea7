package com.iflytek.business.operation.entity;

/**
 * 反馈类型
 * 
 * 
 */
public enum FeedbackType {
	/** 下单时用户反馈信息 */
	ORDER,

	/** 用户反馈信息：网络状况 */
	NETBUG,

	/** 用户反馈信息：输入法产品功能 */
	PRODUCTBUG,

	/** 用户建议 */
	SUGGESTION,

	/** 用户反馈信息：其他 */
	OTHER

}
