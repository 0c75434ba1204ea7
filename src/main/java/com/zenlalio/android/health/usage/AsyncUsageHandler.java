/*
 * Queues registration and usage posts onto one background looper shared by all instances, then
 * returns each outcome to the thread that built the instance. A public call packs the URL, form
 * values, listener and a caller value into WorkerArgs and sends them to WorkerHandler. The worker
 * posts the values, turns the reply into a result code and sends the same WorkerArgs back to this
 * handler, whose handleMessage calls the listener. The event number travels in arg1 both ways, so
 * each event constant must stay paired with its listener type.
 */
package com.zenlalio.android.health.usage;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zenlalio.android.health.network.HttpManager;
import com.zenlalio.android.health.network.ProtocolHelper;
import com.zenlalio.android.health.util.LogUtils;

import java.util.HashMap;

public class AsyncUsageHandler extends Handler{

	private static final String TAG = "AsyncUsageHandler";
	
	private static final int EVENT_ARG_NEW_COOLYUN_USER = 1;
	private static final int EVENT_ARG_USAGE_TIME = 2;
	
	/**
	 * Shared by every instance: the first constructor starts the worker thread, and later ones
	 * reuse it until quit() clears it.
	 */
	private static Looper sLooper = null;
	protected Handler mWorkerThreadHandler;

	/**
	 * Handler's no-argument constructor binds this object to the calling thread's Looper, so
	 * listeners run on that thread, and a thread without a Looper cannot construct it.
	 */
	public AsyncUsageHandler(){
		
		synchronized (AsyncUsageHandler.class) {
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("AsyncUsageWorker");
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
	 * Stops the shared looper for every instance and clears it so the next constructor starts a
	 * new thread; returns false when no looper is held.
	 */
	public boolean quit() {
        boolean ret = false;
        if (sLooper != null) {
            sLooper.quit();
            sLooper = null;
            ret = true;
        }
        return ret;
    }
	
	public interface RegistNewCoolYunUserCompleteListener
	{
		public void onRegistNewCoolYunUserComplete(String content,int resultcode);
	}
	
	/**
	 * Returns true once the request is queued; the outcome comes later through listener, with meid
	 * passed back unchanged as the callback's content.
	 */
	public boolean registNewCoolYunUser(String meid,HashMap<String,String> map,RegistNewCoolYunUserCompleteListener listener)
	{
		LogUtils.d(TAG, "registNewCoolYunUser(), coolyunId = " + meid);
		
		Message msg = mWorkerThreadHandler.obtainMessage();
		msg.arg1 = EVENT_ARG_NEW_COOLYUN_USER;

        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.url = "http://sync.example/HealthData/userregister_save.do";
        args.values = map;
        args.listener = listener;
        args.result = meid;
        msg.obj = args;
		
        mWorkerThreadHandler.sendMessage(msg);
        
        return true;
	}
	
	public interface SendAppUsageTimeCompleteListener
	{
		public void onSendAppUsageTimeComplete(Object record,int resultcode);
	}
	
	/**
	 * record rides in WorkerArgs.result and is handed back untouched, so the listener can tell
	 * which record finished.
	 */
	public boolean sendAppUsageTime(Object record,HashMap<String,String> map,SendAppUsageTimeCompleteListener listener)
	{
		LogUtils.d(TAG, "sendAppUsageTime(), -> " + map);
		
		Message msg = mWorkerThreadHandler.obtainMessage();
		msg.arg1 = EVENT_ARG_USAGE_TIME;

        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.url = "http://sync.example/HealthData/behavior_save.do";
        args.values = map;
        args.listener = listener;
        args.result = record;
        msg.obj = args;
		
        mWorkerThreadHandler.sendMessage(msg);
        
        return true;
	}
	
	/**
	 * A null listener drops the result; the listener is cast by event, so one of the wrong type
	 * would throw ClassCastException.
	 */
	@Override
	public void handleMessage(Message msg) {
		
		WorkerArgs args = (WorkerArgs) msg.obj;
        int event = msg.arg1;

        switch (event) {
        
        case EVENT_ARG_NEW_COOLYUN_USER:
            {
            	if(args.listener != null)
	            {
            		RegistNewCoolYunUserCompleteListener listener = (RegistNewCoolYunUserCompleteListener)args.listener;
            		listener.onRegistNewCoolYunUserComplete((String)args.result, args.resultcode);
	            }
            }
            break;
            
        case EVENT_ARG_USAGE_TIME:
            {
            	if(args.listener != null)
	            {
            		SendAppUsageTimeCompleteListener listener = (SendAppUsageTimeCompleteListener)args.listener;
            		listener.onSendAppUsageTimeComplete(args.result, args.resultcode);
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
            
            case EVENT_ARG_NEW_COOLYUN_USER:
                {
					LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_NEW_COOLYUN_USER");
					String content = HttpManager.post(args.url, args.values);
					// Codes are -1 for a null or empty reply, 0 for 4 or more characters, else
					// transErrorCode's value; for example "ok" goes to transErrorCode while "okay"
					// gives 0.
					if (content == null || content.isEmpty())
					{
						args.resultcode = -1;
					}
					// replies shorter than 4 characters carry an error code
					else if (content.length() < 4)
					{
						LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_NEW_COOLYUN_USER, result = " + content);
						args.resultcode = ProtocolHelper.transErrorCode(content);
					}
					else
					{
						args.resultcode = 0;
					}
                }
                break;
            
            case EVENT_ARG_USAGE_TIME:
                {
					LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_USAGE_TIME");
					String content = HttpManager.post(args.url, args.values);
					if (content == null || content.isEmpty())
					{
						args.resultcode = -1;
					}
					else if (content.length() < 4)
					{
						LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_USAGE_TIME, result = " + content);
						args.resultcode = ProtocolHelper.transErrorCode(content);
					}
					else
					{
						args.resultcode = 0;
					}
                }
                break;
            
            default:
                // Unknown events return before the reply is built, so no listener is called for
                // them.
                return;
            }
            // The same WorkerArgs goes back with what and arg1 copied, so the outer handleMessage
            // switches on the same event.
            Message reply = args.handler.obtainMessage();
            reply.what = msg.what;
            reply.obj = args;
            reply.arg1 = msg.arg1;
            reply.sendToTarget();
        }
    }

	/**
	 * Carries one request to the worker and its outcome back; handler is where the reply is sent
	 * and resultcode is written only by the worker.
	 */
	protected static final class WorkerArgs {
        public Handler handler;
        public int resultcode;
        public String url;
        public HashMap<String,String> values;
        public Object result;
        public Object listener;
    }
}
