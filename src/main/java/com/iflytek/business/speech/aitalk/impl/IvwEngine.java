/*
 * Drives the wake-word engine through the Ivw native bindings. Construction creates the native
 * engine from two packaged resource files, sets a confidence threshold, and copies the keyword and
 * command files into the app's data folder. start launches an IvwRunTask thread that holds
 * mRunlock while the native start runs, so the lock doubles as the running flag that stop,
 * release, appendData and endData check. stop and release signal the native engine, then poll the
 * lock until it frees or about half a second passes.
 */
package com.iflytek.business.speech.aitalk.impl;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.iflytek.aitalk.Ivw;
import com.iflytek.business.speech.aitalk.interfaces.IIvwListener;
import com.iflytek.util.log.Logging;
import com.iflytek.util.system.FileManager;

import java.io.File;
import java.io.FileDescriptor;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 唤醒引擎类
 * @ClassName:     IvwEngine.java
 * @Description:
 */
public class IvwEngine {
	private String mGrammarPath;
	private static final String TAG = "SPEECH_IvwEngine";	
	private Context mContext;
	/**
	 * Base of the app's private data folder. The package name and a slash are appended to it to
	 * form mGrammarPath.
	 */
	private static final String APPDATA = "/data/data/";	
	/**
	 * Both files are packaged under the ivw asset folder. The start offset of each is passed to
	 * the native create, together with the descriptor of the first.
	 */
	private final String[] RESOURCES = {"ivCMNParam.jet","ivModel.jet"};
	/**
	 * Threshold written under KEY_PARAM_CM right after the native create.
	 */
	private static final int DEF_MIN_CM = -300;	
	/** 唤醒阈值设置参数 **/
	public static int KEY_PARAM_CM = 0x0501;
	private static final String DEVIDER = "/";
	private static final String SRCFILES = "ivw";
	public static final String KEYWORD_FILE = "keyword";
	public static final String KEYWORD_CMD_FILE = "cmd";
	/** 等待队列时间2s **/
	private static final int TIMEOUT_WAIT_QUEUE = 2000;
	/** 每段等待20 ms */
	private static final long WAIT_DELAY = 20;
	/** release等待时间500ms **/
	private static final int WAIT_TIMEOUT = 500;
	/** 线程运行锁 **/
	final ReentrantLock mRunlock = new ReentrantLock();
	/** 判断之前是否初始化过，主要针对在init的过程中出现异常 **/
	private Boolean isInited = false;

	public IvwEngine(Context context) {
		mContext = context;
		initEngine();
	}
	/**
	 * Copies only when the destination file is missing. An existing file is kept and counts as
	 * success.
	 */
	private boolean copyAssetToData(Context context, String dstFileName, String srcFileName){
		/* 检测是否需要拷贝 */
		File files = new File(dstFileName);
		boolean bRet = true;
		if(!files.exists()) {
			bRet = FileManager.copyAssetFile(context, dstFileName, srcFileName);	
			Logging.d(TAG,"copy "+dstFileName+" ret="+bRet);			
		}
		return bRet;
	}
	/**
	 * 初始化配置设置，资源文件的拷贝和设置个固定参数
	 */
	private void initEngine() {
		synchronized(isInited) {
			mGrammarPath = APPDATA + mContext.getPackageName() + DEVIDER;
			// One offset per resource, in RESOURCES order, read from each asset's descriptor.
			long [] fileOffsets = new long[RESOURCES.length];
			try {
				for (int i = 0; i < RESOURCES.length; i++) {
					String resName = SRCFILES +DEVIDER+RESOURCES[i];
					AssetFileDescriptor openFd = mContext.getResources().getAssets().openFd(resName);
					fileOffsets[i] = openFd.getStartOffset();
				}
				FileDescriptor resFd = mContext.getResources().getAssets().openFd(SRCFILES + DEVIDER + RESOURCES[0]).getFileDescriptor();

				Logging.e(TAG,"JniCreate mGrammarPath=" + mGrammarPath+" resFd="+resFd);
				int tempRet;
				tempRet = Ivw.JniCreate(mGrammarPath, resFd, fileOffsets);

				// A nonzero result marks the engine uninitialised, but the threshold and the file
				// copies below still run.
				if(tempRet!=0) {
					Logging.e(TAG,"JniCreate error="+tempRet);
					isInited = false;
				} else {
					isInited = true;
				}

				//设置阈值
				tempRet = Ivw.JniSetParam(KEY_PARAM_CM, DEF_MIN_CM);
				Logging.e(TAG,"JniSetParam ret="+tempRet);

				// The destination names match the file names start later gives to the run task.
				copyAssetToData(mContext, mGrammarPath+KEYWORD_FILE, SRCFILES +DEVIDER+KEYWORD_FILE);
				copyAssetToData(mContext, mGrammarPath+KEYWORD_CMD_FILE, SRCFILES +DEVIDER+KEYWORD_CMD_FILE);
			} catch (Exception e) {
				// Any failure, such as a missing asset, is only printed. isInited keeps its
				// previous value, so start will try initialisation again.
				e.printStackTrace();
			}
		}
	}


