/*
 * A single shared front end for offline command recognition. It picks an Aitalk3 or Aitalk4
 * adapter, then guards engine calls with a small state machine held in mStatus. Engine creation
 * moves Uninit to Idle, and grammar and lexicon changes pass through Initiating and back to Idle.
 * startTalk moves Idle to Runing, and audio and end-of-data are forwarded only while Runing. The
 * internal RecognizerListener receives engine callbacks, while mExtendListener keeps the caller's
 * listener for the session. Calls made while no adapter exists log and return -1, false or
 * nothing.
 */
package com.iflytek.business.speech.aitalk.impl;

import android.content.Context;

import com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.util.log.Logging;

/**
 * @ClassName: AitalkRecognizer.java
 * @Description: AiTalk服务接口提供类
 */
public class AitalkRecognizer{
	/** 识别引擎现操作状体 **/
	private RecognizerStatus mStatus = RecognizerStatus.Uninit;
	/** 内部回调监听 */
	private IAitalkListener mSelfAitalklistener;
	/** 外部接口回调监听 **/
	IAitalkListener mExtendListener;
	/** 识别的场景语法文件 **/
	private String mSceneName = "";
	private Context mContext;

	/**
	 * Current engine adapter. It is null before createAitalkEngine runs, and also after a call
	 * with an unknown version.
	 */
	AitalkAccessor mAitalkAccessor;
	
	private static final String TAG = "SPEECH_AitalkRecognizer";

	/**
	 * Version codes accepted by createAitalkEngine. Any other value leaves no adapter.
	 */
	private static final int AITALK3=3;
	private static final int AITALK4=4;

	private AitalkRecognizer(Context context){
		// The internal listener is built once, with a reference to this recognizer, and the same
		// one is passed to every startTalk.
		mSelfAitalklistener=new RecognizerListener(this);
		mContext = context;
		mStatus = RecognizerStatus.Uninit;		
	}
	private static AitalkRecognizer mInstance = null;
	/**
	 * Lazily creates the single instance. The context is used only on the call that builds it;
	 * contexts passed later are ignored.
	 */
	public static AitalkRecognizer getInstance(Context context){
		if (mInstance==null)
			mInstance = new AitalkRecognizer(context);
		return mInstance;
	}
	/**
	 * 创建适用的底层接口
	 * @param ptrVersion
	 */
	public void createAitalkEngine(int ptrVersion){
		// Any existing adapter is destroyed first, so at most one engine is alive.
		if(mAitalkAccessor!=null){
			mAitalkAccessor.destroy();
			mAitalkAccessor=null;
		}
		switch (ptrVersion) {
		case AITALK3:
			mAitalkAccessor = new Aitalk3Accessor();
			break;
		case AITALK4:
			mAitalkAccessor = new Aitalk4Accessor();
			break;
		default:
			Logging.e(TAG, "Error engine type.");
		}
		// Creation failure and an unknown version both leave mStatus Uninit. From Uninit,
		// changeStatus refuses Initiating, Runing and Idle, so grammar, lexicon and start calls
		// fail until a create succeeds.
		if(mAitalkAccessor!=null && mAitalkAccessor.creatAitalkEngine(mContext)){
			mStatus = RecognizerStatus.Idle;
		}else{
			Logging.e(TAG, "createAitalkEngine type:" + ptrVersion + " error.");
			mStatus = RecognizerStatus.Uninit;
		}
	}
	/**
	 * @Title: bulidGrammar
	 * @Description: 重新构建动态语法
	 * @return 是否成功
	 */
	public boolean bulidGrammar(byte[] grm) {
		if(mAitalkAccessor==null){
			Logging.e(TAG, "bulidGrammar  mAitalkAccessor null.");
			return false;
		}		

		boolean result = false;
		// Allowed only from Idle. The build runs in Initiating, so a start or a second build made
		// meanwhile is refused. The status returns to Idle whatever the build result.
		if (changeStatus(RecognizerStatus.Initiating)) {
			result = mAitalkAccessor.buildGrammar(grm);

			changeStatus(RecognizerStatus.Idle);
		}
		else {
			Logging.e(TAG, "bulidGrammar  error.");
		}
		return result;
	}
	/**
	 * @Title: startTalk
	 * @Description: 开始语音识别
	 */
	public void startTalk(IAitalkListener listener, String grammarID) {
		if(mAitalkAccessor==null){
			Logging.e(TAG, "startTalk  mAitalkAccessor null.");
			return ;
		}
		// The scene is recorded before the state check, so it changes even when the start is
		// refused.
		mSceneName = grammarID;
		// Entering Runing succeeds only from Idle. Otherwise the caller gets error 800011 and the
		// engine is not touched.
		if (changeStatus(RecognizerStatus.Runing)) {
			// 保存回调接口引用
			mExtendListener = listener;
			mAitalkAccessor.startTalk(mSceneName, mSelfAitalklistener);
		}
		else {
			// 当前状态不允许启动，通知调用方
			if (listener != null)
				listener.onError(800011);
			// 失败时清空回调接口引用
			mExtendListener = null;
		}
	}
	/**
	 * Synchronized, so the check and the write happen as one step. Initiating and Runing may be
	 * entered only from Idle, and Idle never from Uninit; any other move is accepted. For example,
	 * Idle to Runing passes, but Runing to Initiating returns false and leaves the status
	 * unchanged.
	 */
	final synchronized boolean changeStatus(RecognizerStatus status) {
		boolean result = false;
		Logging.d(TAG,"changeStatus "+mStatus+" ==>"+status);
		if (status == RecognizerStatus.Initiating&&mStatus!=RecognizerStatus.Idle){
			Logging.d(TAG," changeStatus error "+mStatus);
			return result;
		}
		if (status == RecognizerStatus.Runing&&mStatus!=RecognizerStatus.Idle){
			Logging.d(TAG," changeStatus error "+mStatus);
			return result;
		}
		if (status == RecognizerStatus.Idle&&mStatus==RecognizerStatus.Uninit){
			Logging.d(TAG," changeStatus error "+mStatus);
			return result;
		}		
		mStatus = status;
		result = true;
		return result;
	}

