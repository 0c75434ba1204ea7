/*
 * Provides the OperationManager implementation, constructed from a result listener, an HTTP
 * context, an AppConfig and a session ID.
 */
package com.iflytek.business.operation.impl;

import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.business.operation.interfaces.OperationManager;
import com.iflytek.business.operation.listener.OnOperationResultListener;
import com.iflytek.http.interfaces.HttpContext;

/**
 * 运营服务访问（OperationManager 尚无方法）
 */
public class OperationManagerImpl implements OperationManager {

	public OperationManagerImpl(OnOperationResultListener resultListener, HttpContext httpContext,
			AppConfig appConfig, String sessionId) {
	}
}
