/*
 * Drives a speech recognition session as a state machine whose actual work runs on a background
 * message thread. Each public request checks the current AsrStatus, sets a new status, wraps its
 * arguments in an MscMessage (type, data, extra) and appends it to the thread's messageQueue.
 * Failures are reported back through the IMscListener with a numeric code, after mErrDetail is
 * filled in and logged. initialize must run first, because it creates the thread; it does not
 * change the status itself, and begin, search and upload requests all need the status to be
 * INITED.
 */
package com.iflytek.business.speech.msc.impl;

import android.content.Context;

import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.business.speech.msc.interfaces.IMscListener;
import com.iflytek.util.log.Logging;

public class MscRecognizer
{
    /**
     * The default initialisation timeout, 10 * 1000 = 10000 ms; initialize overwrites mInitTimeout
     * with its own argument.
     */
    private static final int INIT_ENGINE_TIMEOUT = 10 * 1000;
    
    /**
     * The result timeout, 15 * 1000 = 15000 ms.
     */
    private static final int GET_RESULT_TIMEOUT = 15 * 1000;
    
    /**
     * Created in the constructor; getErrCode, setAppConfig, setMscConfig and uploadContact
     * delegate to it.
     */
    MscEngine mAsrEngine;
    
    // 回调接口
    IMscListener mAsrListener = null;
    
    // 初始化超时时间
    int mInitTimeout = INIT_ENGINE_TIMEOUT;
    
    // 消息处理线程
    MscMessageThread mMessageProcess = null;
    
    // 状态
    AsrStatus mStatus = AsrStatus.UNINIT;
    
    // 结果处理是否完成
    boolean mResultDone = false;
    
    // 应用ID
    String mAppId = null;
    
    /**
     * The text of the latest failure, as set by the public methods; beginRecognize clears it when
     * a new session starts.
     */
    String mErrDetail = null;
    // 录音采样率
    int mSampleRate = 16000;
    
    private static final String TAG = "SPEECH_MscRecognizer";
    
    /**
     * 构造函数
     * 
     * @param context
     * @param asrListener
     */
    public MscRecognizer(Context context, IMscListener asrListener)
    {
        // 创建引擎
        mAsrEngine = new MscEngine(context);
        
        // 设置回调
        mAsrListener = asrListener;
    }
    
    /**
     * 获取转换状态
     * 
     * @return AsrStatus
     */
    synchronized final AsrStatus getStatus()
    {
        // Synchronized so callers on other threads see the latest status; the lock is reentrant,
        // so the synchronized public methods can call it freely.
        return mStatus;
    }
    
    /**
     * 设置转换状态
     * 
     * @param status AsrStatus
     */
    synchronized final void setStatus(AsrStatus status)
    {
        mStatus = status;
    }
    
    /**
     * 中止识别
     */
    public synchronized void abortRecognize()
    {
        // Aborts only while work is in progress: SESSBEGIN, AUDIOEND, UPLOADUSERDATA,
        // UPLOADCONTACT or TEXT_SEARCH. A second abort while the status is already ABORT does
        // nothing.
        if (getStatus() != AsrStatus.INITED && getStatus() != AsrStatus.ABORT && getStatus() != AsrStatus.UNINIT)
        {
            if (null == mMessageProcess)
            {
            	mErrDetail = "abortRecognize-mMessageProcess=null";
            	Logging.d(TAG,mErrDetail);
                // 回调
                if (null != mAsrListener)
                {
                    // 发生错误
                	mAsrListener.onError(801008);
                }
            }
            else
            {
	            // 清空消息队列
	            MscMessageThread msgProcessReal = mMessageProcess;
	            if (null != msgProcessReal)
	            {
	                // Pending messages such as queued audio chunks or AUDIOEND are dropped, so the
	                // ABORT message is next in line instead of waiting behind stale work.
	                while (!msgProcessReal.messageQueue.isEmpty())
	                {
	                    msgProcessReal.messageQueue.remove();
	                }
	            }
	            
	            // 设置状态为aborting
	            setStatus(AsrStatus.ABORT);
	            
	            // 生成消息
	            MscMessage msg = new MscMessage(this);
	            msg.type = MscMessageType.ABORT;
	            
	            // 添加到消息队列
	            boolean isAdd = mMessageProcess.messageQueue.add(msg);
	            // If the queue refuses the message, the status goes back to INITED so that a new
	            // session can still begin.
	            if (!isAdd)
	            {
	            	mErrDetail = "abortRecognize-AddMessage failure";
	            	Logging.d(TAG,mErrDetail);
	                // 回调
	                if (null != mAsrListener)
	                {
	                    // 发生错误
	                	mAsrListener.onError(801006);
	                }
	                setStatus(AsrStatus.INITED);
	            }
            }
        }
    }
    
