/*
 * Queues health-record network requests onto one shared background thread and hands each outcome
 * back to a listener on the thread that built the handler. Each public request method fills a
 * WorkerArgs bundle, tags it with an event code in arg1 and posts it to WorkerHandler, which runs
 * the HTTP call and sets a result code. WorkerHandler then posts the same bundle back to the
 * owning AsyncRecordHandler, whose handleMessage casts the listener by event code and calls it.
 * The worker thread's Looper is static, so every instance shares it until quit() stops it.
 */
package com.zenlalio.android.health.record;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zenlalio.android.health.network.HttpManager;
import com.zenlalio.android.health.network.ProtocolHelper;
import com.zenlalio.android.health.record.RecordSyncTask.AddRecordCompleteListener;
import com.zenlalio.android.health.record.RecordSyncTask.BulkDeleteRecordCompleteListener;
import com.zenlalio.android.health.record.RecordSyncTask.DeleteRecordCompleteListener;
import com.zenlalio.android.health.record.RecordSyncTask.DownloadCardiographRecordFileCompleteListener;
import com.zenlalio.android.health.record.RecordSyncTask.QueryAllRecordInfoCompleteListener;
import com.zenlalio.android.health.record.RecordSyncTask.QueryRecordCompleteListener;
import com.zenlalio.android.health.record.RecordSyncTask.UpdateCardiographRecordFileCompleteListener;
import com.zenlalio.android.health.util.LogUtils;

import java.util.HashMap;

/**
 * Because it uses the no-argument Handler constructor, an instance is bound to the Looper of the
 * constructing thread, so that thread must have one, and all listener callbacks run there.
 */
class AsyncRecordHandler extends Handler {

    private static final String TAG = "AsyncRecordHandler";

    /**
     * Used as msg.what only by queryRecord, so that cancelQueryRecord can tell pending
     * query-record work and replies apart from the other requests, which keep what 0.
     */
    public static final int MSG_RECORD_NETWORK_TASK = 1234;

    /**
     * The EVENT_ARG codes travel in arg1 both to the worker and back in the reply, and both
     * handleMessage switches choose their branch by them.
     */
    private static final int EVENT_ARG_GET_ALL_RECORD_INFO = 0;

    private static final int EVENT_ARG_GET_RECORD = 1;

    private static final int EVENT_ARG_ADD_RECORD = 2;

    private static final int EVENT_ARG_DELETE_RECORD = 3;

    private static final int EVENT_ARG_BULK_DELETE_RECORD = 4;

    private static final int EVENT_ARG_UPLOAD_CARDIOGRAPH_RECORD_FILE = 5;

    private static final int EVENT_ARG_DOWNLOAD_CARDIOGRAPH_RECORD_FILE = 6;

    /**
     * Holds the bundle of the most recent queryRecord call; Message removal matches obj by
     * identity, so this exact object is what lets that request be found and dropped.
     */
    private Object mLastQueryRecordMsgObj = null;

    /**
     * Each instance gets its own worker Handler, but all of them post to the one shared Looper, so
     * requests from every instance run one at a time in posting order.
     */
    protected Handler mWorkerThreadHandler;

    /**
     * Shared by all instances and created lazily in the constructor; quit() sets it back to null
     * so the next constructor starts a new thread.
     */
    private static Looper sLooper = null;

    /**
     * One mutable bundle carries a request to the worker and its outcome back; the meaning of
     * result and extendvalue differs by event.
     */
    protected static final class WorkerArgs {
        public Handler handler;

        public String url;

        public Object listener;
        
        public HashMap<String, String> values;
        
        /**
         * For the two query events the worker stores the response body here, while add, delete,
         * upload and download use it to carry the caller's id through to the listener unchanged.
         */
        public Object result;
        
        /**
         * Echo value returned to the listener: the id for the all-info query, the file path for
         * add, upload and download, the record id for delete, and the record list for bulk delete.
         */
        public Object extendvalue;

