/*
 * Runs an HTTP POST on one background looper thread and hands the result back on the thread that
 * created the handler. updateStepRecord packs the URL, form values, listener and this handler into
 * a WorkerArgs and queues it on the worker handler. WorkerHandler posts, records a result code,
 * and sends the same WorkerArgs back to this handler. This handler's handleMessage then calls the
 * listener. The worker looper is static, created lazily and shared by every instance.
 */
package com.zenlalio.android.health.record;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zenlalio.android.health.network.HttpManager;
import com.zenlalio.android.health.util.LogUtils;

import java.util.HashMap;

public class GetStepRecordHandler extends Handler {

    private static final String TAG = "GetStepRecordHandler";

    private final static int EVENT_ARG_GET_STEP_RECORD = 1;

    /**
     * Null until the first constructor runs, and null again after quit; every instance's worker
     * handler is bound to it.
     */
    private static Looper sLooper = null;

    protected Handler mWorkerThreadHandler;

    public GetStepRecordHandler() {
        // one worker looper shared by all instances
        synchronized (GetStepRecordHandler.class) {
            // The check and the creation happen under the class lock, so constructors racing on
            // different threads start only one worker thread.
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("GetStepRecordWorker");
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
     * Stops the looper that all instances share, not just this one's, and returns false if it is
     * already stopped; the next constructor then starts a fresh worker thread.
     */
    public boolean quit() {
        if (sLooper == null) {
            return false;
        }
        sLooper.quit();
        sLooper = null;
        return true;
    }

    /**
     * One object travels in both directions: the caller fills the request fields and the worker
     * fills result and resultcode before sending it back.
     */
    protected static final class WorkerArgs {

        public Handler handler;

        public String url;

        public Object listener;

        public Object result;

        public HashMap<String, String> values;

        public Object extendvalue;

        public int resultcode;
    }

    protected class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            WorkerArgs args = (WorkerArgs) msg.obj;

            // arg1, not what, carries the event code on both legs, so the reply handling can
            // switch on the same value.
            switch (msg.arg1) {
                case EVENT_ARG_GET_STEP_RECORD:
                    LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_GET_STEP_RECORD");
                    args.result = HttpManager.post(args.url, args.values);
                    // A null response from the post is reported as -1; any non-null object gives
                    // 0.
                    args.resultcode = (args.result == null) ? -1 : 0;
                    // The reply goes to the GetStepRecordHandler that queued the request, so the
                    // listener runs on that handler's thread rather than the worker.
                    Message reply = args.handler.obtainMessage();
                    reply.obj = args;
                    reply.arg1 = msg.arg1;
                    reply.sendToTarget();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only enqueues the request and always returns true; the outcome arrives later through
     * handleMessage.
     */
    public boolean updateStepRecord(HashMap<String, String> registMap,
            GetStepRecordTask.UpdateStepRecordFromServiceCompleteListener listener) {
        LogUtils.d(TAG, "updateStepRecord()");
        Message msg = mWorkerThreadHandler.obtainMessage();
        msg.arg1 = EVENT_ARG_GET_STEP_RECORD;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.url = "https://service.example/HealthManager/data.do";
        args.listener = listener;
        args.values = registMap;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);

        return true;
    }

    @Override
    public void handleMessage(Message msg) {
        WorkerArgs args = (WorkerArgs) msg.obj;

        switch (msg.arg1) {
            case EVENT_ARG_GET_STEP_RECORD:
                LogUtils.d(TAG, "handleMessage(), EVENT_ARG_GET_STEP_RECORD");
                // With no listener the response is simply dropped.
                if (args.listener != null) {
                    ((GetStepRecordTask.UpdateStepRecordFromServiceCompleteListener) args.listener)
                            .onUpdateStepRecordFromServiceComplete(args.result, args.resultcode);
                }
                break;
            default:
                break;
        }
    }
}
