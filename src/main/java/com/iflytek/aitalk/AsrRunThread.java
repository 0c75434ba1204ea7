/*
 * Runs one recognition task on a worker thread: it empties Aitalk3's shared result list, takes
 * Aitalk3's shared run lock, starts the native task and then reports through Aitalk3 either an
 * error code or the results.
 */
package com.iflytek.aitalk;

import com.iflytek.util.log.Logging;

import java.util.concurrent.TimeUnit;

class AsrRunThread implements Runnable {

    boolean isAsrRunable = false;
    int nError = 0;

    @SuppressWarnings("deprecation")
    @Override
    public void run() {
        // 清空队列
        while (!Aitalk3.mResult.isEmpty())
            Aitalk3.mResult.remove(0);
        try {
            Logging.i("SPEECH_Aitalk3", "AsrRunThread to start");
            // 使用线程锁以独占，如果无法独占则放弃执行
            isAsrRunable = Aitalk3.asrRunLock.tryLock(2000L,
                    TimeUnit.MILLISECONDS);
            if (!isAsrRunable) {
                Logging.e("SPEECH_Aitalk3", "AsrRunThread tryLock  is unavailable");

                nError = 800011;
                return;
            }

            // 启动引擎
            nError = Aitalk3.JniRunTask();
            if (nError != 0) {
                Logging.i("SPEECH_Aitalk3", "AsrRunThread Start Error! nRet = " + nError);
                // The resource error becomes 800016 and any other nonzero code becomes 800014, so
                // either reaches errorCallback.
                nError = (nError == Aitalk3.MSG_RES_ERROR) ? 800016
                        : 800014;
            }
            Logging.i("SPEECH_Aitalk3", "AsrRunThread run ok ");
        } catch (InterruptedException e) {
            Logging.e("SPEECH_Aitalk3", "AsrRunThread interrupted");
            e.printStackTrace();
            return;
        } finally {
            // The finally block runs on every exit, even after interruption, where nError is still
            // 0 and results are reported.
            if (nError > 0) {
                Aitalk3.errorCallback(nError);
                Logging.i("SPEECH_Aitalk3", "AsrRunThread run nError " + nError);
            } else {
                Aitalk3.resultCallback();
            }
            // The lock is released only when this thread acquired it.
            if (isAsrRunable)
                Aitalk3.asrRunLock.unlock();
            Logging.i("SPEECH_Aitalk3", "AsrRunThread run End!");
        }
    }

}
