/*
 * Builds OperationManager instances by handing the result listener, HTTP context, app config and
 * session id straight to the OperationManagerImpl constructor.
 */
package com.iflytek.business.operation.factory;

import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.business.operation.impl.OperationManagerImpl;
import com.iflytek.business.operation.interfaces.OperationManager;
import com.iflytek.business.operation.listener.OnOperationResultListener;
import com.iflytek.http.interfaces.HttpContext;

/**
 * 服务管理工厂。
 * <p>
 * 根据服务器地址管理类。
 */

public final class OperationManagerFactory {

	/**
	 * 创建一个服务访问
	 * 
	 * @param resultListener
	 *            OnOperationResultListener 业务调用结果回调。
	 * @param httpContext
	 *            HttpContext 获取服务器地址信息的上下文。
	 * @return 服务管理类对象的引用。
	 */
	
	public static OperationManager newInstance(
		OnOperationResultListener resultListener,
		HttpContext httpContext, AppConfig appConfig, String sessionID) {
		// Each call builds a new manager; nothing is cached or shared between calls.
		return new OperationManagerImpl(resultListener, 
				httpContext, appConfig, sessionID);

	}
}
