/*
 * Wraps the MSC native speech library in a stateful engine for recognition sessions, logins,
 * searches and contact uploads. initialize must succeed before the native calls; operations that
 * need the library call unInitialize and then initialize again while mInitOK is false, reusing the
 * stored appId and timeout. A recognition runs in this order: sessionBegin stores the session id
 * in mSessionID, putAudioData writes audio chunks, endPutData writes a final empty chunk,
 * getResultStatus and getResult poll for results, and sessionEnd closes the session. Every native
 * call reports through the one shared mOutParams, and the methods copy its error code into
 * mErrorCode after most calls. Contact uploads go either through a short-lived ISR session or
 * through MSP, and both store the returned grammar id in ContactGrammar.
 */
package com.iflytek.business.speech.msc.impl;

import android.content.Context;

import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.msc.MSC;
import com.iflytek.msc.MSCSessionInfo;
import com.iflytek.util.log.Logging;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * Msc 引擎
 */
public class MscEngine
{
    // 引擎相关
    private static final String ContactParams8K = "aue=speex-wb,ssm=1,auf=audio/L16;rate=8000\0";
    private static final String ContactParams16K = "aue=speex-wb,ssm=1,auf=audio/L16;rate=16000\0";
    /**
     * A lone NUL string of length 1; uploadContact uses it as the session grammar, and as the
     * starting ContactGrammar it fails the length()>1 test, so no eid is sent.
     */
    private static final String ContactGrammarID = "\0";
    private static final String TAG = "SPEECH_MscEngine";
    
    /**
     * Replaced by the grammar id returned from a contact upload, with a NUL appended to it.
     */
    private String ContactGrammar = ContactGrammarID;
    
    // audio state
	private static final int ISR_AUDIO_SAMPLE_CONTINUE = 2;
	/**
	 * Status values for QISRAudioWrite: putAudioData writes chunks as CONTINUE, and endPutData
	 * writes its empty chunk as LAST.
	 */
	private static final int ISR_AUDIO_SAMPLE_LAST 	   = 4;
	
	/**
	 * 数据操作结果
	 */
    private MSCSessionInfo mOutParams = new MSCSessionInfo();
    
    /**
     * 配置类
     */
    private MscConfig mMscConfig = null;
    
    /**
     * 应用ID
     */
    private String mAppId = null;
    
    /**
     * 超时时间(ms)
     */
    private int mTimeout = 20000;
    
    /**
     * 是否初用始化
     */
	private boolean mInitOK = false;
	/**
	 * The user id used at the last login attempt; uploadMspContact compares it with the configured
	 * id to force a new login.
	 */
	private String mLastLoginUserId = "";
	/**
	 * Set true only when QMSPLogin returns 0; mspLogin clears it first and unInitialize clears it
	 * on logout.
	 */
	private boolean mIsLoginOk = false;
    
    /**
     * 会话ID
     */
    private char[] mSessionID = null;
    
    /**
     * 错误码
     */
    private int mErrorCode = 0;
    
    /**
     * putData是否结束
     */
    private boolean mIsPutDataDone = false;
    
    /**
     * 结果
     */
    private byte[] mResult = null;
    
    /**
     * 构造方法
     * 
     * @param context
     *            Context
     */
    public MscEngine(Context context)
    {
        // The config supplies the init, login and session parameter strings.
        mMscConfig = new MscConfig(context);
    }
    
    /**
     * 结果及状态处理
     * 
     * @return MscResultStatus
     */
    private MscResultStatus getResultAndStatus()
    {
        // 获取当前识别结果
    	mResult = MSC.QISRGetResult(mSessionID, mOutParams);

    	// 获取错误信息
        mErrorCode = mOutParams.getQisrErrCode();
    	
        // 生成状态
        MscResultStatus status = null;
        // Any nonzero error code yields error, whatever the result status says.
        if (0 == mErrorCode)
        {
            int rslt_status = mOutParams.getQisrRsltStatus();
            // noResult is the default, so status 2 and any unlisted code report noResult.
            status = MscResultStatus.noResult;
            Logging.i(TAG, "getResultAndStatus = " + mResult + ", RsltStatus is " +rslt_status);
            switch (rslt_status)
            {
                // Status 5 reports resultOver whether or not a result came back.
                case 5:
                	status = MscResultStatus.resultOver;
                    break;
                    
                // Status 0 means hasResult only when QISRGetResult returned data.
                case 0:
                	// 有数据
                	if (null == mResult)
                	{
                		status = MscResultStatus.noResult;
                	}
                	else
                	{
                		status = MscResultStatus.hasResult;
                	}
                	break;
                    
                case 2:
                default:
                	break;
            }
        }
        else {
        	Logging.i(TAG, "getResultAndStatus: error " + "errorcode is "+ mErrorCode );
        	status = MscResultStatus.error;
        }
                
        return status;
    }
    
