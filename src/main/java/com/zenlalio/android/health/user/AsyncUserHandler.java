/*
 * Runs user-account requests against the sync server on a background thread and reports each
 * result to a listener on the thread that built the handler. Each public request method fills a
 * WorkerArgs with the URL, the listener and whatever form values or extra data the request needs,
 * tags a message with an event code and sends it to WorkerHandler on a looper shared by all
 * instances. WorkerHandler performs the GET, POST, file upload or download, writes resultcode into
 * the same WorkerArgs and sends it back with the same event code. handleMessage then casts the
 * listener to the type matching that code and calls it. quit stops the shared looper, and the next
 * constructor starts a new one.
 */
package com.zenlalio.android.health.user;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zenlalio.android.health.network.HttpManager;
import com.zenlalio.android.health.network.ProtocolHelper;
import com.zenlalio.android.health.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

class AsyncUserHandler extends Handler{
    
	private static final String TAG = "AsyncHandler";
	
	/**
	 * These codes travel in msg.arg1 in both directions and must stay distinct, since each
	 * handler's switch picks its branch by them, and the main side also picks its listener type by
	 * them.
	 */
	private static final int EVENT_ARG_GETALLUSERINFO = 2;
	private static final int EVENT_ARG_UPDATEUSER = 3;
	private static final int EVENT_ARG_ADDUSER = 4;
	private static final int EVENT_ARG_DELETEUSER = 5;
	private static final int EVENT_ARG_UPDATEUSERPHOTO = 6;
	private static final int EVENT_ARG_GETUSERPHOTO = 7;
	
	/**
	 * Separate from AsynRegistHandler's looper; shared by all instances of this class and started
	 * lazily in the constructor.
	 */
	private static Looper sLooper = null;
	protected Handler mWorkerThreadHandler;

	public AsyncUserHandler(){
		
		synchronized (AsyncUserHandler.class) {
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("AsyncUserWorker");
                thread.start();
                sLooper = thread.getLooper();
            }
        }
		
