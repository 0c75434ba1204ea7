/*
 * Drives text-to-speech through the MSC QTTS native calls. initTts only stores configuration.
 * speak initializes lazily, opens a session from the MscConfig string plus default speed, volume
 * and mode, sends GB2312 text, streams audio chunks to the listener, ends the session on every
 * path and returns an error code, 0 on success. One MSCSessionInfo receives status and error
 * output for all native calls, the traffic queries included. stop sets a flag checked between
 * steps and in the audio loop, and destory finalizes the library until the next lazy init.
 */
package com.iflytek.business.speech.msc.impl;

import com.iflytek.business.operation.entity.AppConfig;
import com.iflytek.business.speech.msc.interfaces.ITtsMscListener;
import com.iflytek.msc.MSC;
import com.iflytek.msc.MSCSessionInfo;
import com.iflytek.util.log.Logging;

import java.io.UnsupportedEncodingException;

/*
 * TTS引擎
 */

public class TtsMscEngine {
    
    private static final String TAG = "SPEECH_TtsMscEngine";
    
    
    private static final String DEF_CHARACTER_SET = "GB2312";
    
    
    /**
     * Modes map to the ssm session parameter: MODE_SYN gives ssm=0, and any other value gives
     * ssm=1.
     */
    public static final int MODE_SYN = 0;//ssm=0
    
    public static final int MODE_ASYN = 1;//ssm=1

private String mAppid;//应用标示

private int mTimeout;//超时时间

private MscConfig mMscConfig;

/**
 * Both defaults are 50, which getSpeedParams and getVolumeParams map to medium.
 */
private static final int DEF_SPEED = 50;//语速

private static final int DEF_VOLUME = 50;//音量

    
    /**
     * Shared output holder: each QTTS call writes its synthesis status and error code here, and
     * speak reads the error code from it after a failure.
     */
    private MSCSessionInfo mQttsQisrOut = new MSCSessionInfo();
    // 会话id
    private char[] mSessionId;

    /**
     * Cleared at the start of each speak and set by stop; checked after each step of speak and on
     * every turn of the audio loop.
     */
    private boolean mAbortTTS = false;
    
    /**
     * True only after QTTSInit returned 0; cleared by destory, so the next speak initializes
     * again.
     */
    private boolean mInitOk;
    
    // 上次写入文本的错误码，文本为空时为10100
    private int mTextPutErrCode;
    
    private AppConfig mAppConfig;
    
    /**
     * The timeout defaults to 10000 and the app id to empty until initTts supplies values.
     */
    public TtsMscEngine() {
        super();
        mAppid="";
        mTimeout=10000;
    }
    /**
     * 去终止TTS播放
     */
    public void stop(){
        Logging.e(TAG, "stop");
        // stop is not synchronized, so it can run while speak holds the object lock; it only
        // raises the flag, and the current native call finishes first.
        mAbortTTS=true;
    }
    
    private char[] getByteByString(String src) {
        // Copies the GB2312 bytes one per char by a plain cast; returns null for null or empty
        // input or for an unsupported charset.
        char[] buffer = null;
        if (src != null && src.length() != 0) {
             byte[] _data;
             try {
                 _data = src.getBytes(DEF_CHARACTER_SET);
                 buffer = new char[_data.length];
                 for (int i = 0; i < _data.length; i++) {
                     buffer[i] = (char) _data[i];
                 }
             } catch (UnsupportedEncodingException e) {
                 e.printStackTrace();
             }
        }else{
            Logging.d(TAG, "getByteByString null or size is 0.");
        }
        return buffer;
    }

    private String getModeParams(int mode) {
        final String params;
        if (mode == MODE_SYN) {
            // eg:ssm=0
            params = "ssm=0";
        } else {
            // eg:ssm=1
            params = "ssm=1";
        }
        return params;
    }

