/*
 * Adapts the AitalkAccessor contract to the Aitalk4 library, forwarding each call to a static
 * method of the same purpose. Unlike the Aitalk3 adapter, lexicon entries are deleted through the
 * library. Names go to the library as a raw array together with a start id. Add and insert differ
 * only in the boolean flag they pass, and resource unzipping always reports failure.
 */
package com.iflytek.business.speech.aitalk.impl;

import android.content.Context;

import com.iflytek.aitalk.Aitalk4;
import com.iflytek.business.speech.aitalk.interfaces.AitalkAccessor;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;
import com.iflytek.util.log.Logging;

/**
 * @ClassName:     Aitalk4Accessor.java
 * @Description:  aitalk 接口实现类
 */
public class Aitalk4Accessor extends AitalkAccessor{	
	@Override
	public boolean creatAitalkEngine(Context mContext) {
		// The context is stored before engine creation, so it is kept even if creation fails.
		this.mContext=mContext;
		return Aitalk4.creatAitalk(mContext);
	}
	@Override
	public int deleteLexicon(String name, String[] items) {
		// Returns whatever code the library gives for the removal.
		return Aitalk4.deleteLexiconItem(name, items);
	}
	@Override
	public boolean copyAssetRes(Context context) {		
		return Aitalk4.copyAssetRes(context);
	}
	/**
	 * 未实现，始终返回 false
	 */
	@Override
	public boolean unzipRes(Context context) {
		return false;
	}
	@Override
	public boolean checkAssetResValid(Context context) {		
		return Aitalk4.checkAssetResValid(context);
	}
	@Override
	public void startTalk(String sceneName, IAitalkListener selfListener) {
		Aitalk4.setScene(sceneName);
		Aitalk4.start(selfListener);
	}
	@Override
	public void stopTalk() {
		Aitalk4.stop();
	}
	@Override
	public int appendData(byte[] audio, int len) {
		return Aitalk4.appendData(audio, len);
	}
	@Override
	public int endData() {
		return Aitalk4.endData();
	}
	@Override
	public boolean buildGrammar(byte[] buildBytes) {
		boolean bRet = false;
		// A null grammar is logged and gives false. Otherwise the result is true only when the
		// library returns 0.
		if(buildBytes==null){
			Logging.e("SPEECH_italkAccessor","buildGrammar null ");
		}else{
			int tempRet = Aitalk4.buildGrammar(buildBytes, buildBytes.length);
			if(tempRet!=0){
				Logging.e("SPEECH_italkAccessor","RebuildGrammar error"+tempRet);
			}else{
				Logging.d("SPEECH_italkAccessor","RebuildGrammar Ok");
				bRet = true;
			}
		}		
		return bRet;
	}
	@Override
	public void destroy() {
		Aitalk4.destory();
	}
	/**
	 * aitalk4 的接口添加联系人
	 * @param listName
	 * @param dataSrc
	 * @param start
	 * @return
	 */
	@Override
	public int addLexicon(String listName, String[] dataSrc, int start){			
		// Passes true here and false in insertLexicon. That flag is the only difference between
		// the two methods.
		return Aitalk4.addLexiconItem(listName, dataSrc, start, true);
	}
	/**
	 * aitalk4 的接口插入联系人
	 * @param listName
	 * @param dataSrc
	 * @param start
	 * @return
	 */
	@Override
	public int insertLexicon(String listName, String[] dataSrc, int start){	
		return Aitalk4.addLexiconItem(listName, dataSrc, start, false);
	}
}
