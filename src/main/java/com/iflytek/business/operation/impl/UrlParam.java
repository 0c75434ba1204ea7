/*
 * Holds one name/value pair together with the URLParams collection it belongs to. The owner is
 * fixed at construction, while name and value are public, non-final fields.
 */
package com.iflytek.business.operation.impl;

/**
 * URL参数 <br>
 * 
 */
final class UrlParam {
	// ----------------------------------------------------------------
	// ----------------------------------------------------------------
	// private属性
	
	private URLParams owner;

	// ----------------------------------------------------------------
	// ----------------------------------------------------------------
	// public属性
	
	public String name;

	
	/**
	 * Not final, so code in this package can reassign it after construction without going through
	 * the owner.
	 */
	public String value;

	// ----------------------------------------------------------------
	// ----------------------------------------------------------------
	// 构造

	/**
	 * 构造
	 */
	public UrlParam(URLParams owner, String name, String value) {
		this.owner = owner;
		this.name = name;
		this.value = value;

	}

}
