/*
 * Runs recognition work for one MscRecognizer on a single worker thread: MscMessage objects placed
 * on messageQueue are taken one at a time, the matching mAsrEngine method is called, and outcomes
 * are reported to mAsrListener. The thread reads and writes the recognizer's status, mResultDone,
 * mErrDetail and mMessageProcess directly, so those fields are shared with the code that queues
 * messages. A session goes SESSBEGIN, then AUDIOWRITE messages, then AUDIOEND or ABORT. Both
 * endings close the engine session, drain the queue and return to INITED unless an UNINIT is
 * pending. After the loop ends, sessionEnd is called once more.
 */
package com.iflytek.business.speech.msc.impl;

import com.iflytek.thread.BaseThread;
import com.iflytek.util.log.Logging;
import com.iflytek.vad.VadFileLog;

import java.util.concurrent.LinkedBlockingQueue;

/*
 * 处理语音识别消息的线程
 */
final class MscMessageThread extends BaseThread {

    private static final String TAG = "SPEECH_MscRecognizer";

    /**
     * Recognizer whose engine, listener and status fields this thread reads and updates on every
     * message.
     */
    private MscRecognizer recognizer;

    /**
     * 消息队列
     */
    LinkedBlockingQueue messageQueue = new LinkedBlockingQueue();

    /**
     * Only stores the owner; the queue already exists at construction, so messages can be queued
     * before threadProc starts taking them.
     */
    MscMessageThread(MscRecognizer mscRecognizer) {
        recognizer = mscRecognizer;
    }

