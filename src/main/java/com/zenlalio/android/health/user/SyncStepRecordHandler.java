/*
 * Uploads step records on a background thread. updateStepRecord queues WorkerArgs holding the
 * encoded body and listener on a worker handler bound to a static looper. The worker posts the
 * body, stores the translated result code, and replies to this handler, which notifies the
 * listener on its constructing thread. Unlike the other handlers, quit here only clears queued
 * work and leaves the thread running.
 */
package com.zenlalio.android.health.user;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zenlalio.android.health.network.HttpManager;
import com.zenlalio.android.health.network.ProtocolHelper;
import com.zenlalio.android.health.util.LogUtils;

import java.util.HashMap;

public class SyncStepRecordHandler extends Handler {

    private static final String TAG = "SyncStepRecordHandler";
    protected Handler mWorkerThreadHandler;

    private static final int EVENT_ARG_UPDATE_STEP_RECORD = 1;
    /**
     * Created once by the first constructor and never cleared in this class, so every instance
     * reuses the same thread.
     */
    private static Looper sLooper = null;

    public SyncStepRecordHandler() {
        // Uses the SyncRegistHandler class monitor, so looper creation is serialized with the
        // handlers that lock it.
        synchronized (SyncRegistHandler.class) {
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("StepRecord");
                thread.start();
                sLooper = thread.getLooper();
            }
        }
        mWorkerThreadHandler = createHandler(sLooper);
    }

    protected Handler createHandler(Looper looper) {
        return new WorkerHandler(looper);
    }

    /**
     * Returns true without stopping the thread or touching sLooper. Replies already sent to this
     * outer handler are not removed, so a listener may still fire after quit. Returns false only
     * when no looper was ever created.
     */
    public boolean quit() {
        if (sLooper == null) {
            return false;
        } else {
            // the worker looper is shared by every task: only this handler's work is dropped
            mWorkerThreadHandler.removeCallbacksAndMessages(null);
            return true;
        }
    }

    /**
     * Request and outcome holder passed through both queues. result is not assigned on this path,
     * so listeners receive null for it.
     */
    protected static final class WorkerArgs {
        public Handler handler;
        public String url;
        public HashMap<String, String> values;
        public Object result;
        public Object listener;
        public int resultcode;
        public Object extendvalue;
    }

    protected class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            WorkerArgs args = (WorkerArgs) msg.obj;

            int event = msg.arg1;
            switch (event) {
                case EVENT_ARG_UPDATE_STEP_RECORD:
                    LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_UPDATE_STEP_RECORD");
                    // The blocking post runs here on the worker thread; transErrorCode turns its
                    // response string into the code the listener receives.
                    String result = HttpManager.post(args.url, args.values);
                    args.resultcode = ProtocolHelper.transErrorCode(result);
                    if (args.resultcode == 0) {
                        LogUtils.d(TAG, "");
                    }
                    // Sends the same WorkerArgs back with the original event number, so the outer
                    // switch matches.
                    Message reply = args.handler.obtainMessage();
                    reply.obj = args;
                    reply.arg1 = msg.arg1;
                    reply.sendToTarget();
                    break;

            }
        }
    }

    /**
     * Fixed URL, body sent as given. Always returns true because it only queues the request.
     */
    public boolean updateStepRecord(HashMap<String, String> registMap,
            final SyncStepRecordTask.UpdateStepRecordToServiceCompleteListener listener) {
        LogUtils.d(TAG, "updateStepRecord()");

        Message msg = mWorkerThreadHandler.obtainMessage();
        msg.arg1 = EVENT_ARG_UPDATE_STEP_RECORD;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.url = "http://health.example/HealthManager/data.do";
        args.listener = listener;
        args.values = registMap;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
        return true;
    }

    /**
     * Runs on the thread that constructed this handler, and calls the listener only when one was
     * supplied.
     */
    public void handleMessage(Message msg) {
        WorkerArgs args = (WorkerArgs) msg.obj;
        int event = msg.arg1;
        switch (event) {
            case EVENT_ARG_UPDATE_STEP_RECORD:
                LogUtils.d(TAG, "handleMessage(), EVENT_ARG_GETALLUSERINFO");
                if (args.listener != null) {
                    SyncStepRecordTask.UpdateStepRecordToServiceCompleteListener listener = (SyncStepRecordTask.UpdateStepRecordToServiceCompleteListener) args.listener;
                    listener.onUpdateStepRecordToServiceComplete(args.result, args.resultcode);
                }
                break;
        }
    }
}