		mWorkerThreadHandler = createHandler(sLooper);
	}
	
	/**
	 * Subclasses can override this to put a different Handler on the worker looper; the
	 * constructor calls it once.
	 */
	protected Handler createHandler(Looper looper) {
        return new WorkerHandler(looper);
    }

	/**
	 * Returns false when no looper is running; otherwise it stops the shared looper so the next
	 * constructor starts a fresh thread.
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
	
	
	/**
	 * Sends the map as a query string rather than a form body; the response body itself becomes
	 * the listener's result.
	 */
	public boolean getAllUserInfo(HashMap<String, String> userinfoMap, UserSyncTask.GetAllUserInfoFromServiceCompleteListener listener) {

		LogUtils.d(TAG, "getAllUserInfo()");

		Message msg = mWorkerThreadHandler.obtainMessage();
		msg.arg1 = EVENT_ARG_GETALLUSERINFO;

        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.url = "https://sync.example/HealthManager/select.do";
        // Each pair is appended as key=value& with both parts encoded, so {id=7} gives
        // select.do?id=7& with a trailing ampersand, and an empty map leaves the URL ending in ?.
        // HashMap iteration order decides the parameter order, and a null value is sent as the
        // text null.
        args.url += "?";
        for (String k : userinfoMap.keySet()) {
            args.url += encodeParam(k);
            args.url += "=";
            args.url += encodeParam(String.valueOf(userinfoMap.get(k)));
            args.url += "&";
        }
        args.listener= listener;
        msg.obj = args;
		
		mWorkerThreadHandler.sendMessage(msg);
		
		return true;
	}

	/**
	 * Encodes for a query string, so "a b" becomes a+b; UTF-8 is a charset every Java runtime must
	 * support, so the fallback that returns s unencoded is not expected to run.
	 */
	private static String encodeParam(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * userid rides in args.result only to be handed back to the listener; photoFilePath, when not
	 * null, triggers a second upload after the field update succeeds.
	 */
	public boolean syncUserInfo(String userid, HashMap<String, String> userinfoMap, UserSyncTask.UpdateUserInfoToServiceCompleteListener listener,String photoFilePath) {

		LogUtils.d(TAG, "syncUserInfo()");

		Message msg = mWorkerThreadHandler.obtainMessage();
		msg.arg1 = EVENT_ARG_UPDATEUSER;

        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.url = "https://sync.example/HealthManager/update.do";
        args.listener= listener;
        args.values = userinfoMap;
        args.result= userid;
        args.extendvalue=photoFilePath;
        msg.obj = args;
		
		mWorkerThreadHandler.sendMessage(msg);
		
		return true;
	}
	
	/**
	 * Follows the same flow as syncUserInfo but against the insert endpoint: fields first, then
	 * the optional photo.
	 */
	public boolean addUser(String userid, HashMap<String, String> userinfoMap, UserSyncTask.AddUserCompleteListener listener,String photoFilePath) {

		LogUtils.d(TAG, "addUser()");

		Message msg = mWorkerThreadHandler.obtainMessage();
		msg.arg1 = EVENT_ARG_ADDUSER;

        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.url = "https://sync.example/HealthManager/insert.do";
        args.listener= listener;
        args.values = userinfoMap;
        args.result= userid;
        args.extendvalue=photoFilePath;
        msg.obj = args;
		
		mWorkerThreadHandler.sendMessage(msg);
		
		return true;
	}
	
	public boolean deleteUser(String userid, HashMap<String, String> userinfoMap, UserSyncTask.DeleteUserCompleteListener listener) {

		LogUtils.d(TAG, "deleteUser()");

		Message msg = mWorkerThreadHandler.obtainMessage();
		msg.arg1 = EVENT_ARG_DELETEUSER;

        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.url = "https://sync.example/HealthManager/delete.do";
        args.listener = listener;
        args.values = userinfoMap;
        args.result= userid;
        msg.obj = args;
		
		mWorkerThreadHandler.sendMessage(msg);
		
		return true;
	}
	
	/**
	 * Uploads the file at filePath with userinfoMap as accompanying fields; the listener gets
	 * userid back along with the code.
	 */
	public boolean updateUserPhoto(String userid, String filePath, HashMap<String, String> userinfoMap, UserSyncTask.UpdateUserPhotoToServiceCompleteListener listener) {
		
		LogUtils.d(TAG, "updateUserPhoto()");

		Message msg = mWorkerThreadHandler.obtainMessage();
		msg.arg1 = EVENT_ARG_UPDATEUSERPHOTO;

        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.url = "https://sync.example/HealthManager/oneFileUpload.do";
        args.listener = listener;
        args.values = userinfoMap;
        args.result= userid;
        args.extendvalue = filePath;
        msg.obj = args;
		
		mWorkerThreadHandler.sendMessage(msg);
		
		return true;
	}
	
	/**
	 * url is the caller's download address, and savepath is passed back to the listener so it
	 * knows where the image was written.
	 */
	public boolean getUserPhoto(String userid, String url, String savepath, UserSyncTask.GetUserPhotoFromServiceCompleteListener listener) {
		
		LogUtils.d(TAG, "getUserPhoto()");

		Message msg = mWorkerThreadHandler.obtainMessage();
		msg.arg1 = EVENT_ARG_GETUSERPHOTO;

        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.url = url;
        args.listener = listener;
        args.values = null;
        args.result= userid;
        args.extendvalue = savepath;
        msg.obj = args;
		
		mWorkerThreadHandler.sendMessage(msg);
		
		return true;
	}
	
	
	/**
	 * Runs on the constructing thread's looper; the cast in each branch matches the listener type
	 * that the request method stored for that event code.
	 */
	@Override
	public void handleMessage(Message msg) {
		
		// args.result holds the response body for GETALLUSERINFO and the userid for every other
		// event.
		WorkerArgs args = (WorkerArgs) msg.obj;
        int event = msg.arg1;

        switch (event) {
        
        case EVENT_ARG_GETALLUSERINFO:
            {
                LogUtils.d(TAG, "handleMessage(), EVENT_ARG_GETALLUSERINFO");
                if (args.listener != null) {
                    UserSyncTask.GetAllUserInfoFromServiceCompleteListener listener = (UserSyncTask.GetAllUserInfoFromServiceCompleteListener)args.listener;
                    listener.onGetAllUserInfoFromServiceComplete(args.result, args.resultcode);
                }
            }
            break;
        case EVENT_ARG_UPDATEUSER:
            {
                LogUtils.d(TAG, "handleMessage(), EVENT_ARG_UPDATEUSER");
                if (args.listener != null) {
                	UserSyncTask.UpdateUserInfoToServiceCompleteListener listener = (UserSyncTask.UpdateUserInfoToServiceCompleteListener)args.listener;
                	listener.onUpdateUserInfoToServiceComplete((String)args.result, args.resultcode);
                }
            }
            break;
        case EVENT_ARG_ADDUSER:
            {
                LogUtils.d(TAG, "handleMessage(), EVENT_ARG_ADDUSER");
                if (args.listener != null) {
                	UserSyncTask.AddUserCompleteListener listener = (UserSyncTask.AddUserCompleteListener)args.listener;
                	listener.onAddUserComplete((String)args.result, args.resultcode);
                }
            }
            break;
        case EVENT_ARG_DELETEUSER:
            {
                LogUtils.d(TAG, "handleMessage(), EVENT_ARG_DELETEUSER");
                if (args.listener != null) {
                	UserSyncTask.DeleteUserCompleteListener listener = (UserSyncTask.DeleteUserCompleteListener)args.listener;
                	listener.onDeleteUserComplete((String)args.result, args.resultcode);
                }
            }
            break;
        case EVENT_ARG_UPDATEUSERPHOTO:
            {
                LogUtils.d(TAG, "handleMessage(), EVENT_ARG_UPDATEUSERPHOTO");
                if (args.listener != null) {
                	UserSyncTask.UpdateUserPhotoToServiceCompleteListener listener = (UserSyncTask.UpdateUserPhotoToServiceCompleteListener)args.listener;
                	listener.onUpdateUserPhotoToServiceComplete((String)args.result, args.resultcode);
                }
            }
            break;
        case EVENT_ARG_GETUSERPHOTO:
            {
                LogUtils.d(TAG, "handleMessage(), EVENT_ARG_GETUSERPHOTO");
                if (args.listener != null) {
                	UserSyncTask.GetUserPhotoFromServiceCompleteListener listener = (UserSyncTask.GetUserPhotoFromServiceCompleteListener)args.listener;
                	// This is the only callback that also receives extendvalue, which here is the
                	// save path.
                	listener.onGetUserPhotoFromServiceCompletet((String)args.result, args.resultcode,(String)args.extendvalue);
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

        /**
         * Runs on the worker thread, so each blocking network call here keeps later requests from
         * this class queued behind it.
         */
        @Override
        public void handleMessage(Message msg) {
            WorkerArgs args = (WorkerArgs) msg.obj;
            int event = msg.arg1;
            switch (event) {
            
            case EVENT_ARG_GETALLUSERINFO:
                {
                    LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_GETALLUSERINFO");
                    
					String content = HttpManager.get(args.url);
					args.result = content;
					// A null body is reported as -1 without consulting ProtocolHelper. Any body of
					// 4 or more characters counts as success, so a 3-character reply goes through
					// transErrorCode while a 40-character list yields 0.
					if(content == null)
					{
						 args.resultcode = -1;
					}
					else
					{
						// replies shorter than 4 characters carry an error code
						if(content.length() < 4)
						{
							args.resultcode = ProtocolHelper.transErrorCode(content);
						}
						else
						{
							args.resultcode = 0;
						}
					}

                }
                break;
            case EVENT_ARG_UPDATEUSER:
                {
					LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_UPDATEUSER");
					
					String content = HttpManager.post(args.url, args.values);
					args.resultcode = ProtocolHelper.transErrorCode(content);
					
					// The photo is uploaded only when the field update returned 0 and a path was
					// given; the upload's code then replaces the update's, so the listener sees
					// the last step's result.
					if(args.resultcode == 0 && args.extendvalue != null)
					{
						String filepath=(String)args.extendvalue;
						args.url ="https://sync.example/HealthManager/oneFileUpload.do";
						content = HttpManager.postFile(args.url, filepath ,args.values);
						args.resultcode = ProtocolHelper.transErrorCode(content);
					}
					

                }
                break;
            case EVENT_ARG_ADDUSER:
                {
					LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_ADDUSER");
					
					String content = HttpManager.post(args.url, args.values);
					args.resultcode = ProtocolHelper.transErrorCode(content);
					
					// Same two-step rule as the update branch: the upload runs only after a 0 from
					// the insert, and its code is the one reported.
					if(args.resultcode == 0 && args.extendvalue != null)
					{
						String filepath=(String)args.extendvalue;
						args.url ="https://sync.example/HealthManager/oneFileUpload.do";
						content = HttpManager.postFile(args.url, filepath ,args.values);
						args.resultcode = ProtocolHelper.transErrorCode(content);
					}
					

                }
                break;
            case EVENT_ARG_DELETEUSER:
                {
					LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_DELETEUSER");
					String content = HttpManager.post(args.url, args.values);
					args.resultcode = ProtocolHelper.transErrorCode(content);
                }
                break;
            case EVENT_ARG_UPDATEUSERPHOTO:
                {
                	LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_UPDATEUSERPHOTO");
					String filepath=(String)args.extendvalue;
					
					String content = HttpManager.postFile(args.url, filepath ,args.values);
					args.resultcode = ProtocolHelper.transErrorCode(content);
                }
                break;
            case EVENT_ARG_GETUSERPHOTO:
                {
                	LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_GETUSERPHOTO");
					
                	// The download's return value is used directly as the result code, without
                	// ProtocolHelper conversion.
                	int result = HttpManager.downLoadImageFile(args.url, (String)args.extendvalue);
                	args.resultcode = result;
                }
                break;
             
            default:
                // Unknown events return here, so they get no reply and no listener call.
                return;
            }
            // Shared by all known branches: the same WorkerArgs goes back, and copying arg1 lets
            // the main handler choose the matching callback.
            Message reply = args.handler.obtainMessage();
            reply.obj = args;
            reply.arg1 = msg.arg1;
            reply.sendToTarget();
        }
    }
    
    /**
     * One mutable object per request: the request method writes it, the worker fills it in, then
     * the main handler reads it. It is not reused across messages.
     */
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
