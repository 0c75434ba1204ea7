package com.iflytek.business.operation.listener;

/**
 * 运营业务调用结果回调
 */
public interface OnOperationResultListener {
}
