package com.iflytek.business.operation.impl;

import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.business.operation.interfaces.OperationManager;
import com.iflytek.business.operation.listener.OnOperationResultListener;
import com.iflytek.http.interfaces.HttpContext;

/**
 * 运营服务访问：保存请求所需的上下文
 */
public class OperationManagerImpl implements OperationManager {
	private OnOperationResultListener mResultListener;
	private HttpContext mHttpContext;
	private AppConfig mAppConfig;
	private String mSessionId;

	public OperationManagerImpl(OnOperationResultListener resultListener, HttpContext httpContext,
			AppConfig appConfig, String sessionId) {
		mResultListener = resultListener;
		mHttpContext = httpContext;
		mAppConfig = appConfig;
		mSessionId = sessionId;
	}
}
