/*
 * Runs picture, air-quality and version network requests, and a wipe of the picture folder, on one
 * shared background thread, then reports each outcome back on the handler's own thread. Each
 * public request method packs its inputs and listener into a WorkerArgs, tags the message with an
 * event constant in arg1 and posts it to the worker. WorkerHandler does the blocking work, stores
 * result and resultcode in that same WorkerArgs, and sends it to args.handler. Its handleMessage
 * then casts the listener to the type implied by the event and calls it. The worker Looper is
 * static, so every instance shares one thread.
 */
package com.zenlalio.android.health.pictures;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zenlalio.android.health.network.HttpManager;
import com.zenlalio.android.health.network.ProtocolHelper;
import com.zenlalio.android.health.util.LogUtils;

import java.io.File;
import java.util.HashMap;

class AsyncPictureHandler extends Handler {
	
	/**
	 * Event codes travel in Message.arg1 in both directions, so the worker switch and the reply
	 * switch must agree on the same distinct values, here 0 upward.
	 */
	private static final int EVENT_ARG_DEL_ALL_PICTURES = 0;
	private static final int EVENT_ARG_GET_PICTURES_INFO = EVENT_ARG_DEL_ALL_PICTURES + 1;
	private static final int EVENT_ARG_GET_PICTURE_FILE = EVENT_ARG_GET_PICTURES_INFO + 1;
	private static final int EVENT_ARG_GET_AIR_QUALITY = EVENT_ARG_GET_PICTURE_FILE + 1;
	private static final int EVENT_ARG_GET_VERSION_INFO = EVENT_ARG_GET_AIR_QUALITY + 1;
	private static final int EVENT_ARG_GET_WEATHER = EVENT_ARG_GET_VERSION_INFO + 1;
	
	private static final String TAG = "AsyncPictureHandler";
	
	/**
	 * Shared by all instances: the first constructor creates it, and quit clears it.
	 */
	private static Looper sLooper = null;
	protected Handler mWorkerThreadHandler;
	
	/**
	 * Carries one request to the worker and its outcome back. Fields change meaning per event: for
	 * a file download, result holds the caller's picture object and values holds the md5, while
	 * for info and air-quality queries result holds the response text.
	 */
	protected static final class WorkerArgs {
		public Handler handler;
		public Object values;
		public Object extendvalue;
		public Object result;
		public Object listener;
		public String url;
		public int resultcode;
	}

	protected class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage (Message msg) {
            WorkerArgs args = (WorkerArgs) msg.obj;

            int event = msg.arg1;
            switch (event) {
            	case EVENT_ARG_DEL_ALL_PICTURES:
            	{
            		// The reply for this event passes only resultcode, which is never set here, so
            		// it stays at the default 0 whatever the deletes do.
            		args.result = 0;
            		
            		File root = new File(PictureManager.PICTURE_FILE_PATH);
            		if (root != null && root.isDirectory()) {
	            		File[] files = root.listFiles();
	            		if (files != null && files.length != 0) {
	            			// Deletes files at the top level and files one folder down; deeper
	            			// files and the folders themselves are left in place.
	            			for (int i = 0; i < files.length; i++) {
	            				if (files[i].isFile()) {
	            					files[i].delete();
	            				}
	            				else {
	            					File[] filesindir = files[i].listFiles();
	            					if (filesindir != null && filesindir.length > 0) {
	            						for (int j = 0; j < filesindir.length; j++) {
	            							if (filesindir[j].isFile()) {
	            								filesindir[j].delete();
	            							}
	            						}
	            					}
	            				}	
	            			}
	            		}
            		}
            	}
            	break;
            	
            	case EVENT_ARG_GET_PICTURES_INFO:
            	{
            		LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_GET_PICTURES_INFO");
            		@SuppressWarnings("unchecked")
					String result = HttpManager.post(args.url, (HashMap<String, String>) args.values);
            		args.result = result;
            		if (result != null && !result.isEmpty()) {
            			// a very short answer is an error code from the server
            			if (result.length() < 4) {
            				LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_GET_PICTURES_INFO, result = " + result);
            				args.resultcode = ProtocolHelper.transErrorCode(result);
            			}
            			else {
            				args.resultcode = 0;
            			}
            		}
            		else {
            			args.resultcode = -1;
            		}
            	}
            	break;
            	
            	case EVENT_ARG_GET_PICTURE_FILE:
            	{
            		LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_GET_PICTURE_FILE");
            		// The download's return code becomes resultcode, while args.result still holds
            		// the picture object passed in, so the listener gets it back unchanged.
            		int code = HttpManager.downLoadImageFile(args.url, (String) args.extendvalue);
            		args.resultcode = code;
            	}
            	break;
            	
            	case EVENT_ARG_GET_AIR_QUALITY:
            	{
            		LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_GET_AIR_QUALITY");
            		String result = HttpManager.get(args.url);
            		args.result = result;
            		// Uses the same length rule as the pictures-info case: short non-empty text is
            		// an error code, and empty means -1.
            		if (result != null && !result.isEmpty()) {
            			if (result.length() < 4) {
            				LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_GET_AIR_QUALITY, result = " + result);
            				args.resultcode = ProtocolHelper.transErrorCode(result);
            			}
            			else {
            				args.resultcode = 0;
            			}
            		}
            		else {
            			args.resultcode = -1;
            		}
            	}
            	break;
            	
            	case EVENT_ARG_GET_VERSION_INFO:
            	{
            		LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_GET_VERSION_INFO");
            		String result = HttpManager.get(args.url);
            		args.result = result;
            		// Uses the same three-way result rule as the other text queries.
            		if (result != null && !result.isEmpty()) {
            			if (result.length() < 4) {
            				LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_GET_AIR_QUALITY, result = " + result);
            				args.resultcode = ProtocolHelper.transErrorCode(result);
            			}
            			else {
            				args.resultcode = 0;
            			}
            		}
            		else {
            			args.resultcode = -1;
            		}
            	}
            	break;
            	
            	default:
            	{
            		// Unknown events return without sending a reply, so their listener is never
            		// called.
            		return;
            	}
            }
                        