    private String getSpeedParams(int speed) {
        String params;
        // Ranges are tested in order, so 20 matches the first branch and gives x-slow. For
        // example, 50 gives medium, and negative values or values above 100 fall back to medium.
        if (speed >= 0 && speed <= 20) {
                params = "spd=x-slow";
        } else if (speed >= 20 && speed < 40) {
                params = "spd=slow";
        } else if ((speed >= 40 && speed < 60)) {
                params = "spd=medium";
        } else if (speed >= 60 && speed < 80) {
                params = "spd=fast";
        } else if (speed >= 80 && speed <= 100) {
                params = "spd=x-fast";
        } else {
                params = "spd=medium";
        }
        return params;
    }
    private String getVolumeParams(int vol) {
    String params;
    // Only exactly 0 is silent; 1 to 19 gives x-soft and 50 gives medium, while negatives or
    // values above 100 fall back to medium.
    if (vol == 0) {
            params = "vol=silent";
    } else if (vol > 0 && vol < 20) {
            params = "vol=x-soft";
    } else if (vol >= 20 && vol < 40) {
            params = "vol=soft";
    } else if ((vol >= 40 && vol < 60)) {
            params = "vol=medium";
    } else if (vol >= 60 && vol < 80) {
            params = "vol=loud";
    } else if (vol >= 80 && vol <= 100) {
            params = "vol=x-loud";
    } else {
            params = "vol=medium";
    }
    return params;
    }

    private boolean qttsAudioGet(ITtsMscListener listener) {
        byte[] data_out;
        boolean result=false;
        // The status is reset before looping so that a status 2 left from an earlier session does
        // not skip audio retrieval.
        mQttsQisrOut.setQttsSynthStatus(0);
        // Status 2 ends the loop as synthesis complete; a nonzero error code or a stop ends it
        // early.
        while (mQttsQisrOut.getQttsSynthStatus() != 2 && !mAbortTTS
                && mQttsQisrOut.getQttsErrCode() == 0) {
            data_out = MSC.QTTSAudioGet(mSessionId, mQttsQisrOut);

            Logging.d(TAG, "AudioGet staus="+mQttsQisrOut.getQttsSynthStatus()+",QttsErrCode="+mQttsQisrOut.getQttsErrCode());

            if(data_out!=null)
            {
            Logging.d(TAG, "AudioGet buf_length="+data_out.length);
            }
            if (data_out != null && listener!=null && !mAbortTTS) {
                // A listener returning false stops retrieval, and the call then reports failure
                // unless that chunk already carried status 2.
                if(!listener.onAudioGet(data_out)){
                    Logging.d(TAG, "AudioGet onAudioGet false");
                    break;
                }
            }
        }
        if (mQttsQisrOut.getQttsSynthStatus() != 2 || mAbortTTS
                || mQttsQisrOut.getQttsErrCode() != 0) {
            Logging.d(TAG, "AudioGet Error="+mQttsQisrOut.getQttsErrCode());
            
        }else{
            result=true;
        }
        return result;
    }
    private boolean qttsFini() {
        Logging.d(TAG, "QTTSFini begin");
        int err_code = MSC.QTTSFini();
        if (err_code != 0) {
            Logging.d(TAG, "QTTSFini Error Code = "+err_code);
        }else{
            Logging.d(TAG, "QTTSFini end");
        }
        return err_code==0;
    }

        private void qttsInit() {
                // Without both configs the call returns and mInitOk keeps its value, so the
                // session begin fails and speak returns the holder's error code.
                if(mMscConfig==null || mAppConfig==null){
                        Logging.e(TAG, "QTTSInit config null");
                        return;
                }
                final String params = mMscConfig.getInitParam(mAppid,mTimeout);
                Logging.d(TAG, "QTTSInit params = "+params);
                final int err_code = MSC.QTTSInit(params.getBytes());
            if (err_code == 0) {
                Logging.d(TAG, "QTTSInit end ");
                mInitOk=true;
            } else {
                Logging.e(TAG, "QTTSInit error="+err_code);
                mInitOk=false;
            }
    }
    private boolean qttsSessBegin(int mode) {
            // Initialization is retried on every session begin until it succeeds.
            if(!mInitOk){
                    qttsInit();
            }
            boolean result=false;
            if(mInitOk){
                String params = mMscConfig.getSessionParam(mAppid,mTimeout);
                // For example, mode MODE_SYN with the defaults appends
                // ",spd=medium,vol=medium,ssm=0" to the config's session string.
                params=params+","+getSpeedParams(DEF_SPEED)+","+getVolumeParams(DEF_VOLUME)+","+getModeParams(mode);
                Logging.d(TAG, "QTTSSessionBegin params="+params);
                mSessionId = MSC.QTTSSessionBegin(params.getBytes(), mQttsQisrOut);
                result=true;
                // A session counts as open only with a non-null id and error code 0.
                if (mSessionId == null || mQttsQisrOut.getQttsErrCode() != 0) {
                    Logging.e(TAG, "QTTSSessionBegin Error ="+mQttsQisrOut.getQttsErrCode());
                    result=false;
                }else{
                    Logging.d(TAG, "QTTSSessionBegin end");
                }
            }
            return result;
    }
    private boolean qttsSessEnd() {
        boolean result=true;
        // Without a session id there is nothing to end, and the result is true.
        if(mSessionId!=null){
            Logging.d(TAG, "QTTSSessionEnd into");
            final int ret = MSC.QTTSSessionEnd(mSessionId, null);
            if (ret != 0) {
                Logging.d(TAG, "QTTSSessionEnd Error Code = "+ret);
            }else{
                Logging.d(TAG, "QTTSSessionEnd end");
            }
            result=ret==0;
        }
        return result;
    }

