/*
 * Posts a user-info request on a shared background thread and hands the raw server response to a
 * listener on the thread that created the handler. updateUser packs the values, URL, listener and
 * this handler into a WorkerArgs and queues it. The worker posts it, stores the response text as
 * the result and sends the same WorkerArgs back, where handleMessage calls the listener.
 * resultcode is never assigned here, so the listener always gets 0 as the error code.
 */
package com.zenlalio.android.health.user;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zenlalio.android.health.network.HttpManager;
import com.zenlalio.android.health.util.LogUtils;

import java.util.HashMap;

class getUserHandler extends Handler {
    private static final String TAG = "getUserHandler";

    private static final int EVENT_ARG_GET_USER_INFO = 1;

    /**
     * Worker looper shared by all instances, created by the first constructor under a class lock
     * and cleared by quit.
     */
    private static Looper sLooper = null;
    protected Handler mWorkerThreadHandler;

    public getUserHandler() {
        synchronized (getUserHandler.class) {
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("SyncUserWorker");
                thread.start();

                sLooper = thread.getLooper();
            }
        }
        mWorkerThreadHandler = createHandler(sLooper);
    }

    protected Handler createHandler(Looper looper) {
        return new WorkerHandler(looper);
    }

    protected class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            WorkerArgs args = (WorkerArgs) msg.obj;
            switch (msg.arg1) {
                case EVENT_ARG_GET_USER_INFO:
                    LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_GET_USER_INFO");
                    // Runs on the worker thread; queued requests are handled one at a time in
                    // order, and the reply is sent to the getUserHandler that queued it.
                    String xmlstr = HttpManager.post(args.url, args.values);
                    args.result = xmlstr;
                    Message m = args.handler.obtainMessage();
                    m.obj = args;
                    m.arg1 = msg.arg1;
                    m.sendToTarget();
                    break;

                default:

                    break;
            }
            ;
        }
    }

    /**
     * Stops the worker for every instance; the next constructor starts a fresh thread. Returns
     * false if already stopped.
     */
    public boolean quit() {
        if (sLooper == null) {
            return false;
        }

        sLooper.quit();
        sLooper = null;
        return true;
    }

    public boolean updateUser(HashMap<String, String> values,
            GetUserTask.UpdateUserFromServiceCompleteListener listener) {
        LogUtils.d(TAG, "updateRanking()");
        Message msg = mWorkerThreadHandler.obtainMessage();
        msg.arg1 = EVENT_ARG_GET_USER_INFO;
        WorkerArgs args = new WorkerArgs();
        // Replies come back to this handler, so the listener runs on the looper of the thread that
        // constructed it.
        args.handler = this;
        args.url = "https://health-server.example/HealthManager/data.do";
        args.listener = listener;
        args.values = values;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
        return true;
    }

    @Override
    public void handleMessage(Message msg) {
        WorkerArgs args = (WorkerArgs) msg.obj;
        int event = msg.arg1;

        switch (event) {
            case EVENT_ARG_GET_USER_INFO:
                LogUtils.d(TAG, "handleMessage(), EVENT_ARG_GET_USER_INFO");
                if (args.listener != null) {
                    GetUserTask.UpdateUserFromServiceCompleteListener listener = (GetUserTask.UpdateUserFromServiceCompleteListener) args.listener;
                    listener.onUpdateUserFromServiceComplete(args.result, args.resultcode);
                }
                break;

            default:
                break;
        }
    }

    protected final static class WorkerArgs {
        public Handler handler;
        public String url;
        public Object listener;
        public Object result;
        public int resultcode;
        public HashMap<String, String> values;
        public Object extendvalue;
    }
}
