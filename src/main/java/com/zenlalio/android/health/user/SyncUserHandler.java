/*
 * Runs the base-user upload on a background thread and reports the result on the thread that built
 * the handler. updateBaseUser packs the form values, target URL, listener and this handler into a
 * WorkerArgs and queues it on the worker. The worker posts it over HTTP, converts the response to
 * an error code and sends the same WorkerArgs back to this handler, whose handleMessage calls the
 * listener. All instances share one worker looper, started lazily by the first constructor and
 * stopped by quit.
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

public class SyncUserHandler extends Handler{
	
	private static final String TAG ="SyncUserHandler";
	private static final int EVENT_ARG_UPDATE_BASE_USER =1;
	/**
	 * Looper of the single worker thread shared by all instances; null before the first
	 * construction and after quit.
	 */
	private static Looper sLooper =null;
    protected Handler mWorkerThreadHandler;
	
	public SyncUserHandler(){
		synchronized (SyncUserHandler.class){
			if(sLooper==null){
				HandlerThread thread = new HandlerThread("AsyncRegistWorker");
				thread.start();
				sLooper=thread.getLooper();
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
            WorkerArgs args =(WorkerArgs)msg.obj;
			// The HTTP call runs here on the worker thread, so queued requests are handled one at
			// a time in queue order.
			switch(msg.arg1){
			case EVENT_ARG_UPDATE_BASE_USER: {
				 String xmlstr = HttpManager.post(args.url, args.values);	
				 args.resultcode = ProtocolHelper.transErrorCode(xmlstr);
				 if(args.resultcode == 0 ){
					 
					 LogUtils.d(TAG, "");
				 }
				 
				 // The reply goes to args.handler, the SyncUserHandler that queued the request, so
				 // the listener runs on the thread whose looper that instance was created on;
				 // args.result is not set on this path and stays null.
				 Message m = args.handler.obtainMessage();
				 m.obj =args;
				 m.arg1 = msg.arg1;
				 m.sendToTarget();
				break;
			}
			default:{
				break;
			}
		    };
        }
    }
    
	/**
	 * Stops the worker thread for every instance and clears sLooper so the next constructor starts
	 * a new one; returns false if it was already stopped.
	 */
	public boolean quit(){
	if ( sLooper == null ){
		return false;
	}
	sLooper.quit();
	sLooper = null;		
	return true;
	}

	
    public boolean updateBaseUser(HashMap<String,String> registMap,
                                     SyncUserTask.UpdateBaseUserToServiceCompleteListener listener ) 
	{
           
         LogUtils.d(TAG,"updateBaseUser()");
         Message msg = mWorkerThreadHandler.obtainMessage();
         msg.arg1=EVENT_ARG_UPDATE_BASE_USER;
         WorkerArgs args = new WorkerArgs();
         args.handler =this;
         args.url = "https://health-server.example/HealthManager/data.do";
         args.listener= listener;
         args.values= registMap;
         msg.obj=args;
         mWorkerThreadHandler.sendMessage(msg);
         return true;
	}

       @Override
       public void handleMessage(Message msg) {
           WorkerArgs args = (WorkerArgs) msg.obj;
           int event = msg.arg1;
           switch (event) {
               case EVENT_ARG_UPDATE_BASE_USER:
                    LogUtils.d(TAG,"handleMessage(), EVENT_ARG_GETALLUSERINFO");
                    if (args.listener != null){
                        SyncUserTask.UpdateBaseUserToServiceCompleteListener listener = (SyncUserTask.UpdateBaseUserToServiceCompleteListener) args.listener;
                             listener.onUpdateBaseUserToServiceComplete(args.result,args.resultcode);
                     }
	            break;
	         default:
	            break;
         }
     }
       
       	protected static final class WorkerArgs {
                 public Object listener;
                 public Handler handler;
                 public String url;
                 public HashMap<String, String> values; 
                 public Object result;
                 public int resultcode;
                 public Object extendvalue; 
    	}		
	
	
}