	/**
	 * putdata录音数据
	 * @param data
	 * @param length
	 * @return 成功返回true，失败返回false
	 */
    private boolean putData(byte[] data, int length, int status)
    {
    	// Without a session id it returns false and makes no native call, leaving mErrorCode
    	// unchanged.
    	boolean isOk = false;
    	
    	// ksid合法才上传数据
    	if (null != mSessionID)
    	{
    		// 上传音频
        	int ret = MSC.QISRAudioWrite(mSessionID, data, length, status, mOutParams);  
        	// The error code is copied even when the write fails.
        	mErrorCode = mOutParams.getQisrErrCode();
        	if (ret == 0)
        	{
        		isOk = true;
        	}
    	}
    	
    	// 返回结果
    	return isOk;
    	
    }
    
    /**
     * 获取联系人语法ID
     * 
     * @return 联系人语法ID
     */
    public String GetContactGrammarID()
    {
        return ContactGrammar;
    }
    
    /**
     * putdata结束
     * @return
     */
    public boolean endPutData()
    {
    	byte audio[] = new byte[0];
    	// The flag is set before the write, so getResultStatus then polls directly even if the
    	// write fails.
    	mIsPutDataDone = true;
    	return putData(audio, 0, ISR_AUDIO_SAMPLE_LAST);
    }
    
    /**
     * 获取下行流量
     * 
     * @return 0失败，大于0成功
     */
    public int getDownTrafficFlow()
    {
    	// Reads the "downflow" session parameter into a 256-char buffer; the result stays 0 when
    	// the call fails, the value is null or its text does not parse as an int.
    	int flow = 0;
    	String key = "downflow\0";
    	char[] buffer = new char[256];
    	mOutParams.setQisrParamValue(buffer);
    	if(MSC.QISRGetParam(mSessionID,key.getBytes(), mOutParams) == 0){
    		char[] str = mOutParams.getQisrParamValue();
    		if(str != null)
    			try{
    				flow=Integer.parseInt(new String(str));
    			}catch(Exception e){};
    	}
    	return flow;
    }
    
    /**
     * 返回错误码
     * 
     * @return 错误码
     */
    public int getErrorCode()
    {
    	return mErrorCode;
    }
    
    /**
     * 返回转换结果
     * 
     * @return 数据转换结果
     */
    public byte[] getResult()
    {
    	return mResult;
    }
    
    /**
     * 返回转换状态
     * 
     * @return 数据转换状态
     */
    public MscResultStatus getResultStatus()
    {
    	// 结果状态
    	MscResultStatus retStatus = null;
    	
    	// putData未完成
    	if (!mIsPutDataDone)
    	{
    		// 等待状态
            int epstatus = mOutParams.getQisrRecogStatus();
            
            // 未进入等待
            if (epstatus != 0)
            {
            	// While audio is still being written, results are fetched only once the
            	// recognition status from the last write is 0; otherwise it reports noResult
            	// without a native call.
            	retStatus = MscResultStatus.noResult;
            }
            // 进入等待
            else 
            {
            	Logging.i(TAG, "putData getResult");
            	retStatus = getResultAndStatus();
            }
    	}
    	// putData已完成
    	else
    	{
    		// After endPutData, every call fetches results.
    		retStatus = getResultAndStatus();
    	}
    	
    	return retStatus;
    }
    
    /**
     * 获取上行流量
     * 
     * @return 0失败，大于0成功
     */
    public int getUpTrafficFlow()
    {
    	// The same steps as getDownTrafficFlow, for the "upflow" parameter.
    	int flow = 0;
    	String key = "upflow\0";
    	char[] buffer = new char[256];
    	mOutParams.setQisrParamValue(buffer);
    	if(MSC.QISRGetParam(mSessionID, key.getBytes(),mOutParams) == 0){
    		char[] str = mOutParams.getQisrParamValue();
    		if(str != null)
    			try{
                flow=Integer.parseInt(new String(str));
    			}catch(Exception e){}
    	}
    	return flow;
    }
    