        /**
         * Stays 0 unless the worker sets it; queries use -1 for an empty response, other values
         * come from ProtocolHelper.transErrorCode.
         */
        public int resultcode;
        
        public int recordtype;
    }
    
    /**
     * Runs on the shared worker thread, so the blocking HttpManager calls here never hold up the
     * caller's thread.
     */
    protected class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The bundle object is reused as the reply's obj, so fields written here are what the
            // owning handler's listener code reads.
            WorkerArgs args = (WorkerArgs) msg.obj;
            switch (msg.arg1) {
                case EVENT_ARG_GET_ALL_RECORD_INFO:
                {
                    LogUtils.d(TAG,
                            "WorkerHandler.handleMessage, EVENT_ARG_GET_ALL_RECORD_INFO");
                    // GET request whose query string was already appended to the URL by
                    // queryAllRecordInfo.
                    String resultinfo = HttpManager.get(args.url);
                    args.result = resultinfo;
                    // A null or empty response gives -1; a response shorter than four characters,
                    // such as "3", is treated as a status code and translated; anything longer,
                    // such as a twenty-character body, counts as success with code 0, and the raw
                    // text stays in args.result.
                    if (resultinfo == null || resultinfo.isEmpty()) {
                        args.resultcode = -1;
                    } else if (resultinfo.length() < 4) {
                            LogUtils.d(TAG,
                                    "WorkerHandler.handleMessage, EVENT_ARG_GET_ALL_RECORD_INFO, result = "
                                            + resultinfo);
                            int resultcode = ProtocolHelper.transErrorCode(resultinfo);
                            args.resultcode = resultcode;
                    } else {
                        args.resultcode = 0;
                    }
                    break;
                }
                case EVENT_ARG_GET_RECORD:
                {
                    LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_GET_RECORD");
                    // Same three-way classification as the all-info query, but the parameters are
                    // sent as a POST body from args.values.
                    String resultinfo = HttpManager.post(args.url, args.values);
                    args.result = resultinfo;
                    if (resultinfo == null || resultinfo.isEmpty()) {
                        args.resultcode = -1;
                    } else if (resultinfo.length() < 4) {
                        LogUtils.d(TAG,
                                "WorkerHandler.handleMessage, EVENT_ARG_GET_RECORD, result = "
                                        + resultinfo);
                        int resultcode = ProtocolHelper.transErrorCode(resultinfo);
                        args.resultcode = resultcode;
                    } else {
                        args.resultcode = 0;
                    }
                    break;
                }
                case EVENT_ARG_ADD_RECORD:
                {
                    LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_ADD_RECORD");
                    String resultinfo = HttpManager.post(args.url, args.values);
                    // For add, delete and bulk delete the whole response is always passed to
                    // transErrorCode, and args.result is not overwritten, so the caller's id
                    // survives for the listener.
                    int resultcode = ProtocolHelper.transErrorCode(resultinfo);
                    args.resultcode = resultcode;
                    break;
                }
                case EVENT_ARG_DELETE_RECORD:
                {
                    LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_DELETE_RECORD");
                    String resultinfo = HttpManager.post(args.url, args.values);
                    int resultcode = ProtocolHelper.transErrorCode(resultinfo);
                    args.resultcode = resultcode;
                    break;
                }
                case EVENT_ARG_BULK_DELETE_RECORD:
                {
                    LogUtils.d(TAG, "WorkerHandler.handleMessage, EVENT_ARG_BULK_DELETE_RECORD");
                    // The record list in extendvalue is not part of the POST; only the user map is
                    // sent, and the list is handed back to the listener unchanged.
                    String resultinfo = HttpManager.post(args.url, args.values);
                    int resultcode = ProtocolHelper.transErrorCode(resultinfo);
                    args.resultcode = resultcode;
                    break;
                }
                // These two events make no HTTP request here; the bundle is posted straight back
                // to the owning handler with resultcode still 0.
                case EVENT_ARG_UPLOAD_CARDIOGRAPH_RECORD_FILE:
                case EVENT_ARG_DOWNLOAD_CARDIOGRAPH_RECORD_FILE:
                    Message reply = args.handler.obtainMessage();
                    reply.what = msg.what;
                    reply.obj = args;
                    reply.arg1 = msg.arg1;
                    reply.sendToTarget();
                    return;
                    
                // An unknown arg1 gets no reply at all, so no listener would be called.
                default:
                    return;
            }

