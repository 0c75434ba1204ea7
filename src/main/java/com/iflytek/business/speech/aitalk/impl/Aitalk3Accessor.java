/*
 * Adapts the AitalkAccessor contract to the Aitalk3 library by forwarding each call to one of its
 * static methods. Engine creation stores the context and creates the library instance. Grammar
 * building, scene start, audio feeding and stop then pass straight through. Contact names are
 * turned into numbered LexiconInfo entries before they reach the library, and insert reuses the
 * add path. Deleting entries is not supported, and deleteLexicon reports 0 without calling the
 * library.
 */
package com.iflytek.business.speech.aitalk.impl;

import android.content.Context;

import com.iflytek.aitalk.Aitalk3;
import com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.business.speech.aitalk.interfaces.LexiconInfo;
import com.iflytek.util.log.Logging;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于AItalk3.x的实现接口
 * @ClassName:     Aitalk3Accessor.java
 * @Description:  aitalk 接口实现类
 */
public class Aitalk3Accessor extends AitalkAccessor{
	/* (non-Javadoc)
	 * @see com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor#creatAitalkEngine()
	 */
	@Override
	public boolean creatAitalkEngine(Context mContext) {
		// The context is kept in the inherited field before the engine is created, so it is set
		// even when creation fails.
		this.mContext=mContext;
		return Aitalk3.creatAitalk(mContext);
	}

	/* (non-Javadoc)
	 * @see com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor#deleteLexicon(java.lang.String, java.lang.String[])
	 */
	@Override
	public int deleteLexicon(String name, String[] items) {
		// Aitalk3 不支持删除词条
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor#copyAssetRes(android.content.Context)
	 */
	@Override
	public boolean copyAssetRes(Context context) {
		return Aitalk3.copyAssetRes(context);
	}

	/* (non-Javadoc)
	 * @see com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor#unzipRes(android.content.Context)
	 */
	@Override
	public boolean unzipRes(Context context) {
		return Aitalk3.unzipRes(context);
	}

	/* (non-Javadoc)
	 * @see com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor#checkAssetResValid(android.content.Context)
	 */
	@Override
	public boolean checkAssetResValid(Context context) {		
		return Aitalk3.checkAssetResValid(context);
	}

	/* (non-Javadoc)
	 * @see com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor#buildGrammar(byte[])
	 */
	@Override
	public boolean buildGrammar(byte[] buildBytes) {
		// Stays false unless the library returns 0. A null array is logged and rejected without
		// calling the library.
		boolean bRet = false;
		if(buildBytes==null){
			Logging.e("SPEECH_italkAccessor","buildGrammar null ");
		}else{
			int tempRet = Aitalk3.buildGrammar(buildBytes, buildBytes.length);
			if(tempRet!=0){
				Logging.e("SPEECH_italkAccessor","buildGrammar error="+tempRet);
			}else{
				Logging.d("SPEECH_italkAccessor","buildGrammar Ok");
				bRet = true;
			}
		}		
		return bRet;
	}

	/* (non-Javadoc)
	 * @see com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor#startTalk(java.lang.String, com.iflytek.business.speech.aitalk.interfaces.IAitalkListener)
	 */
	@Override
	public void startTalk(String sceneName, IAitalkListener selfListener) {
		// The scene is selected first, then recognition starts. Engine events go to the listener
		// passed in, not to a return value.
		Aitalk3.setScene(sceneName);
		Aitalk3.start(selfListener);		
	}

	/* (non-Javadoc)
	 * @see com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor#stopTalk()
	 */
	@Override
	public void stopTalk() {		
		Aitalk3.stop();		
	}

	/* (non-Javadoc)
	 * @see com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor#appendData(byte[], int)
	 */
	@Override
	public int appendData(byte[] audio, int len) {
		// Returns the library's code unchanged. AitalkRecognizer logs any nonzero value as an
		// error.
		return Aitalk3.appendData(audio, len);
	}

	/* (non-Javadoc)
	 * @see com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor#endData()
	 */
	@Override
	public int endData() {		
		return Aitalk3.endData();
	}

	/* (non-Javadoc)
	 * @see com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor#destroy()
	 */
	@Override
	public void destroy() {
		Aitalk3.destory();		
	}
	/**
	 * aitalk3 的接口添加联系人
	 * @param listName
	 * @param dataSrc
	 * @param start
	 * @return
	 */
	@Override
	public int addLexicon(String listName, String[] dataSrc, int start){
		// -1 means the list name or the names array was null. Otherwise the library's result is
		// returned as is.
		int intReturn = -1;		
		if(listName!=null&&dataSrc!=null){
			List<LexiconInfo> tempList = new ArrayList<LexiconInfo>();	
			int intSize = dataSrc.length;			
			Logging.d("SPEECH_italkAccessor","begin add name Lexicon size = " + intSize);
			for (int i = 0; i < intSize; i++) {				
				// Entry ids run consecutively from start. For example, start 5 with three names
				// gives ids 5, 6 and 7.
				LexiconInfo tempLexicon = new LexiconInfo(start+i, dataSrc[i]);
				tempList.add(tempLexicon);
			}
			intReturn = addAitalk3LexiconList(listName, tempList);
			// A result below the list size means only some names were added. For example, 2 for a
			// 3-name list logs a partial add. The value is returned in every case.
			if(intReturn==-1){
				Logging.d("SPEECH_italkAccessor","add name Lexicon error!");
			}else if(intReturn<tempList.size()){
				Logging.d("SPEECH_italkAccessor","end add name Lexicon, but not all names are added");
			}else{
				Logging.d("SPEECH_italkAccessor","end add name Lexicon, all names are added");
			}			
		}else{
			Logging.e("SPEECH_italkAccessor","addLexicon error name or items");
		}		
		return intReturn;
	}
	/**
	 * 调用aitalk3.x库的接口 添加联系人
	 * @param listName
	 * @param tempList
	 * @return
	 */
	private int addAitalk3LexiconList(String listName,List tempList){
		// Receives the list built by addLexicon, which holds only LexiconInfo items.
		return Aitalk3.addLexiconList(listName, tempList);
	}
	/**
	 * aitalk3 的接口插入联系人，与 addLexicon 相同
	 * @param mode
	 * @param dataSrc
	 * @param start
	 * @return
	 */
	@Override
	public int insertLexicon(String mode, String[] dataSrc, int start){
		// The mode argument is used as the list name, so insert behaves exactly like add from the
		// same start id.
		return addLexicon(mode, dataSrc, start);
	}
}
