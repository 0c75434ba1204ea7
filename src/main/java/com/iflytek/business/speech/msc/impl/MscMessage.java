/*
 * Queued speech-recognition message with a type tag, a data payload, extra data and its owning
 * recognizer.
 */
package com.iflytek.business.speech.msc.impl;

/*
 * 语音识别队列消息对象
 */
final class MscMessage {
    // 数据
    public Object data = null;
    // 类型
    public MscMessageType type;
    // 附加数据
    public Object extra = null;

    MscMessage(MscRecognizer recognizer) {
        this.recognizer = recognizer;
    }

    private MscRecognizer recognizer;
}
