/*
 * Sends registration uploads to the server on a background thread. updateRegist wraps the encoded
 * body and listener in WorkerArgs and queues them on a worker handler running on a static looper
 * thread. The worker performs the HTTP post, records the translated result code, and replies to
 * this handler. This handler then calls the listener on the thread that created it.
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

public class SyncRegistHandler extends Handler {

    private static final String TAG = "SyncRegistHandler";
    protected Handler mWorkerThreadHandler;

    private static final int EVENT_ARG_UPDATE_LOGIN_REGIST = 1;
    /**
     * Shared by all instances and created on first construction. quit() sets it to null, so a
     * later constructor spawns a new thread.
     */
    private static Looper sLooper = null;

    public SyncRegistHandler() {
        // The class-level lock makes sure that two constructors racing on different threads create
        // only one worker thread.
        synchronized (SyncRegistHandler.class) {
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("AsyncRegistWorker");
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
     * Stops the shared looper, which also ends work queued by other live instances, and clears it.
     * Returns false if no looper exists.
     */
    public boolean quit() {
        if (sLooper == null) {
            return false;
        } else {
            sLooper.quit();
            sLooper = null;
            return true;
        }
    }

    /**
     * Travels to the worker and back as msg.obj. resultcode is filled on the worker thread, and
     * result stays unassigned on this path.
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
                case EVENT_ARG_UPDATE_LOGIN_REGIST:
                    // A blocking network call, which is why it runs on the worker looper rather
                    // than on the caller's thread.
                    String result = HttpManager.post(args.url, args.values);
                    args.resultcode = ProtocolHelper.transErrorCode(result);
                    if (args.resultcode == 0) {
                        LogUtils.d(TAG, "");
                    }
                    // The reply goes to args.handler, the outer handler, and carries the same
                    // event number in arg1.
                    Message reply = args.handler.obtainMessage();
                    reply.obj = args;
                    reply.arg1 = msg.arg1;
                    reply.sendToTarget();
                    break;

            }
        }
    }

    /**
     * Queues the request and returns true immediately; the outcome arrives later through the
     * listener.
     */
    public boolean updateRegist(HashMap<String, String> registMap,
            final SyncRegistTask.UpdateRegistToServiceCompleteListener listener) {
        LogUtils.d(TAG, "updateRegist()");

        Message msg = mWorkerThreadHandler.obtainMessage();
        msg.arg1 = EVENT_ARG_UPDATE_LOGIN_REGIST;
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
     * Delivers the outcome on the constructing thread's looper, and only when a listener was
     * supplied.
     */
    public void handleMessage(Message msg) {
        WorkerArgs args = (WorkerArgs) msg.obj;
        int event = msg.arg1;
        switch (event) {
            case EVENT_ARG_UPDATE_LOGIN_REGIST:
                LogUtils.d(TAG, "handleMessage(), EVENT_ARG_GETALLUSERINFO");
                if (args.listener != null) {
                    SyncRegistTask.UpdateRegistToServiceCompleteListener listener = (SyncRegistTask.UpdateRegistToServiceCompleteListener) args.listener;
                    listener.onUpdateRegistToServiceComplete(args.result, args.resultcode);
                }
                break;
        }
    }
}
