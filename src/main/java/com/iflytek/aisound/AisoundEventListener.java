package com.iflytek.aisound;

/**
 * Aisound 回调接口
 *
 */
public interface AisoundEventListener {
    /**
     * 输出数据回调
     *
     * @param requestId 本次请求ID
     * @param buffer    合成的数据
     */
    void onOutPutCallBack(int requestId, byte[] buffer);

    /**
     * 资源读取回调
     *
     * @param requestId 本次请求ID
     * @param dataSize  读取的数据
     */
    void onReadResCallBack(int requestId, int dataSize);

    /**
     * 状态回调
     *
     * @param requestId 本次请求ID
     */
    void onWatchCallBack(int requestId);
}