	/**
	 * 启动后台线程运行唤醒引擎
	 * @param callback
	 * @param gramFile
	 * @param cmdFile
	 */
	private void startRunThread(IIvwListener callback, String gramFile, String cmdFile) {
		IvwRunTask taskThread = new IvwRunTask(this, callback, gramFile, cmdFile);
		Thread threadListener = new Thread(taskThread);
		// The log tag carries the thread id so separate runs can be told apart in the logs.
		taskThread.logTag=TAG+"(Thread_"+threadListener.getId()+")";
		threadListener.start();
	}

	/**
	 * 启动唤醒引擎
	 */
	public void start(IIvwListener callback) {
		// Initialisation is retried once. If it still fails, the callback gets 800031 and no
		// thread starts.
		if (!isInited) {
			Logging.d(TAG,"start but not init ->reinit");
			initEngine();
		}
		if (!isInited) {
			if(callback!=null){
				callback.onIvwError(800031);
			}
			return;
		}
		startRunThread(callback, KEYWORD_FILE, KEYWORD_CMD_FILE);

	}

	/**
	 * 返回引擎是否在运行
	 * @return
	 */
	public boolean isRuning() {
		// True while a run task holds the lock, from its tryLock until the native start returns.
		return mRunlock.isLocked();
	}

	/**
	 * 停止唤醒引擎
	 */
	public void stop() {
		// Signals only when a run holds the lock, then sleeps 20 ms at a time until the lock
		// frees. After 26 sleeps waitcount is 520, which exceeds 500, so the wait ends at about
		// half a second. Interrupts are printed and waiting continues.
		if (mRunlock.isLocked()) {
			Logging.i(TAG, "Ivw.stop ");
			int ret = Ivw.JniStop();

			int waitcount = 0;
			while (mRunlock.isLocked()) {
				try {
					Thread.sleep(WAIT_DELAY);
					waitcount += WAIT_DELAY;
					if (waitcount > WAIT_TIMEOUT) {
						break;
					} else {
						Logging.i(TAG, "Ivw.stop wait.... ");
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Logging.i(TAG, "Ivw.stop ret" + ret);

		} else {
			Logging.i(TAG, "Ivw.stop not runing.");
		}
		
	}

	/**
	 * 释放唤醒引擎
	 */
	public void release(){
		// Stops and waits as stop does, even when no run is active, then destroys the native
		// engine. isInited is cleared so the next start initialises again.
		if(isInited){
			Logging.i(TAG, "release Ivw.JniStop ret="+Ivw.JniStop());
			int waitcount = 0;
			while( mRunlock.isLocked()){
				try {
					Thread.sleep(WAIT_DELAY);
					waitcount+=WAIT_DELAY;
					if(waitcount>WAIT_TIMEOUT){
						break;
					}else{
						Logging.i(TAG, "Ivw.Destroy wait.... ");
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			int tempret = Ivw.JniDestroy();
			isInited = false;
			Logging.i(TAG, "Ivw.JniDestroy ret=" + tempret);
		}		
	}

	public int appendData(byte[] buffer, int count){
		int tempRet = 0;
		// Audio reaches the native engine only while a run holds the lock. Otherwise nothing is
		// sent and 0 is returned.
		if(mRunlock.isLocked()) {
			tempRet = Ivw.JniAppendData(buffer, count);			
		}else{
			Logging.i(TAG, "Ivw.appendData not runing. ");
		}
		return tempRet;
	}

	public int endData(){
		int tempRet = 0;
		if(mRunlock.isLocked()) {
			tempRet = Ivw.JniEndData();		
		}else{
			Logging.i(TAG, "Ivw.endData not runing. ");
		}
		return tempRet;
	}
}
