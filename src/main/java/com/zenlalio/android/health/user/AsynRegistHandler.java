/*
 * Runs a registration update off the calling thread and reports the outcome back on it.
 * updateRegist packs the URL, form values and listener into a WorkerArgs and sends it to
 * WorkerHandler on a background looper shared by all instances. WorkerHandler posts the form,
 * stores the converted error code and sends the same WorkerArgs back to this handler. This
 * handler's handleMessage then gives the code to the listener. The first constructor call starts
 * the worker looper, which runs until quit.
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

public class AsynRegistHandler extends Handler{
    
	private static final String TAG = "AsynRegistHandler";
	
	
	private static final int EVENT_ARG_UPDATE_LOGIN_REGIST = 1;
	
	/**
	 * Shared by every instance; the constructor creates it once and quit clears it, after which
	 * the next constructor starts a new worker thread.
	 */
	private static Looper sLooper = null;
	protected Handler mWorkerThreadHandler;

	public AsynRegistHandler(){
		
		// Locking on the class stops two constructors running at once from each starting a thread.
		synchronized (AsynRegistHandler.class) {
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

	public boolean quit() {
        boolean ret = false;
        if (sLooper != null) {
            sLooper.quit();
            sLooper = null;
            ret = true;
        }
        return ret;
    }
	
	/**
	 * Always returns true; the outcome arrives later through listener, called on the thread whose
	 * looper this handler was built on.
	 */
	public boolean updateRegist(HashMap<String, String> userinfoMap,	RegistSyncTask.UpdateRegistToServiceCompleteListener listener) {

		LogUtils.d(TAG, "updateRegist()");

		Message msg = mWorkerThreadHandler.obtainMessage();
		msg.arg1 = EVENT_ARG_UPDATE_LOGIN_REGIST;

        WorkerArgs args = new WorkerArgs();
        // Pointing the reply at this handler is what brings the result back to the caller's
        // thread.
        args.handler = this;
        args.url = "http://health.example/HealthManager/data.do";
        args.listener = listener;
        args.values = userinfoMap;
        msg.obj = args;
		
		mWorkerThreadHandler.sendMessage(msg);
		
		return true;
	}
	
	
	@Override
	public void handleMessage(Message msg) {
		
		WorkerArgs args = (WorkerArgs) msg.obj;
        int event = msg.arg1;

        switch (event) {
        
        case EVENT_ARG_UPDATE_LOGIN_REGIST:
        	{
				LogUtils.d(TAG, "handleMessage(), EVENT_ARG_GETALLUSERINFO");
				if (args.listener != null) {
					 RegistSyncTask.UpdateRegistToServiceCompleteListener listener = (RegistSyncTask.UpdateRegistToServiceCompleteListener) args.listener;
					 // args.result is never assigned in this class, so the listener always
					 // receives null as its first argument.
					 listener.onUpdateRegistToServiceComplete(args.result, args.resultcode);
				}
       
			}
            break;
			
        default:
            break;
        }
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
                {
					LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_UPDATE_LOGIN_REGIST");
					
					String content = HttpManager.post(args.url, args.values);
					// The converted code is stored in the same WorkerArgs object, which then
					// travels back unchanged as the reply's obj.
					args.resultcode = ProtocolHelper.transErrorCode(content);
					
                    Message reply = args.handler.obtainMessage();
                    reply.obj = args;
                    reply.arg1 = msg.arg1;
                    reply.sendToTarget();
                }
                break;
             
            default:
                break;
            }
        }
    }
    
    protected static final class WorkerArgs {
        public Handler handler;
        public int resultcode;
        public Object result;
        public String url;
        public HashMap<String, String> values;
        public Object listener;
        public Object extendvalue;
    }
	
}