    private boolean qttsTextPut(String text) {
        int ret = 0;
        boolean result=false;
        // Preset so that null or empty text returns early with the code left at 10100, which speak
        // then returns.
        mTextPutErrCode = 10100;
        if (text==null || text.length()==0) {
            return result;
        }
        try {
            byte[] textBytes = text
                    .getBytes("GB2312");
            ret = MSC.QTTSTextPut(mSessionId, textBytes);
            Logging.d(TAG, "QTTSTextPut Error Code = "+ret);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        result=ret==0;
        mTextPutErrCode = ret;
        return result;
    }
    
    /**
     * 获取此次会话上传的流量
     */ 
    public int getUpTrafficFlow() {
        // Points the shared holder's parameter buffer at a fresh 256-char array, asks for upflow
        // of the current session and parses the returned text; a nonzero return or unparsable text
        // gives 0.
        char[] valueByte = new char[256];
        int flow = 0;
        MSCSessionInfo _qttsInfo = mQttsQisrOut;
        
        _qttsInfo.setQttsParamValue(valueByte);
        String para = "upflow"+'\0';
        int ret = MSC.QTTSGetParam(mSessionId, para.getBytes(), _qttsInfo);
        if (ret == 0) {
            if(_qttsInfo.getQttsParamValue()!=null){
                try {
                    flow = Integer.parseInt(new String(_qttsInfo.getQttsParamValue()));
                } catch (Exception e) {
                }
            }
        }
        return flow;
    }
    /**
     * 获取此次会话下行流量
     */ 
    public int getDownTrafficFlow() {
        char[] valueByte = new char[256];
        int flow = 0;
        MSCSessionInfo _qttsInfo = mQttsQisrOut;
        
        _qttsInfo.setQttsParamValue(valueByte);
        // Same as getUpTrafficFlow but for downflow; both reuse mQttsQisrOut and replace its
        // parameter buffer.
        String para = "downflow"+'\0';
        int ret = MSC.QTTSGetParam(mSessionId, para.getBytes(), _qttsInfo);
        if (ret == 0) {
            if(_qttsInfo.getQttsParamValue()!=null){
                try {
                    flow = Integer.parseInt(new String(_qttsInfo.getQttsParamValue()));
                } catch (Exception e) {
                }
            }
        }
        return flow;
    }
    /**
     * 销毁TTS资源
     */
        public void destory(){
                // The flag is cleared first, so a second call does nothing and the next speak
                // initializes again.
                if(mInitOk){
                        mInitOk=false;
                        qttsFini();
                }
        }
    /**
     * 初始化TTS
     */
    public void initTts(String appid,int timeout,MscConfig mscConfig,AppConfig appConfig){
    // No native call happens here; initialization waits for the first speak.
    mMscConfig=mscConfig;
    mAppConfig=appConfig;
    mAppid=appid;
    mTimeout=timeout;
    }
   /**
     * 同步TTS
    */
    public synchronized int speak(String text,ITtsMscListener listener,int mode) {
        // The code depends on where speak stopped. A failed session begin gives the holder's error
        // code, a failed text put gives mTextPutErrCode, and failed retrieval gives the holder's
        // code again. A stop between steps takes that step's failure branch, which can return 0.
        int errorCode = 0;
        mAbortTTS = false;
        if (qttsSessBegin(mode) && !mAbortTTS) {
            if (qttsTextPut(text) && !mAbortTTS) {
                if (qttsAudioGet(listener)) {
                     // 合成成功
                }else{
                    // 合成失败
                    errorCode = mQttsQisrOut.getQttsErrCode();
                }
                qttsSessEnd();
            } else {
                errorCode = mTextPutErrCode;
                qttsSessEnd();
            }
        } else {
            errorCode = mQttsQisrOut.getQttsErrCode();
            qttsSessEnd();
        }
        return errorCode;
    }
}