    /**
     * 初始化
     * 
     * @param appId 应用ID
     * @param timeout 超时时间(ms)
     * @return true初始化成功,false失败
     */
    public boolean initialize(String appId, int timeout)
    {
    	// The appId and timeout are kept so the re-initialization inside other methods can reuse
    	// them.
    	this.mAppId = appId;
        String initParams = mMscConfig.getInitParam(appId, timeout);
        Logging.i(TAG, "initParams = " + initParams);
        this.mTimeout = timeout;
        // QISRInit returns 0 on success; any other code leaves mInitOK false.
        mErrorCode = MSC.QISRInit(initParams.getBytes());
        Logging.i(TAG, "init msc result : " + mErrorCode);
        if (mErrorCode != 0)
        {
        	mInitOK = false;
        }
        else
        {
        	mInitOK = true;
        }
        return mInitOK;
    }
    
    public boolean mspLogin()
    {
		// It logs out and clears the flag first, so a skipped or failed login always ends with
		// mIsLoginOk false.
		MSC.QMSPLogOut();
		mIsLoginOk = false;
    	// A login needs a finished initialize and a configured user id; otherwise it returns false
    	// without contacting MSP.
    	if(mInitOK && mMscConfig.getUserId() != null)
    	{
    		mLastLoginUserId = new String(mMscConfig.getUserId());
    		Logging.d(TAG, "mspLogin params=" + mMscConfig.getLoginParam(mAppId) + " user=" + mLastLoginUserId);
        	// When no password is configured, null is passed as the password.
        	byte[] pwd = null;
        	if(mMscConfig.getUserPasswd() != null)
        	{
        		pwd = mMscConfig.getUserPasswd().getBytes();
        	}
    		mErrorCode = MSC.QMSPLogin(mMscConfig.getUserId().getBytes(), pwd,
    				mMscConfig.getLoginParam(mAppId).getBytes());
            if (mErrorCode != 0)
            {
            	mIsLoginOk = false;
            }
            else
            {
            	mIsLoginOk = true;
            }
            Logging.d(TAG, "mspLogin status=" + mIsLoginOk + " ret=" + mErrorCode);
    	}
    	else
    	{
    		Logging.d(TAG, "mspLogin not init or passwd user null.");
    	}
    	return mIsLoginOk;
    }
    
