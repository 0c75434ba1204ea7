/*
 * Fetches weather data on a shared background thread and reports it to a listener. queryWeather
 * builds a request address from the city, client version and user id and queues it to
 * WorkerHandler, which does a blocking GET through HttpManager. The worker sets resultcode to 0
 * for a non-empty response and -1 otherwise, then posts the WorkerArgs back to the queuing
 * handler. handleMessage calls the listener on the looper of the thread that created this handler.
 * All instances share one static looper, so requests run one at a time.
 */
package com.zenlalio.android.health.user;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zenlalio.android.health.network.HttpManager;
import com.zenlalio.android.health.util.GzipHelper;
import com.zenlalio.android.health.util.LogUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

public class GetWeatherHandler extends Handler {

	private static final String TAG = "GetWeatherHandler";
	private static final int EVENT_ARG_GET_WEATHER = 1;
	private static Looper sLooper = null;
	protected Handler mWorkerThreadHandler;

	protected static final class WorkerArgs {
		public HashMap<String, String> values;
		public String url;
		public Object result;
		public int  resultcode;
		public Handler handler;
		public Object listener;
		public Object extendvalue;
	}

	protected class WorkerHandler extends Handler {
		public WorkerHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			WorkerArgs args = (WorkerArgs) msg.obj;
			Message reply = null;
			int event = msg.arg1;
			switch (event) {
			case EVENT_ARG_GET_WEATHER:
				LogUtils.d(TAG,"WorkerHandler.handleMessage, EVENT_ARG_GET_WEATHER");
				String result = HttpManager.get2(args.url);
				args.result = result;
				// Null and empty responses both count as failure; for example an empty string
				// gives -1.
				if ((result!=null) && (!result.isEmpty())){
					args.resultcode=0;
				} else {
					args.resultcode=-1;
				}
				// Replying through args.handler moves the result off the worker thread.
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

	public GetWeatherHandler() {
		// Locks on this class so that concurrent constructors create only one worker thread.
		synchronized (GetWeatherHandler.class) {
			if (sLooper == null) {
				HandlerThread thread = new HandlerThread("GetWeatherWorker");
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
	 * Stops the looper for all instances at once; returns false if none was running.
	 */
	public boolean quit() {
		boolean result = false;
		if (null != sLooper) {
			sLooper.quit();
			sLooper = null;
			result = true;
		}
		return result;
	}

	/**
	 * No return value; success or failure is reported through the listener's resultcode. values
	 * stays null because the query travels in the address.
	 */
	public void queryWeather(String city, String clientVer, String uid, GetWeatherTask.WeatherCompleteListener getWeatherCompleteListener) {
	    LogUtils.d(TAG, "Start to get Wather info of realtime!");
        Message msg = mWorkerThreadHandler.obtainMessage();
        int event = EVENT_ARG_GET_WEATHER;
        msg.arg1 = event;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.url = creatWeatherUrl(city, clientVer, uid);

        args.listener = getWeatherCompleteListener;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
	}
	
	/**
	 * Builds the query with a %s slot for the city, fills it with String.format, encodes it
	 * through GzipHelper and URL-encodes that as the p parameter. A null clientVer or uid is
	 * appended as the text null. Returns null if any step throws.
	 */
	private String creatWeatherUrl(String weatherCity, String clientVer, String uid){
	    String strTmp = "";
        String url = null;
	    
	    strTmp += "ClientVer=";
	    strTmp += clientVer;
	    strTmp += "&";
	    strTmp += "Uid=";
	    strTmp += uid;
	    strTmp += "&";
	    strTmp += "IsAll=";
	    strTmp += "0";
	    strTmp += "&";
	    strTmp += "ProcCode=";
	    strTmp += "0001";
	    strTmp += "&";
	    strTmp += "DevDensity=";
	    strTmp += "1.5";
	    strTmp += "&";
	    strTmp += "city=";
	    strTmp += "%s";
	    strTmp += "&";
	    strTmp += "seruptime=";
	    strTmp += "0";
	    strTmp += "&";
	    strTmp += "Lan=";
	    strTmp += "CH";
	    
	    try {
	        LogUtils.d(TAG, "creatWeatherUrl, params = " + strTmp +"; city = " + weatherCity + "; uid = " + uid);
        	// Only the city is substituted; for example city Beijing yields
        	// ...&city=Beijing&seruptime=0&Lan=CH.
        	String queryParam = String.format(strTmp, weatherCity);
	        queryParam = GzipHelper.strEncodeGzip(queryParam);
	        url = "http://health.example/HealthManager/weather.do?p=" + URLEncoder.encode(queryParam);
	        LogUtils.d(TAG,"creatWeatherUrl, Weather url post =" + url);
	    } catch (IOException e) {
	        e.printStackTrace();
            LogUtils.e(TAG, "IOException " + e);
            url = null;
	    } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "Exception" + e);
            url = null;
        }
	    
	    return url;
	}

	public void handleMessage(Message msg) {
		WorkerArgs args = (WorkerArgs) (msg.obj);
		int event = msg.arg1;
		switch (event) {
		case EVENT_ARG_GET_WEATHER:
			if (args.listener != null) {
				final GetWeatherTask.WeatherCompleteListener listener = (GetWeatherTask.WeatherCompleteListener) args.listener;
				// extendvalue is never set in this class, so the listener's second argument is
				// null.
				listener.onWeatherComplete(args.resultcode, (String)args.extendvalue, args.result);
			}
			break;
		default:
			break;
		}
	}
}