	/**
	 * Does not change mStatus, so the recognizer is still Runing when this call returns.
	 */
	public void stopTalk() {
		if(mAitalkAccessor==null){
			Logging.e(TAG, "stopTalk  mAitalkAccessor null.");
			return ;
		}
		mAitalkAccessor.stopTalk();
	}

	/**
	 * 写入语音识别数据
	 * 
	 * @param buffer
	 * @param nSize
	 * @return
	 */
	public int appendData(byte[] buffer, int nSize) {
		if(mAitalkAccessor==null){
			Logging.e(TAG, "appendData  mAitalkAccessor null.");
			return -1;
		}
		int result = -1;
		// Audio is forwarded only while Runing. In any other state the method returns -1 without
		// calling the engine, and a nonzero engine result is logged and returned as is.
		if (RecognizerStatus.Runing == mStatus) {
			result = mAitalkAccessor.appendData(buffer, nSize);
			if (result != 0)
				Logging.e(TAG, "appendData  ret" + result);
		}
		else {
			Logging.e(TAG, "appendData  mStatus error." + mStatus);
		}
		return result;
	}

	/**
	 * 数据写入结束
	 * 
	 * @return
	 */
	public int endData() {
		if(mAitalkAccessor==null){
			Logging.e(TAG, "endData  mAitalkAccessor null.");
			return -1;
		}
		int result = -1;

		if (RecognizerStatus.Runing == mStatus) {

			result = mAitalkAccessor.endData();
			Logging.e(TAG, "endData ret=" + result);
		}
		else {
			Logging.e(TAG, "endData  mStatus error." + mStatus);
		}
		return result;
	}

	public void destroy() {
		if(mAitalkAccessor!=null){
			mAitalkAccessor.destroy();
		}
		// Clears the singleton so the next getInstance builds a new recognizer. This object's
		// status and adapter field are left unchanged.
		mInstance = null;
	}
	/**
	 * 添加联系人
	 * @param contactsList
	 * @return
	 */
	public int addLexicon(String mode, String[] contactsList) {
		if(mAitalkAccessor==null){
			Logging.e(TAG, "addLexicon  mAitalkAccessor null.");
			return -1;
		}
		int result = -1;

		// Uses the same Initiating bracket as bulidGrammar. This overload always numbers entries
		// from 0.
		if (changeStatus(RecognizerStatus.Initiating)) {
			result = mAitalkAccessor.addLexicon(mode, contactsList, 0);

			changeStatus(RecognizerStatus.Idle);
			Logging.e(TAG, "addLexicon  OK ret=" + result);
		}
		else {
			Logging.e(TAG, "addLexicon  error.");
		}
		return result;
	}

	/**
	 * 从指定起始编号添加联系人
	 * @param contactsList
	 * @param start
	 * @return
	 */
	public int addLexicon(String mode, String[] contactsList, int start) {
		if(mAitalkAccessor==null){
			Logging.e(TAG, "addLexicon  mAitalkAccessor null.");
			return -1;
		}
		int result = -1;

		if (changeStatus(RecognizerStatus.Initiating)) {
			result = mAitalkAccessor.addLexicon(mode, contactsList, start);

			changeStatus(RecognizerStatus.Idle);
			Logging.e(TAG, "addLexicon  OK ret=" + result);
		}
		else {
			Logging.e(TAG, "addLexicon  error.");
		}
		return result;
	}
	
	/**
	 * 添加联系人
	 * 
	 * @param contactsList
	 * @return
	 */
	public int insertLexicon(String mode, String[] contactsList) {
		if (mAitalkAccessor == null) {
			Logging.e(TAG, "addLexicon  mAitalkAccessor null.");
			return -1;
		}
		int result = -1;

		if (changeStatus(RecognizerStatus.Initiating)) {
			// Insertion also numbers entries from 0.
			result = mAitalkAccessor.insertLexicon(mode, contactsList, 0);

			changeStatus(RecognizerStatus.Idle);
			Logging.e(TAG, "addLexicon  OK ret=" + result);
		}
		else {
			Logging.e(TAG, "addLexicon  error.");
		}
		return result;
	}
	
	/**
	 * 删除联系人
	 * 
	 * @param contactsList
	 * @return
	 */
	public int deleteLexicon(String mode, String[] contactsList) {
		if (mAitalkAccessor == null) {
			Logging.e(TAG, "addLexicon  mAitalkAccessor null.");
			return -1;
		}
		int result = -1;

		if (changeStatus(RecognizerStatus.Initiating)) {
			result = mAitalkAccessor.deleteLexicon(mode, contactsList);

			changeStatus(RecognizerStatus.Idle);
			Logging.e(TAG, "addLexicon  OK ret=" + result);
		}
		else {
			Logging.e(TAG, "addLexicon  error.");
		}
		return result;
	}
	
	public boolean isIdle(){
		Logging.i(TAG, "isIdle " + mStatus);
		return RecognizerStatus.Idle == mStatus;
	}
	
	public boolean isRuning(){
		Logging.i(TAG, "isRuning " + mStatus);
		return RecognizerStatus.Runing == mStatus;
	}	
}