    /**
     * Returns the raw QMSPSearch reply, or null when initialization or login fails.
     */
    public byte[] mspSearch(String param, String text, int timeout)
    {
    	byte[] retdata = null;
    	
    	// 判断是否反初始化
    	if (!mInitOK)
    	{
    		// When not initialized, it finalizes and initializes again, and returns null if that
    		// fails.
    		Logging.d(TAG, "unInitialze");
    		unInitialize();
    		Logging.d(TAG, "initialize again");
    		if (!initialize(mAppId, mTimeout))
    		{
    			return retdata;
    		}
    	}

    	// Login is tried once; if it still fails, the method returns null.
    	if(!mIsLoginOk)
    	{
    		mspLogin();
    	}
    	if(!mIsLoginOk)
    	{
    		Logging.i(TAG, "mspSearch  mIsLoginOk flase.");
    		return retdata;
    	}
    	String search_params = mMscConfig.getSessionParam(param, timeout);
    	Logging.i(TAG, "mspSearch  enter param=" + search_params + " text=" + text);
		try {
			// The text goes as UTF-8 with a trailing NUL.
			byte[] w = (text+"\0").getBytes("utf-8");
			retdata = MSC.QMSPSearch(search_params.getBytes(), w, mOutParams);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Search errors come from the QMSP error field, not the QISR one.
		mErrorCode = mOutParams.getQmspErrCode();
		// A failure is only logged; the caller gets retdata as it is, possibly null.
		if (null == retdata || mErrorCode != 0)
		{
			Logging.e(TAG, "mspSearch  QMSPSearch error code=" + mErrorCode);
		}
		return retdata;
    }
    
    public boolean putAudioData(byte[] data, int length)
    {
        return putData(data, length, ISR_AUDIO_SAMPLE_CONTINUE);
    }
    
    /**
     * 开始会话
     * 
     * @param params
     * @param grammar
     * @param sampleRate
     * @return 成功返回true，失败返回false
     */
    public boolean sessionBegin(String params, String grammar, int sampleRate)
    {
    	boolean isOk = false;
    	// 判断是否反初始化
    	if (!mInitOK)
    	{
    		Logging.d(TAG, "unInitialze");
    		unInitialize();
    		Logging.d(TAG, "initialize again");
    		if (!initialize(mAppId, mTimeout))
    		{
    			return isOk;
    		}
    	}
    	
    	// params 和 grammar不能为空
    	if (null == params)
    	{
    		// Null params or grammar become empty strings before the config builds the session
    		// strings.
    		params = "";
    	}
    	if (null == grammar)
    	{
    		grammar = "";
    	}
    	
        String sessionParams = mMscConfig.getSessionParam(params, sampleRate);
        String sessionGrammar = mMscConfig.getSessionGrammar(grammar);
        
        // Cleared so that getResultStatus, for the new session, waits on the recognition status
        // again.
        mIsPutDataDone = false;
        
        Logging.d(TAG, "sessionBegin enter grammar= " + sessionGrammar + ", params= " + sessionParams);
        // The returned id is stored even on failure; success depends only on the error code.
        mSessionID = MSC.QISRSessionBegin(sessionGrammar.getBytes(), sessionParams
                .getBytes(), mOutParams);
        Logging.d(TAG, "sessionBegin end: ret = " + mOutParams.getQisrErrCode());
        
        // 成功获得SessonID
        mErrorCode = mOutParams.getQisrErrCode();
        if (mErrorCode == 0)
        {
        	isOk = true;
        }
        
        return isOk;
    }
    
    /**
     * 结束会话
     * 
     * @param hints
     */
    public void sessionEnd(String hints)
    {
    	// With no open session nothing happens; otherwise hints must be non-null because getBytes
    	// is called on it.
    	if (null != mSessionID)
    	{
    		Logging.i(TAG, "sessionEnd enter ");
    		Date d1=new Date();
    		MSC.QISRSessionEnd(mSessionID, hints.getBytes());
    		Logging.i(TAG,"sessionEnd time:"+(new Date().getTime()-d1.getTime()));
    		// Clearing the id makes putData reject later audio and makes a second sessionEnd do
    		// nothing.
    		mSessionID = null;
    	}
    }
    
    public void setAppConfig(AppConfig cfg){
    	// Ignored while mMscConfig is null, which setMscConfig can set.
    	if(mMscConfig != null){
    		mMscConfig.setAppconfig(cfg);
    	}
    }
    
    /**
     * 设置语法ID
     * 
     * @param grammarID 语法ID
     */
    public void setContactGrammarID(String grammarID)
    {
        this.ContactGrammar = grammarID;
    }
    
    /**
     * 设置MSC配置
     * 
     * @param mscConfig MSC配置
     */
    public void setMscConfig(MscConfig mscConfig)
    {
        this.mMscConfig = mscConfig;
    }
    
    /**
     * 反初始化
     */
    public void unInitialize()
    {
    	// The init flag is cleared first, logout happens only after a successful login, then
    	// QISRFini runs.
    	mInitOK = false;
    	if(mIsLoginOk){
    		MSC.QMSPLogOut();
    		mIsLoginOk = false;
    	}
        MSC.QISRFini();
    }
    
    /**
     * 上传联系人
     * 
     * @param contactsString contact值
     * @return 成功返回true，失败返回false
     */
    public boolean uploadContact(String contactsString)
    {
    	Logging.i(TAG, "uploadContact sessionBegin enter");
    	boolean isOk = false;
        byte[] ret = null;
        
        // 判断是否反初始化
        if (!mInitOK)
        {
        	Logging.d(TAG, "unInitialze");
        	unInitialize();
        	Logging.d(TAG, "initialize again");
        	if (!initialize(mAppId, mTimeout))
        	{
        		return isOk;
        	}
        }
        
        // 开始会话
        char[] sessionId = MSC.QISRSessionBegin(ContactGrammarID.getBytes(), ContactParams16K
                .getBytes(), mOutParams);
        // A local session id is used, so an open recognition session in mSessionID is left as it
        // is.
        Logging.i(TAG, "uploadContact sessionBegin leavel:" + mOutParams.getQisrErrCode());
        if (mOutParams.getQisrErrCode() == 0 && null != sessionId)
        {
	        // 上传联系人
	        String params1 = null;
	        
	        // 修改
	        if(this.ContactGrammar != null && this.ContactGrammar.length()>1)
	        {
	            // The eid is sent only when ContactGrammar is longer than one char; the starting
	            // "\0" has length 1, so the first upload sends plain "dtt=xml".
	            params1 = "dtt=xml,eid=" + this.ContactGrammar;
	        }
	        // 新建
	        else
	        {
	        	params1 = "dtt=xml";
	        }
	        Logging.d(TAG, "uploadContact dataType = " + params1);
		    try {
		    	// The payload is UTF-8 with a NUL, and the length passed includes that NUL.
		    	byte[] w = (contactsString+"\0").getBytes("utf-8");
		    	Logging.i(TAG, "uploadContact QISRUploadData enter。contact:" + contactsString);
		    	ret = MSC.QISRUploadData(sessionId, "contact".getBytes(), w,w.length,
		    			params1.getBytes(), mOutParams);
		    	Logging.i(TAG, "uploadContact QISRUploadData leavel:" + mOutParams.getQisrErrCode());
		    } catch (UnsupportedEncodingException e1) {
		    }
		    
		    // 成功上传
		    if (null != ret && mOutParams.getQisrErrCode() == 0)
		    {
		        // The returned id, with a NUL appended, becomes the new contact grammar.
		        ContactGrammar = (new String(ret) + "\0");
		        Logging.i(TAG, "uploadContact QISRSessionEnd enterContactGrammar new=" + ContactGrammar);
		        // The session is ended on success and on failure alike.
		        MSC.QISRSessionEnd(sessionId, "".getBytes());
		        Logging.i(TAG, "uploadContact QISRSessionEnd leavel:" + mOutParams.getQisrErrCode());
		        isOk = true;
		    }
		    else
		    {
		    	Logging.i(TAG, "uploadContact QISRSessionEnd enter");
		    	MSC.QISRSessionEnd(sessionId, "".getBytes());
		    	Logging.i(TAG, "uploadContact QISRSessionEnd leavel:" + mOutParams.getQisrErrCode());
		    }
        }
        
        return isOk;
    }
    
    /**
     * 联系人上传
     * 
     * @param metaString contact值
     * @return 成功返回true，失败返回false
     */
    public boolean uploadMspContact(String metaString)
    {
    	Logging.i(TAG, "uploadMspContact  enter \n");
    	boolean isOk = false;

        // 判断是否反初始化
    	if (!mInitOK)
    	{
    		Logging.d(TAG, "unInitialze");
    		unInitialize();
    		Logging.d(TAG, "initialize again");
    		if (!initialize(mAppId, mTimeout))
    		{
    			return isOk;
    		}
    	}
    	String userId = mMscConfig.getUserId();
    	// A change of configured user clears the login flag so the upload runs under the current
    	// user.
    	if(userId != null && !userId.equals(mLastLoginUserId))
    	{
    		Logging.d(TAG, "uploadMspContact need Login:" + mLastLoginUserId + " != " + userId);
    		mIsLoginOk = false;
    	}
    	if(!mIsLoginOk)
    	{
    		mspLogin();
    	}
    	if(!mIsLoginOk)
    	{
    		Logging.i(TAG, "uploadMspContact  mIsLoginOk flase.");
    		return false;
    	}
		try {
			byte[] w = (metaString+"\0").getBytes("utf-8");
			// Every zero byte except the appended last one becomes a space; "a\0b" gives bytes 61
			// 00 62 00 and is sent as 61 20 62 00.
			for(int i=0;i< w.length-1;i++)
			{
				if(w[i] == 0)
				{
					w[i]=' ';
				}
			}
			String query = "sub=iat,dtt=contact";
			if(w == null)
			{
				Logging.e(TAG, "uploadMspContact contacts null");
				return false;
			}
			// Uploads the data under the name "contacts" with the contact query; a null reply or
			// nonzero QMSP error returns false.
			byte[] ret =MSC.QMSPUploadData("contacts".getBytes(), w,w.length,query.getBytes(),mOutParams);
			mErrorCode = mOutParams.getQmspErrCode();
			if(null == ret || 0 != mErrorCode )
			{
				Logging.e(TAG, "uploadMspContact QMSPUploadData error code=" + mErrorCode);
				return false;
			}
			// The returned id, with a NUL appended, becomes the contact grammar, as in
			// uploadContact.
			this.ContactGrammar = new String(ret) + "\0";
			Logging.i(TAG, "uploadMspContact QMSPUploadData OK grammar=" + ContactGrammar);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			Logging.e(TAG, "uploadMspContact contacts null");
			return false;
		}
    	return true;
    }
}
