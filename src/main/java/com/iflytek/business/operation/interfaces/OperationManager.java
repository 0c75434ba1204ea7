package com.iflytek.business.operation.interfaces;

/**
 * 运营服务访问接口
 * @see com.iflytek.business.operation.factory.OperationManagerFactory
 */
public interface OperationManager {
}