    /**
     * 开始识别
     * 
     * @param params 引擎的参数
     * @param grammar 语法ID
     * @param sampleRate 采样率
     */
    public synchronized void beginRecognize(String params, String grammar, int sampleRate)
    {
        // Only an idle recognizer may open a session; a running, aborting, uploading or
        // uninitialised one reports 801007 and queues nothing.
        if (getStatus() != AsrStatus.INITED)
        {
        	mErrDetail = "beginRecognize-mStatus=" + mStatus;
        	Logging.d(TAG,mErrDetail);
            // 回调
            if (null != mAsrListener)
            {
                // 发生错误
            	mAsrListener.onError(801007);
            }
            return;
        }
        
        // grammar为null，设置NULL
        if (null == grammar)
        {
            // A null grammar is replaced with a string holding one NUL character, so the message's
            // extra is never null.
            grammar = "\0";
        }
        
        // 同步处理
        if (null == mMessageProcess)
        {
        	mErrDetail = "beginRecognize-mMessageProcess=null";
        	Logging.d(TAG,mErrDetail);
            // 回调
            if (null != mAsrListener)
            {
                // 发生错误
            	mAsrListener.onError(801008);
            }
            return;
        }
        
        // These fields are set only after both checks pass, so a rejected call leaves the previous
        // sample rate and error text in place.
        mSampleRate = sampleRate;
        // 结果处理完成标志
        mResultDone = false;
        
        //录音识别开始之前将errmsg错误信息清空
        mErrDetail = null;
        // 设置状态为rec_start
        setStatus(AsrStatus.SESSBEGIN);
        
        // 生成消息
        MscMessage message = new MscMessage(this);
        // The engine parameters travel in data and the grammar in extra.
        message.type = MscMessageType.SESSBEGIN;
        message.data = params;
        message.extra = grammar;
        
        // 添加到消息队列
        boolean isAdd = mMessageProcess.messageQueue.add(message);
        if (!isAdd)
        {
        	mErrDetail = "beginRecognize-AddMessage failure";
        	Logging.d(TAG,mErrDetail);
            // 回调
            if (null != mAsrListener)
            {
                // 发生错误
            	mAsrListener.onError(801006);
            }
            setStatus(AsrStatus.INITED);
            return;
        }
        return;
    }
    
    /**
     * 获取出错码
     * 
     * @return 错误码
     */
    public synchronized int getErrCode()
    {
    	// Returns 0 only when there is no engine; otherwise the code comes from the engine itself,
    	// not from the listener codes used in this class.
    	return (null != mAsrEngine) ? mAsrEngine.getErrorCode() : 0;
    }
    
    /**
     * Not synchronized, so the value can be replaced by a failure on another thread between two
     * reads.
     */
    public  String getErrDetail()
    {
    	return mErrDetail;
    }
    
    /**
     * 初始化
     * 
     * @param appId 应用ID
     * @param timeout 超时时间(ms)
     */
    public synchronized void initialize(String appId, int timeout)
    {
    	// Both values are stored before the INIT message is queued, so they are already set when
    	// that message is taken off the queue.
    	this.mAppId = appId;
    	this.mInitTimeout = timeout;
        if (null == mMessageProcess)
        {
            // The thread is created only once; a later initialize call reuses it and just queues
            // another INIT message.
            mMessageProcess = new MscMessageThread(this);
            mMessageProcess.start();
            mMessageProcess.setName("MessageProcessThread");
        }
        
        // 生成消息
        MscMessage message = new MscMessage(this);
        message.type = MscMessageType.INIT;
        
        // 开启初始化任务
        mMessageProcess.messageQueue.add(message);
        
        return;
    }
    
