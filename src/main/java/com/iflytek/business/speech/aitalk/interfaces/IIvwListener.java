package com.iflytek.business.speech.aitalk.interfaces;

public interface IIvwListener {
	/**
     * 事件回调
     */
    public void onIvwResult();
    
    /**
     * 回调错误参数
     * @param error 错误类型
     */
    public void onIvwError(int error);
}
