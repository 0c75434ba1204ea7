/*
 * Runs the step-medal POST on a background looper and hands the response back on the thread that
 * created this handler. GetStepMedalFromService packs the form values, target URL, listener and
 * this handler into a WorkerArgs and posts it to WorkerHandler. WorkerHandler performs the
 * blocking HttpManager.post, stores the result in that same WorkerArgs and sends it back here.
 * This handler's handleMessage then calls the listener. The looper is static: the first instance
 * starts it and every later instance shares it.
 */
package com.zenlalio.android.health.user;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zenlalio.android.health.network.HttpManager;
import com.zenlalio.android.health.util.LogUtils;

import java.util.HashMap;

public class GetStepMedalHandler extends Handler {

	private static final String TAG = "GetStepMedalHandler";
	private static final int EVENT_ARG_GET_STEP_MEDAL = 1;
	private static Looper sLooper = null;
	protected Handler mWorkerThreadHandler;

	// Constructor.
	public GetStepMedalHandler() {
		// A class lock guards creation of the shared worker thread, so two constructors running at
		// once cannot start two threads.
		synchronized (SyncUserHandler.class) {
			if (sLooper == null) {
				HandlerThread thread = new HandlerThread("GetStepMedalWorker");
				thread.start();
				sLooper = thread.getLooper();
			}
		}

		mWorkerThreadHandler = createHandler(sLooper);
	}

	/**
	 * Overridable, so a subclass can supply its own worker handler on the shared looper.
	 */
	protected Handler createHandler(Looper looper) {
		return new WorkerHandler(looper);
	}

	// Public method.
	public boolean quit() {
		// Stops the looper that every instance shares and clears it, so the next constructed
		// handler starts a fresh thread; returns false when no looper was running.
		boolean result = false;
		if (null != sLooper) {
			sLooper.quit();
			sLooper = null;
			result = true;
		}
		return result;
	}

	public boolean GetStepMedalFromService(HashMap<String, String> data, GetStepMedalTask.UpdateGetStepMedalFromServiceCompleteListener postCompleteListener) {
		LogUtils.d(TAG,"GetStepMedalFromService()");
		Message msg = mWorkerThreadHandler.obtainMessage();
		int event = EVENT_ARG_GET_STEP_MEDAL;
		msg.arg1 = event;
		WorkerArgs args = new WorkerArgs();
		args.handler = this;

		args.url = "http://health.example/HealthManager/data.do";
		args.listener = postCompleteListener;
		args.values = data;
		msg.obj = args;
		mWorkerThreadHandler.sendMessage(msg);
		return true;
	}

	// Inherited methods.
	public void handleMessage(Message msg) {
		// Runs on the creating thread with the WorkerArgs the worker filled in; a null listener
		// simply skips the callback.
		WorkerArgs args = (WorkerArgs) (msg.obj);
		int event = msg.arg1;
		switch (event) {
		case EVENT_ARG_GET_STEP_MEDAL:
			LogUtils.d(TAG,"handleMessage(), EVENT_ARG_GET_STEP_MEDAL");
			if (args.listener != null) {
				final GetStepMedalTask.UpdateGetStepMedalFromServiceCompleteListener listener = (GetStepMedalTask.UpdateGetStepMedalFromServiceCompleteListener) args.listener;
				listener.onUpdateGetStepMedalFromServiceComplete(args.result,args.resultcode);
			}
			break;

		default:
			break;
		}
	}

	// Helpers
	protected class WorkerHandler extends Handler {
		public WorkerHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			WorkerArgs args = (WorkerArgs) msg.obj;
			Message reply = null;
			int event = msg.arg1;
			switch (event) {
			case EVENT_ARG_GET_STEP_MEDAL:
				LogUtils.d(TAG,"WorkerHandler.handleMessage, EVENT_ARG_GET_STEP_MEDAL");
				// The blocking network call runs on the worker thread, and the reply reuses the
				// same WorkerArgs so the listener and result arrive together.
				args.result = HttpManager.post(args.url, args.values);
				reply = args.handler.obtainMessage();
				reply.obj = args;
				reply.arg1 = msg.arg1;
				reply.sendToTarget();
				break;
			default:
				break;
			}
		}
	}

	protected static final class WorkerArgs {
		public HashMap<String, String> values;
		public String url;
		public Object result;
		public int resultcode;
		public Handler handler;
		public Object listener;
		public Object extendvalue;
	}

}
