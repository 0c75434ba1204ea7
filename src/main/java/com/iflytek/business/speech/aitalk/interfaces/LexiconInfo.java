package com.iflytek.business.speech.aitalk.interfaces;

/**
 * 当前词条需要更新的信息
 */
public class LexiconInfo {
	/**
	 * 词条索引
	 */
	private int mId;
	
	/**
	 * 词条词
	 */
	private String mWord;
	
	public LexiconInfo(int id,String word){
		mId = id;
		mWord = word;
	}
	
	/**
	 * 获取词条ID
	 * @return 词条ID
	 */
	public final int getId(){
		return mId;
	}
	
	/**
	 * 获取词条
	 * @return 词条内容
	 */
	public final String getWord(){
		return mWord;
	}
}