            // The reply goes to the requesting AsyncPictureHandler, so listener callbacks run on
            // that handler's Looper thread rather than on the worker.
            final Message remsg = args.handler.obtainMessage();
            remsg.obj = args;
            remsg.arg1 = msg.arg1;
            remsg.sendToTarget();
        }
    }
	
	/**
	 * Subclasses can override this to bind a different worker handler to the shared looper.
	 */
	protected Handler createHandler(Looper looper) {
        return new WorkerHandler(looper);
    }
	
	public AsyncPictureHandler() {
		// The class lock ensures concurrent constructors start at most one HandlerThread.
		synchronized (AsyncPictureHandler.class) {
	        if (sLooper == null) {
	            HandlerThread thread = new HandlerThread("AsyncPictureWorker");
	            thread.start();	
	            sLooper = thread.getLooper();
	        }
	    }
		
		// Each instance gets its own WorkerHandler, but all of them post to the single worker
		// queue, so requests from every instance run one at a time in arrival order.
		mWorkerThreadHandler = createHandler(sLooper);
	}
	
	/**
	 * Stops the worker thread shared by all instances and clears sLooper, so the next constructor
	 * starts a fresh thread. It returns false if nothing was running.
	 */
	public boolean quit() {
		if (sLooper != null) {
	        sLooper.quit();
	        sLooper = null;
	        return true;
	    }
		
		return false;
	}
	
	public void deletePictures(PictureSyncTask.DeleteAllPicturesCompleteListener listener) {
		LogUtils.d(TAG, "deletePictrues()");
		
		Message msg = mWorkerThreadHandler.obtainMessage();
		msg.arg1 = EVENT_ARG_DEL_ALL_PICTURES;
		WorkerArgs args = new WorkerArgs();
		// Pointing args.handler at this instance routes the completion back through handleMessage
		// below.
		args.handler = this;
		args.listener = listener;
		msg.obj = args;
		
		mWorkerThreadHandler.sendMessage(msg);
	}
	
	public void downloadPictureInfo(String url, HashMap<String, String> infoMap, PictureSyncTask.DownloadAllPicturesInfoCompleteListener listener) {
		LogUtils.d(TAG, "downloadPictureInfo()");
		
		Message msg = mWorkerThreadHandler.obtainMessage();
		msg.arg1 = EVENT_ARG_GET_PICTURES_INFO;
		WorkerArgs args = new WorkerArgs();
		args.handler = this;
		args.listener = listener;
		args.url = url;
		args.values = infoMap;
		msg.obj = args;
		
		mWorkerThreadHandler.sendMessage(msg);
	}
	
	public void downloadPictureFile(String url, String filepath, Object picture, String md5, PictureSyncTask.DownloadPictureFileCompleteListener listener) {
		LogUtils.d(TAG, "downloadPictureFile()");
		
		Message msg = mWorkerThreadHandler.obtainMessage();
		msg.arg1 = EVENT_ARG_GET_PICTURE_FILE;
		WorkerArgs args = new WorkerArgs();
		args.handler = this;
		args.listener = listener;
		args.url = url;
		// The picture object and the md5 only pass through the worker and come back in the
		// callback; filepath in extendvalue is the download target.
		args.result = picture;
		args.extendvalue = filepath;
		args.values = md5;
		msg.obj = args;
		
		mWorkerThreadHandler.sendMessage(msg);
	}
	
	public void queryAirQuality(String city, PictureSyncTask.AirQualityQueryCompleteListener listener) {
		LogUtils.d(TAG, "queryAirQuality(), city=" + city);
		
		Message msg = mWorkerThreadHandler.obtainMessage();
		msg.arg1 = EVENT_ARG_GET_AIR_QUALITY;
		WorkerArgs args = new WorkerArgs();
		args.handler = this;
		args.url = "http://health.example/HealthManager/getaqi.do";
		args.url = args.url + "?";
		args.url = args.url + "city=";
		args.url = args.url + city;
		args.listener = listener;
		// The city is kept in extendvalue so the callback can tell which city the answer belongs
		// to.
		args.extendvalue = city;
		msg.obj = args;
		
		mWorkerThreadHandler.sendMessage(msg);
	}
	
	public void queryVersionInfo(PictureSyncTask.DownloadVersionInfoCompleteListener listener) {
		LogUtils.d(TAG, "queryVersionInfo()!");
		
		Message msg = mWorkerThreadHandler.obtainMessage();
		msg.arg1 = EVENT_ARG_GET_VERSION_INFO;
		WorkerArgs args = new WorkerArgs();
		args.handler = this;
		// A fixed address with no parameters; the response text is handed to the listener as
		// args.result.
		args.url = "http://download.example/NetWidget/app/Health/Update/APK/healthInfo_GPS.txt";
		args.listener = listener;
		msg.obj = args;
		
		mWorkerThreadHandler.sendMessage(msg);
	}
	
	@Override
    public void handleMessage(Message msg) {
		// Runs on this handler's thread. Each case casts the listener to the type that the
		// matching request method stored, so an event must always be paired with its own listener
		// type or the cast fails.
		WorkerArgs args = (WorkerArgs) msg.obj;
		
		int event = msg.arg1;
		switch (event) {
			case EVENT_ARG_DEL_ALL_PICTURES:
			{
				// A null listener means the request was fire-and-forget, so the outcome is
				// dropped.
				if (args.listener != null) {
					PictureSyncTask.DeleteAllPicturesCompleteListener listener = (PictureSyncTask.DeleteAllPicturesCompleteListener) args.listener;
					listener.onDeleteAllPicturesComplete(args.resultcode);
				}
			}
			break;
			
			case EVENT_ARG_GET_PICTURES_INFO:
			{
				if (args.listener != null) {
					PictureSyncTask.DownloadAllPicturesInfoCompleteListener listener = (PictureSyncTask.DownloadAllPicturesInfoCompleteListener) args.listener;
					listener.onDownloadAllPicturesInfoComplete(args.resultcode, args.result);
				}
			}
			break;
			
			case EVENT_ARG_GET_PICTURE_FILE:
			{
				if (args.listener != null) {
					PictureSyncTask.DownloadPictureFileCompleteListener listener = (PictureSyncTask.DownloadPictureFileCompleteListener) args.listener;
					listener.onDownloadPictureFileComplete(args.resultcode, args.result, (String) args.values);
				}
			}
			break;
			
			case EVENT_ARG_GET_AIR_QUALITY:
			{
				if (args.listener != null) {
					PictureSyncTask.AirQualityQueryCompleteListener listener = (PictureSyncTask.AirQualityQueryCompleteListener) args.listener;
					listener.onAirQualityQueryComplete(args.resultcode, (String)args.extendvalue, args.result);
				}
			}
			break;
			
			case EVENT_ARG_GET_VERSION_INFO:
			{
				if (args.listener != null) {
					PictureSyncTask.DownloadVersionInfoCompleteListener listener = (PictureSyncTask.DownloadVersionInfoCompleteListener) args.listener;
					listener.onDownloadVersionInfoComplete(args.resultcode, args.result);
				}
			}
			break;
			
			default:
				break;
		}
    }

}
