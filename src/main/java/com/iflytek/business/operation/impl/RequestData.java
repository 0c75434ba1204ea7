/*
 * Package-private holder that pairs an outgoing HttpSimpleRequest with its body bytes and
 * remembers the OperationManagerImpl that created it.
 */
package com.iflytek.business.operation.impl;

import com.iflytek.http.interfaces.HttpSimpleRequest;

/**
 * 请求消息
 * 
 * 
 */
final class RequestData {
	// ----------------------------------------------------------------
	// ----------------------------------------------------------------
	// private属性
	private OperationManagerImpl owner;
	
	// ----------------------------------------------------------------
	// ----------------------------------------------------------------
	// 包内属性
	
	HttpSimpleRequest request;
	
	/**
	 * The fields have package access, so other classes in this package read and set them directly,
	 * without accessors.
	 */
	byte[] body;

	// ----------------------------------------------------------------
	// ----------------------------------------------------------------
	// 构造
	RequestData(OperationManagerImpl owner) {
		this.owner = owner;
	}
	
}
