/*
 * Loads the Aitalk grammar shipped in the app's assets and passes it to
 * SpeechRecognizer.buildGrammar. A missing asset is logged and ignored, and a failed build is only
 * logged.
 */
package com.iflytek.client.speech.config;

import android.content.Context;

import com.iflytek.client.speech.impl.SpeechRecognizer;
import com.iflytek.util.log.Logging;

import java.io.IOException;
import java.io.InputStream;

/**
 * 本地识别(Aitalk)的语法管理
 */
public class AitalkManager {
	private static final String TAG = "SPEECH_AitalkManager";
	/** 应用随 assets 提供的本地识别语法 */
	public static final String GRAMMAR_ASSET = "aitalk/grammar.bnf";

	/**
	 * 用应用提供的语法构建本地识别语法；应用没有提供语法时不做处理
	 */
	public static void initGrammar(SpeechRecognizer recognizer, Context context) {
		byte[] grammar;
		try {
			InputStream in = context.getAssets().open(GRAMMAR_ASSET);
			grammar = new byte[in.available()];
			in.read(grammar);
			in.close();
		} catch (IOException e) {
			Logging.d(TAG, "no local grammar " + GRAMMAR_ASSET);
			return;
		}
		if (!recognizer.buildGrammar(grammar)) {
			Logging.e(TAG, "buildGrammar " + GRAMMAR_ASSET + " error");
		}
	}
}
