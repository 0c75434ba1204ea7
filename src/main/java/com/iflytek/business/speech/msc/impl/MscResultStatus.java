package com.iflytek.business.speech.msc.impl;

/**
 * MSC数据转换结果的状态
 */
public enum MscResultStatus
{
    /**
     * 错误
     */
    error,
    
    /**
     * 没有结果
     */
    noResult,
    
    /**
     * 有结果
     */
    hasResult,
    
    /**
     * 结果结束
     */
    resultOver
}
