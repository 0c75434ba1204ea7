/*
 * Client wrapper that binds to the speech service by action string and forwards calls to it
 * through ISpeechService. The constructor starts the bind. Once the connection delivers the
 * binder, mService is set and the optional init listener is notified. Until then, calls are
 * silently dropped or return false. Each forwarding method catches RemoteException and requests a
 * rebind, and destroy unbinds and clears the connection and listener.
 */
package com.iflytek.business.speech;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

/** 
* @ClassName: SpeechServiceUtil 
* @Description: speech服务工具类
*/
public class SpeechServiceUtil {
	/**
	 * Callback invoked from onServiceConnected to signal that calls will now reach the service.
	 */
	public interface ISpeechInitListener {
		public void onSpeechInit();
	}
	
    private static final String SPEECH_SERVICE_ACTION = "com.iflytek.viafly.SpeechService";
    
	private ISpeechInitListener mInitListener;

    private ISpeechService mService;
    private Context mContext;
    
    private ServiceConnection mConnection = new  ServiceConnection() {

        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = ISpeechService.Stub.asInterface(service);
        	if (mInitListener != null) {
        		mInitListener.onSpeechInit();
        	}
        }
        // Clearing mInitListener means a later reconnect, such as one after a rebind requested on
        // a RemoteException, sets mService again without notifying the caller.
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mInitListener = null;
        }
    };

    public SpeechServiceUtil(Context context, ISpeechInitListener listener) {
        mInitListener = listener;
        mContext = context;
        
        // Although this check comes after the assignments, it still throws before any bind is
        // attempted, since startSpeechService needs mContext.
        if (mContext == null) {
        	throw new NullPointerException();
        }
        
        startSpeechService();
    }

    /** 
    * @Title: startRecognize 
    * @Description: 开启语音识别
    */
    public void startRecognize(Intent recognizeIntent, IRecognitionListener listener) {
    	// mService stays null until onServiceConnected runs, so a call made right after
    	// construction is dropped rather than queued.
    	if (mService != null) {
    		try {
				mService.startRecognize(recognizeIntent, listener);
			} catch (RemoteException e) {
				// A failed transaction is treated as a lost service. The call is not retried; only
				// a new bind is requested so that later calls can go through.
				startSpeechService();
			}
    	}
    }
    
    /** 
    * @Title: stopRecognize 
    * @Description: 主动停止语音识别
    */
    public void stopRecognize(IRecognitionListener listener) {
    	if (mService != null) {
    		try {
				mService.stopRecognize(listener);
			} catch (RemoteException e) {
				startSpeechService();
			}
    	}
    }

	/** 
	* @Title: searchText 
	* @Description: 提供文本数据进行识别
	*/
	public void searchText(String grammarType, String text,
			IRecognitionListener listener) {
    	if (mService != null) {
    		try {
				mService.searchText(grammarType, text, listener);
			} catch (RemoteException e) {
				startSpeechService();
			}
    	}
	}
    
    /** 
    * @Title: abortRecognize 
    * @Description: 取消识别
    */
    public void abortRecognize(IRecognitionListener listener) {
    	if (mService != null) {
    		try {
				mService.abortRecognize(listener);
			} catch (RemoteException e) {
				startSpeechService();
			}
    	}
    }

    /** 
    * @Title: isRecognizing 
    * @Description: 获取识别状态
    */
    public boolean isRecognizing(IRecognitionListener listener) {
    	if (mService == null) {
    		return false;
    	}
    	try {
            return mService.isRecognizing(listener);
		} catch (RemoteException e) {
        	startSpeechService();
            // Returns false both when the service is not connected and when the call failed, so
            // false does not distinguish an idle recognizer from an unreachable one.
            return false;
		} 
    }
    
    /** 
     * @Title: uploadCustomData 
     * @Description: 上传自定义词条
     */
    public void uploadCustomData(String[] customItems, String type, IRecognitionListener listener) {
    	if (mService != null) {
    		try {
				mService.uploadCustomData(customItems, type, listener);
			} catch (RemoteException e) {
				startSpeechService();
			}
    	}
    }
    
    public void speak(String text, String[] params, ITtsListener mTtsListener) {
    	if (mService != null) {
    		try {
                mService.speak(text, params, mTtsListener);
            } catch (RemoteException e) {
                startSpeechService();
            }
    	}
    }
    
    public void stopSpeak(ITtsListener listener) {
        if (mService != null) {
        	try {
                // The status integer returned by the service is discarded.
                mService.stopSpeak(listener);
            } catch (RemoteException e) {
                startSpeechService();
            }
        }
    }
    
    public boolean isSpeaking(ITtsListener listener) {
    	boolean isSpeakFlag = false;
    	if (mService != null) {
    		try {
	    		isSpeakFlag = mService.isSpeaking(listener);
	    	} catch (RemoteException e) {
            	startSpeechService();
            }
    	}
        return isSpeakFlag;
    }
    
    public void destroy() {
    	if (mConnection != null) {
    		// After this, mConnection is null, so a second destroy skips unbinding. mService is
    		// also null, so the forwarding methods do nothing.
    		mContext.unbindService(mConnection);
    	}
		mService = null;
		mInitListener = null;
		mConnection = null;
    }
    
    /** 
    * @Title: startSpeechService 
    * @Description: 绑定speech服务
    */
    private void startSpeechService() {
        // Binds by action alone, with BIND_AUTO_CREATE so the service is created if it is not
        // running. The boolean returned by bindService is ignored, so a failed bind leaves
        // mService null and later calls keep being dropped.
        mContext.bindService(new Intent(SPEECH_SERVICE_ACTION), mConnection, Context.BIND_AUTO_CREATE);
    }
}