    /**
     * 是否空闲
     * 
     * @return 空闲状态返回true，否则false
     */
    public boolean isIdle()
    {
        // Idle means INITED only; UNINIT, ABORT and the upload and search states all count as
        // busy.
        if (AsrStatus.INITED == getStatus())
        {
            return true;
        }
        return false;
    }
    
    /**
     * 是否运行中
     * 
     * @return
     */
    public boolean isRuning()
    {
        // Running covers SESSBEGIN and AUDIOEND only; contact upload and text search are not
        // counted.
        if (AsrStatus.SESSBEGIN == getStatus() || AsrStatus.AUDIOEND == getStatus())
        {
            return true;
        }
        return false;
    }
    
    /**
     * Queues a text search for the given grammar and contents. Failures come back through
     * onSearchResult(null, code) rather than onError, and the status becomes TEXT_SEARCH without
     * checking whether the add succeeded.
     */
    public synchronized void mspSearchText(String grammar, String contents)
    {
        if (getStatus() != AsrStatus.INITED)
        {
        	mErrDetail = "mspSearch-mStatus=" + mStatus;
        	Logging.d(TAG,mErrDetail);
            // 回调
            if (null != mAsrListener)
            {
                // 发生错误
            	mAsrListener.onSearchResult(null,801007);
            }
            return;
        }
        
        // 同步处理
        if (null == mMessageProcess)
        {
        	mErrDetail = "mspSearch-mMessageProcess=null";
        	Logging.d(TAG,mErrDetail);
            // 回调
            if (null != mAsrListener)
            {
                // 发生错误
            	mAsrListener.onSearchResult(null,801008);
            }
            return;
        }
        
        // 生成消息
        MscMessage message = new MscMessage(this);
        message.type = MscMessageType.TEXT_SEARCH;
        message.data = grammar;
        message.extra = contents;
        
        // 添加到消息队列
        mMessageProcess.messageQueue.add(message);
        setStatus(AsrStatus.TEXT_SEARCH);
    }
    
    /**
     * 录音数据
     * 
     * @param data 数据
     * @param length 长度
     */
    public synchronized void putRecordData(byte[] data, int length)
    {
        // 是不是在录音过程
    	// 前置条件
        
    	// 是否正在录音
        if (getStatus() != AsrStatus.SESSBEGIN)
        {
            // Audio outside SESSBEGIN is dropped without any callback, including chunks that
            // arrive after stopRecognize has moved the status to AUDIOEND.
            return;
        }
        
        // 同步处理
        if (null == mMessageProcess)
        {
            return;
        }
        
        // 生成消息
        MscMessage message = new MscMessage(this);
        message.type = MscMessageType.AUDIOWRITE;
        // The buffer goes in data and the count of valid bytes in extra, so a buffer of 1024 bytes
        // with length 640 sends only the first 640.
        message.data = data;
        message.extra = length;
        
        // 添加到消息队列
        mMessageProcess.messageQueue.add(message);
    }
    
    
    /**
     * Not synchronized; the config is passed on only if an engine exists.
     */
    public void setAppConfig(AppConfig cfg){
    	if(mAsrEngine != null){
    		mAsrEngine.setAppConfig(cfg);
    	}
    }
    
    /**
     * 设置配置类
     * 
     * @param mscConfig MscConfig
     */
    public void setMscConfig(MscConfig mscConfig)
    {
    	if(mAsrEngine != null){
	    	mAsrEngine.setMscConfig(mscConfig);
    	}
    }
        
    /**
     * 停止录音
     */
    public synchronized void stopRecognize()
    {
    	// The log line comes before the precondition check, so every call is logged, even ignored
    	// ones.
    	Logging.d(TAG, "stopRecognize-mStatus=" + mStatus);
    	// 前置条件
        if (getStatus() != AsrStatus.SESSBEGIN)
        {
            // Only a session in SESSBEGIN can be stopped; repeated stop calls are ignored because
            // the first one moves the status to AUDIOEND.
            return;
        }
        
        // 同步处理
        if (null == mMessageProcess)
        {
        	mErrDetail = "stopRecognize-mMessageProcess=null";
        	Logging.d(TAG,mErrDetail);
            // 回调
            if (null != mAsrListener)            
            {
                // 发生错误
            	mAsrListener.onError(801008);
            }
            return;
        }
        
        // 设置状态为rec_end
        setStatus(AsrStatus.AUDIOEND);
        
        MscMessage msg = new MscMessage(this);
        msg.type = MscMessageType.AUDIOEND;
        
        // 添加到消息队列
        boolean isAdd = mMessageProcess.messageQueue.add(msg);
        if (!isAdd)
        {
        	mErrDetail = "stopRecognize-AddMessage failure";
        	Logging.d(TAG,mErrDetail);
            // 回调
            if (null != mAsrListener)
            {
                // 发生错误
            	mAsrListener.onError(801006);
            }
            
            // The rollback lets the caller begin a fresh session after a failed enqueue.
            setStatus(AsrStatus.INITED);
            
            return;
        }
        return;
    }
    
