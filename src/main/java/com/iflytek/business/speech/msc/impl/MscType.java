/*
 * Enumerates kinds of MSC operation, from unknown through SMS and contacts.
 */
package com.iflytek.business.speech.msc.impl;

/**
 * MSC操作类型
 */
public enum MscType
{
    /**
     * 未知
     */
    unknown,
    
    /**
     * 短信
     */
    sms,
    
    /**
     * 联系人
     */
    contact,
    url,
    keyword,
    other
}
