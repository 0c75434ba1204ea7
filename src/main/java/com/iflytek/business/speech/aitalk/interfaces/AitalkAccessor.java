/*
 * Declares what an Aitalk engine wrapper implements: engine creation, asset copying, unzipping and
 * checking, grammar building and lexicon edits, plus a talk session. In that session startTalk
 * opens a scene, appendData and endData feed audio, stopTalk ends it, and destroy frees the
 * engine.
 */
package com.iflytek.business.speech.aitalk.interfaces;

import android.content.Context;

/**
 * 各版本 Aitalk 引擎的访问接口
 */
public abstract class AitalkAccessor {
	protected Context mContext;

	public abstract boolean creatAitalkEngine(Context context);

	public abstract int deleteLexicon(String name, String[] items);

	public abstract boolean copyAssetRes(Context context);

	public abstract boolean unzipRes(Context context);

	public abstract boolean checkAssetResValid(Context context);

	public abstract boolean buildGrammar(byte[] buildBytes);

	public abstract void startTalk(String sceneName, IAitalkListener selfListener);

	public abstract void stopTalk();

	public abstract int appendData(byte[] audio, int len);

	public abstract int endData();

	public abstract void destroy();

	public abstract int addLexicon(String listName, String[] dataSrc, int start);

	public abstract int insertLexicon(String listName, String[] dataSrc, int start);
}