            // Copying what keeps MSG_RECORD_NETWORK_TASK on query-record replies, which is what
            // lets cancelQueryRecord remove a reply still waiting in the owner's queue.
            Message reply = args.handler.obtainMessage();
            reply.what = msg.what;
            reply.obj = args;
            reply.arg1 = msg.arg1;
            reply.sendToTarget();
        }
    }

    public AsyncRecordHandler() {
        // The class lock keeps two instances built at the same time on different threads from each
        // starting a worker thread.
        synchronized (AsyncRecordHandler.class) {
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("AsyncRecordWorker");
                thread.start();

                sLooper = thread.getLooper();
            }
        }
        // Built after the looper exists; subclasses can override createHandler to supply a
        // different worker handler on the same looper.
        mWorkerThreadHandler = createHandler(sLooper);
    }

    protected Handler createHandler(Looper looper) {
        return new WorkerHandler(looper);
    }

    /**
     * Stops the shared looper for every instance at once; returns false only if there is no
     * running looper to stop.
     */
    public boolean quit() {
        if (null == sLooper){
            return false;
        }
        sLooper.quit();
        sLooper = null;
        return true;
    }

    public boolean queryAllRecordInfo(String coolyunId,
            HashMap<String, String> userinfoMap,
            QueryAllRecordInfoCompleteListener listener) {
        LogUtils.d(TAG, "queryAllRecordInfo(), coolyunId = " + coolyunId);
        // The message is obtained from the worker handler, so sendMessage delivers it to the
        // background thread.
        Message msg = mWorkerThreadHandler.obtainMessage();
        msg.arg1 = EVENT_ARG_GET_ALL_RECORD_INFO;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.url = "https://health.vendor.example/HealthManager/statistic.do";
        // Each map entry becomes key=value followed by "&", so {a=1,b=2} yields "?a=1&b=2&"
        // (HashMap order is not fixed), and an empty map leaves the URL ending in "?".
        args.url += "?";
        for (String key : userinfoMap.keySet()) {
        	args.url += key;
        	args.url += "=";
        	args.url += userinfoMap.get(key);
        	args.url += "&";
        }
        args.listener = listener;
        // The id is not sent in the request; it rides along in extendvalue so the listener learns
        // which account the statistics belong to.
        args.extendvalue = coolyunId;
        args.recordtype = 0;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
        return true;
    }

    /**
     * Drops the last query-record request if it is still queued on the worker, or its reply if
     * still queued here; a request already inside HttpManager.post cannot be stopped.
     */
    public void cancelQueryRecord() {
        if (mLastQueryRecordMsgObj != null) {
            mWorkerThreadHandler.removeMessages(MSG_RECORD_NETWORK_TASK, mLastQueryRecordMsgObj);
            removeMessages(MSG_RECORD_NETWORK_TASK, mLastQueryRecordMsgObj);
            mLastQueryRecordMsgObj = null;
        }
    }

    public boolean queryRecord(HashMap<String, String> userinfoMap,
            QueryRecordCompleteListener listener) {
        LogUtils.d(TAG, "queryRecord()");
        Message msg = mWorkerThreadHandler.obtainMessage();
        // Only this request carries the what tag that cancelQueryRecord removes by.
        msg.what = MSG_RECORD_NETWORK_TASK;
        msg.arg1 = EVENT_ARG_GET_RECORD;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.url = "https://health.vendor.example/HealthManager/queryall.do";
        args.values = userinfoMap;
        args.listener = listener;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
        // Only the latest query is remembered, so starting another one makes an earlier one no
        // longer cancellable.
        mLastQueryRecordMsgObj = args;
        return true;
    }

    public boolean addRecord(int recordtype, String coolyunId, String ecgpath, HashMap<String, String> userinfoMap,
            AddRecordCompleteListener listener) {
        LogUtils.d(TAG, "addRecord()");
        Message msg = mWorkerThreadHandler.obtainMessage();
        msg.arg1 = EVENT_ARG_ADD_RECORD;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        // The record type selects the endpoint; it is also echoed to the listener through
        // args.recordtype.
        switch (recordtype) {
            case RecordManager.RECORD_TYPE_CARDIOGRAPH:
                args.url = "https://health.vendor.example/HealthManager/spo_insert.do";
                break;

            case RecordManager.RECORD_TYPE_ALCOHOL:
                args.url = "https://health.vendor.example/HealthManager/alcohol_insert.do";
                break;

            case RecordManager.RECORD_TYPE_STEPS:
                args.url = "https://health.vendor.example/HealthManager/step_insert.do";
                break;
                
            case RecordManager.RECORD_TYPE_BLOOD_PRESSURE:
            	args.url = "https://health.vendor.example/HealthManager/bp_insert.do";
            	break;
            	
            case RecordManager.RECORD_TYPE_BODY_FAT:
            	args.url = "https://health.vendor.example/HealthManager/bodyfat_insert.do";
            	break;
            	
            case RecordManager.RECORD_TYPE_EKG:
            	args.url = "https://health.vendor.example/HealthManager/ekg_insert.do";
            	break;
            	
            case RecordManager.RECORD_TYPE_CO:
            	args.url = "https://health.vendor.example/HealthManager/co_insert.do";
            	break;

            // An unsupported type returns false before anything is queued, so the listener is
            // never called.
            default:
                return false;
        }
        args.listener = listener;
        args.values = userinfoMap;
        args.result = coolyunId;
        args.extendvalue = ecgpath;
        args.recordtype = recordtype;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
        return true;
    }

    public boolean deleteRecord(int recordtype, String coolyunId, String recordId,
            HashMap<String, String> userinfoMap,
            DeleteRecordCompleteListener listener) {
        LogUtils.d(TAG, "deleteRecord()");
        Message msg = mWorkerThreadHandler.obtainMessage();
        msg.arg1 = EVENT_ARG_DELETE_RECORD;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        switch (recordtype) {
        case RecordManager.RECORD_TYPE_CARDIOGRAPH:
            args.url = "https://health.vendor.example/HealthManager/spo_delete.do";
            break;

        case RecordManager.RECORD_TYPE_ALCOHOL:
            args.url = "https://health.vendor.example/HealthManager/alcohol_delete.do";
            break;

        case RecordManager.RECORD_TYPE_STEPS:
            args.url = "https://health.vendor.example/HealthManager/step_delete.do";
            break;
        case RecordManager.RECORD_TYPE_BLOOD_PRESSURE:
        	args.url = "https://health.vendor.example/HealthManager/bp_delete.do";
        	break;
        case RecordManager.RECORD_TYPE_BODY_FAT:
        	args.url = "https://health.vendor.example/HealthManager/bodyfat_delete.do";
        	break;
        case RecordManager.RECORD_TYPE_EKG:
        	args.url = "https://health.vendor.example/HealthManager/ekg_delete.do";
        	break;
        case RecordManager.RECORD_TYPE_CO:
        	args.url = "https://health.vendor.example/HealthManager/co_delete.do";
        	break;
        // As with addRecord, an unknown type is rejected synchronously with no callback.
        default:
            return false;
        }
        args.listener = listener;
        args.values = userinfoMap;
        args.result = coolyunId;
        args.extendvalue = recordId;
        args.recordtype = recordtype;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
        return true;
    }

    /**
     * Always returns true; the record list is opaque here and is only echoed back to the listener.
     */
    public boolean bulkDeleteRecord(Object delRecordList, HashMap<String, String> userinfoMap,
            BulkDeleteRecordCompleteListener listener) {
        LogUtils.d(TAG, "bulkDeleteRecord()");
        Message msg = mWorkerThreadHandler.obtainMessage();
        msg.arg1 = EVENT_ARG_BULK_DELETE_RECORD;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.url = "https://health.vendor.example/HealthManager/querydeleteall.do";
        args.listener = listener;
        args.values = userinfoMap;
        args.extendvalue = delRecordList;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
        return true;	
    }

    /**
     * The id and filename are stored for echoing back, but the worker makes no upload request for
     * this event.
     */
    public boolean uploadCardiographRecordFile(String coolyunid, String filename, HashMap<String, String> userinfoMap,
            UpdateCardiographRecordFileCompleteListener listener) {
        LogUtils.d(TAG, "updateCardiographRecordFile()");
        Message msg = mWorkerThreadHandler.obtainMessage();
        msg.arg1 = EVENT_ARG_UPLOAD_CARDIOGRAPH_RECORD_FILE;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.url = "https://health.vendor.example/HealthManager/spoUpload.do";
        args.listener = listener;
        args.values = userinfoMap;
        args.result = coolyunid;
        args.extendvalue = filename;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
        return true;
    }

    public boolean getCardiographRecordFile(String coolyunId, String url, String savefilepath,
            DownloadCardiographRecordFileCompleteListener listener) {
        LogUtils.d(TAG, "getCardiographRecordFile()");
        Message msg = mWorkerThreadHandler.obtainMessage();
        msg.arg1 = EVENT_ARG_DOWNLOAD_CARDIOGRAPH_RECORD_FILE;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        // The download URL comes from the caller instead of a fixed endpoint, and there are no
        // POST values.
        args.url = url;
        args.listener = listener;
        args.values = null;
        args.result = coolyunId;
        args.extendvalue = savefilepath;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
        return true;
    }

    /**
     * Runs on the thread that constructed this handler, receiving replies posted by WorkerHandler.
     */
    @Override
    public void handleMessage(Message msg) {
        WorkerArgs args = (WorkerArgs) msg.obj;
        switch (msg.arg1) {
            case EVENT_ARG_GET_ALL_RECORD_INFO:
            {
                // A null listener is allowed and simply skipped; each cast matches the listener
                // type accepted by the request method that queued this event code.
                if (args.listener != null) {
                    QueryAllRecordInfoCompleteListener listener = (QueryAllRecordInfoCompleteListener) args.listener;
                    listener.onQueryAllRecordInfoComplete((String) args.extendvalue, args.resultcode,
                            args.result);
                }
                break;
            }
            case EVENT_ARG_GET_RECORD:
            {
                if (args.listener != null) {
                	QueryRecordCompleteListener listener = (QueryRecordCompleteListener) args.listener;
                    listener.onQueryRecordComplete(args.resultcode, args.result);
                }
                break;
            }
            case EVENT_ARG_ADD_RECORD:
            {
                if (args.listener != null) {
                    AddRecordCompleteListener listener = (AddRecordCompleteListener) args.listener;
                    listener.onAddRecordComplete(args.recordtype, (String) args.result,
                            (String) args.extendvalue, args.resultcode);
                }
                break;
            }
            case EVENT_ARG_DELETE_RECORD:
            {
                if (args.listener != null) {
                	DeleteRecordCompleteListener listener = (DeleteRecordCompleteListener) args.listener;
                    listener.onDeleteRecordComplete(args.recordtype, (String) args.result,
                            (String) args.extendvalue, args.resultcode);

                }
                break;
            }
            case EVENT_ARG_BULK_DELETE_RECORD:
            {
                if (args.listener != null) {
                	BulkDeleteRecordCompleteListener listener = (BulkDeleteRecordCompleteListener) args.listener;
                    listener.onBulkDeleteRecordComplete(args.resultcode, args.extendvalue);
                }
                break;
            }
            // No listener is called for the two file events.
            case EVENT_ARG_UPLOAD_CARDIOGRAPH_RECORD_FILE:
            case EVENT_ARG_DOWNLOAD_CARDIOGRAPH_RECORD_FILE:
                break;
            default:
                break;
        }
    }
}