    /**
     * 获取结果,并分解
     * @return 返回true表示没有错误
     */
    private boolean processResult() {
        // Polls the engine once and maps its status. error returns false; hasResult passes a
        // partial result (last flag false); resultOver passes the final one (true) and sets
        // mResultDone. Any other status returns true with no callback, meaning nothing new yet.
        boolean result = true;
        final MscResultStatus resultStatus = recognizer.mAsrEngine
                .getResultStatus();
        switch (resultStatus) {
        case error:
            result = false;
            break;
        case hasResult:
            // 显示识别结果
            if (recognizer.mAsrListener != null) {
                recognizer.mAsrListener.onResult(
                        recognizer.mAsrEngine.getResult(), false);
            }
            break;
        case resultOver:
            // 显示识别结果
            if (recognizer.mAsrListener != null) {
                recognizer.mAsrListener.onResult(
                        recognizer.mAsrEngine.getResult(), true);
            }
            // Once set, AUDIOWRITE drops further audio and the AUDIOEND wait loop stops polling.
            recognizer.mResultDone = true;
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * 清空消息队列, 保留反初始化消息
     * @return 返回true表示保留了消息
     */
    private boolean clearQueueKeepingUninit() {
        // Drains the whole queue and puts back only UNINIT messages, in their original order. For
        // example, [AUDIOWRITE, UNINIT, AUDIOEND] leaves [UNINIT] and returns true, so pending
        // work of the ended session is discarded while a queued shutdown still runs.
        final LinkedBlockingQueue kept = new LinkedBlockingQueue();
        while (!messageQueue.isEmpty()) {
            final MscMessage msg = (MscMessage) messageQueue.remove();
            if (msg.type == MscMessageType.UNINIT) {
                kept.add(msg);
            }
        }
        messageQueue.addAll(kept);
        return !kept.isEmpty();
    }

    @Override
    protected final void threadProc() {
        this.setPriority(MAX_PRIORITY);
        while (running) {
            MscMessage queueMessage = null;
            // 取出消息
            try {
                // Blocks until a message arrives; an interrupt does not end the thread, the loop
                // just logs and re-checks running.
                queueMessage = (MscMessage) messageQueue.take();
                if (queueMessage == null) {
                    continue;
                }
            } catch (InterruptedException e) {
                Logging.w(TAG,
                        "MessageProcessThread queueMessage.take() error", e);
                continue;
            }
            switch (queueMessage.type) {
            case INIT:
                // INIT is ignored unless the recognizer is UNINIT, so a duplicate INIT does not
                // initialize the engine twice.
                if (recognizer.getStatus() == MscRecognizer.AsrStatus.UNINIT) {
                    recognizer.mAsrEngine.initialize(recognizer.mAppId,
                            recognizer.mInitTimeout);
                    recognizer.setStatus(MscRecognizer.AsrStatus.INITED);
                }
                break;
            case UNINIT: {
                // 与initialize同锁: 反初始化之后排入的消息(如再次初始化)仍由本线程处理
                synchronized (recognizer) {
                    // The thread is stopped and its reference cleared only when nothing else is
                    // queued. If more messages are waiting, the thread keeps running and handles
                    // them after the engine is uninitialized below.
                    if (messageQueue.isEmpty()) {
                        recognizer.mMessageProcess.stop(0);
                        recognizer.mMessageProcess = null;
                    }
                }
                // The engine is uninitialized in both cases, outside the lock.
                recognizer.mAsrEngine.unInitialize();
                break;
            }
            case SESSBEGIN: {
                final String params = (String) queueMessage.data;
                final String grammarId = (String) queueMessage.extra;
                // data carries the session parameter string and extra the grammar id; the
                // recognizer's sample rate is passed along unchanged.
                final boolean result = recognizer.mAsrEngine.sessionBegin(
                        params, grammarId, recognizer.mSampleRate);
                if (result) {
                    // send session begin
                    if (recognizer.mAsrListener != null) {
                        recognizer.mAsrListener.onSessionBegin();
                    }
                } else {
                    // send error
                    recognizer.mErrDetail = "onAsrBegin-sessionBegin failure";
                    if (recognizer.mAsrListener != null) {
                        recognizer.mAsrListener.onError(recognizer.mAsrEngine
                                .getErrorCode());
                    }
                    // 如果失败,则回退到已初始化
                    recognizer.setStatus(MscRecognizer.AsrStatus.INITED);
                }
            }
                break;
            case AUDIOWRITE: {
                // 音频数据
                final byte[] data = (byte[]) queueMessage.data;
                // 音频数据的长度
                final int dataLenght = (Integer) queueMessage.extra;
                // Audio is dropped while no session is active (INITED), after an abort, or once
                // the final result has arrived, so chunks queued late never reach a finished
                // session.
                if (recognizer.mStatus == MscRecognizer.AsrStatus.INITED
                        || recognizer.mStatus == MscRecognizer.AsrStatus.ABORT
                        || recognizer.mResultDone) {
                    continue;
                }
                final boolean rstPutData;
                rstPutData = recognizer.mAsrEngine.putAudioData(data,
                        dataLenght);
                if (rstPutData) {
                    //vad文件上报
                    VadFileLog.writeVadSent(data);
                    // 获取结果
                    final boolean rstHasResult = processResult();
                    // Each accepted chunk is followed by one result poll, so partial results reach
                    // the listener while audio streams in. A poll error is reported and the
                    // recognition aborted.
                    if (!rstHasResult) {
                        recognizer.mErrDetail = "PutData-error == mAsrEngine.hasResult()";
                        if (recognizer.mAsrListener != null) {
                            recognizer.mAsrListener
                                    .onError(recognizer.mAsrEngine
                                            .getErrorCode());
                        }
                        recognizer.abortRecognize();
                        continue;
                    }
                } else {
                    // 发送失败
                    recognizer.mErrDetail = "onSendFailure";
                    recognizer.mAsrListener.onError(recognizer.mAsrEngine
                            .getErrorCode());
                    // A rejected chunk ends the same way: error detail, listener error, then
                    // abortRecognize.
                    recognizer.abortRecognize();
                }
                break;
            }
            case AUDIOEND: {
                // endPutData tells the engine that no more audio follows; on success the loop
                // below polls for the final result.
                if (recognizer.mAsrEngine.endPutData()) {
                    // 发送录音结束,并等待完整结果
                    // 获取结果
                    final long startTime = System.currentTimeMillis();
                    // Polling stops on the final result, on thread stop, on abort, on a result
                    // error, or after 15000 ms. With 200 ms sleeps between polls, that allows
                    // roughly 75 polls when the engine calls return quickly.
                    while (!recognizer.mResultDone && running
                            && recognizer.mStatus != MscRecognizer.AsrStatus.ABORT) {
                        final boolean resultRsp = processResult();
                        if (!resultRsp) {
                            recognizer.mErrDetail = "onAsrEnd-error==mAsrEngine.hasResult()";
                            if (recognizer.mAsrListener != null) {
                                recognizer.mAsrListener
                                        .onError(recognizer.mAsrEngine
                                                .getErrorCode());
                            }
                            break;
                        } else {
                            final long curTime = System.currentTimeMillis();
                            // The timeout is checked only after a successful poll, and it is
                            // reported with the fixed code 800004 instead of an engine error code.
                            final long DEF_SEND_END_TIMEOUT = 15000;
                            if (curTime - startTime > DEF_SEND_END_TIMEOUT) {
                                // 超时
                                recognizer.mErrDetail = "onAsrEnd-GetResult timeout! "
                                        + (DEF_SEND_END_TIMEOUT / 1000)
                                        + "s";
                                Logging
                                        .i(
                                                TAG,
                                                recognizer.mErrDetail);
                                if (recognizer.mAsrListener != null) {
                                    recognizer.mAsrListener
                                            .onError(800004);
                                }
                                break;
                            }
                        }
                        sleep(200);
                    }
                } else {
                    recognizer.mErrDetail = "onAsrEnd-mAsrEngine.endPutData()";
                    // send end failure
                    if (recognizer.mAsrListener != null) {
                        recognizer.mAsrListener.onError(recognizer.mAsrEngine
                                .getErrorCode());
                    }
                }
                // 设置本次会话流量
                if (recognizer.mAsrListener != null) {
                    recognizer.mAsrListener.setLastTrafficFlow(
                            recognizer.mAsrEngine.getUpTrafficFlow(),
                            recognizer.mAsrEngine.getDownTrafficFlow());
                }
                // sessionEnd
                recognizer.mAsrEngine.sessionEnd("\0");
                // A failure while draining is only logged; kept then stays false, so the status is
                // still reset to INITED.
                boolean kept = false;
                try {
                    // 防御性处理
                    kept = clearQueueKeepingUninit();
                } catch (Exception e) {
                    Logging.i(TAG,
                        "clear Exception!");
                }
                Logging.i(TAG,
                        "clear done");
                // 设置为已初始化
                if (!kept) {
                    // When an UNINIT was kept, the status is left unchanged and that message runs
                    // next; otherwise the recognizer can accept a new session.
                    recognizer.setStatus(MscRecognizer.AsrStatus.INITED);
                }
            }
                break;
            case ABORT:// 中断
                // 清空消息队列(保留反初始化消息)
                final boolean uninitKept = clearQueueKeepingUninit();
                // 设置本次会话流量
                if (recognizer.mAsrListener != null) {
                    recognizer.mAsrListener.setLastTrafficFlow(
                            recognizer.mAsrEngine.getUpTrafficFlow(),
                            recognizer.mAsrEngine.getDownTrafficFlow());
                }
                // sessionEnd
                recognizer.mAsrEngine.sessionEnd("user abort\0");
                // 设置为已初始化
                if (!uninitKept) {
                    // Unlike AUDIOEND, ABORT drains the queue before ending the session, so queued
                    // audio of the aborted session never runs. INITED is set only when no UNINIT
                    // is pending.
                    recognizer.setStatus(MscRecognizer.AsrStatus.INITED);
                }
                break;
            case UPLOADCONTACT:
                final String[] contacts = (String[]) queueMessage.data;
                final StringBuilder strBuf = new StringBuilder();
                String contactStr;
                // Every name is followed by a newline, so {"a", "b"} becomes "a\nb\n". A null
                // array is treated as one empty name, giving "\n".
                if (contacts == null) {
                    final String[] contacts2 = { "" };
                    for (String name : contacts2) {
                        strBuf.append(name);
                        strBuf.append('\n');
                    }
                } else {
                    for (String name : contacts) {
                        strBuf.append(name);
                        strBuf.append('\n');
                    }
                }
                contactStr = strBuf.toString();
                // Success reports the engine's contact grammar id with code 0, and failure a null
                // id with the engine error code. Either way the status returns to INITED.
                final boolean rst = recognizer.mAsrEngine
                        .uploadMspContact(contactStr);
                if (rst) {
                    recognizer.mAsrListener.onContactGrammarID(
                            recognizer.mAsrEngine.GetContactGrammarID(),
                            0);
                } else {
                    recognizer.mAsrListener.onContactGrammarID(null,
                            recognizer.mAsrEngine.getErrorCode());
                }
                // 设置为已初始化
                recognizer.setStatus(MscRecognizer.AsrStatus.INITED);
                break;
            case TEXT_SEARCH: {
                final String params = (String) queueMessage.data;
                final String grammarId = (String) queueMessage.extra;
                final byte[] data = recognizer.mAsrEngine.mspSearch(params, grammarId, recognizer.mSampleRate);
                // A null search result means failure and is reported with the engine error code;
                // otherwise the bytes are delivered with code 0.
                if (data == null) {
                    recognizer.mAsrListener.onSearchResult((byte[]) null,
                            recognizer.mAsrEngine.getErrorCode());
                } else {
                    recognizer.mAsrListener.onSearchResult(data,
                            0);
                }
                // 设置为已初始化
                recognizer.setStatus(MscRecognizer.AsrStatus.INITED);
                break;
            }
            default:
                break;
            }
        }
        // 线程结束前结束会话
        recognizer.mAsrEngine.sessionEnd("");
    }
}