    /**
     * 反初始化
     */
    public synchronized void uninitialize()
    {        
        // 已经反初始化
        if (null == mMessageProcess || AsrStatus.UNINIT == getStatus())
        {
            return;
        }
        
        // 录音销毁
        abortRecognize();
        
        // 设置状态为UNINIT
        setStatus(AsrStatus.UNINIT);
        
        // 生成消息
        MscMessage msg = new MscMessage(this);
        msg.type = MscMessageType.UNINIT;
        
        // 添加到消息队列
        mMessageProcess.messageQueue.add(msg);
    }
    
    /**
     * 上传联系人操作
     * 
     * @param contact 待上传操作的联系人姓名集合
     * @return 添加到消息队列中的结果 true，false
     */
    public synchronized boolean uploadContact(String[] contact)
    {
        // Passes a null operation and a null grammar ID, so the engine's contact grammar ID is
        // left unchanged.
        return uploadContact(contact, null, null);
    }
    
    /**
     * 上传联系人操作
     * 
     * @param contact 待上传联系人姓名
     * @param uploadOpr 定义好的上传操作
     * @param user 联系人语法ID
     * @return 添加到消息队列中的结果 true，false
     */
    public synchronized boolean uploadContact(String[] contact, String uploadOpr, String user)
    {
        boolean result = false;
        
        // A wrong-state call reports 800005 here, while the other requests report 801007 for the
        // same case.
        if (getStatus() != AsrStatus.INITED)
        {
        	mErrDetail = "uploadContact-mStatus=" + mStatus;
        	Logging.d(TAG,mErrDetail);
            // 回调
            if (null != mAsrListener)
            {
                // 发生错误
            	mAsrListener.onContactGrammarID(null, 800005);
            }
            return result;
        }
        
        // 同步处理
        if (null == mMessageProcess)
        {
        	mErrDetail = "uploadContact-mMessageProcess=null";
        	Logging.d(TAG,mErrDetail);
            // 回调
            if (null != mAsrListener)
            {
                // 发生错误
            	mAsrListener.onContactGrammarID(null, 801008);
            }
            return result;
        }
        
        // 如果语法id不为空，则设置语法id
        if (null != user)
        {
            // The grammar ID is set on the engine directly on the calling thread, before the
            // upload message is queued.
            mAsrEngine.setContactGrammarID(user);
        }
        
        // 生成消息
        MscMessage msg = new MscMessage(this);
        msg.type = MscMessageType.UPLOADCONTACT;
        msg.data = contact;
        msg.extra = uploadOpr;
        
        // 添加到消息队列,需要上传用户数据
        mMessageProcess.messageQueue.add(msg);
        
        // 更新状态需要上传用户数据
        setStatus(AsrStatus.UPLOADCONTACT);
        
        // 已加入消息队列
        result = true;
        
        return result;
    }
    
    /**
     * 识别流程
     */
    public enum AsrStatus
    {
        /**
         * 0:未初始化
         */
        UNINIT,
        
        /**
         * 1:已初始化
         */
        INITED,
        
        /**
         * 2:session开始
         */
        SESSBEGIN,
        
        /**
         * 3:录音结束
         */
        AUDIOEND,
        
        /**
         * 4:中止识别
         */
        ABORT,
        
        /**
         * 5:个性化数据上传
         */
        UPLOADUSERDATA,
        
        /**
         * 6:联系人上传
         */
        UPLOADCONTACT,
        
        /**
         * 7:上传文本语义解析
         */
        TEXT_SEARCH
    }
}
