package com.iflytek.business.operation.interfaces;

/**
 * 运营请求返回信息的标记接口
 */
public interface OperationInfo {
}
