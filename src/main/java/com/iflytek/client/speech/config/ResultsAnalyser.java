/*
 * Converts raw engine output into RecognizerResult entries appended to the caller's list: Aitalk
 * results, MSC JSON results and the single wake-up result. The Aitalk and MSC methods return the
 * list's size after appending, which also counts entries that were already in it.
 */
package com.iflytek.client.speech.config;

import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;
import com.iflytek.business.speech.aitalk.interfaces.Slot;
import com.iflytek.client.speech.impl.ResultsAnalyserNormal;
import com.iflytek.util.log.Logging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * 把 Aitalk 与 MSC 的识别结果转换为 RecognizerResult 列表
 */
public class ResultsAnalyser extends ResultsAnalyserNormal {
	private static final String TAG = "SPEECH_ResultsAnalyser";

	/**
	 * 每个 AitalkResult 一条结果，文本为各槽首选词条相连
	 */
	@Override
	public int getAitalkResults(List resultsIn, List resultsOut) {
		// A null input adds nothing and returns 0, even when resultsOut already holds entries.
		if (resultsIn == null) {
			return 0;
		}
		for (Object item : resultsIn) {
			AitalkResult result = (AitalkResult) item;
			StringBuilder text = new StringBuilder();
			for (Slot slot : result.slots) {
				if (slot.texts != null && slot.texts.length > 0) {
					text.append(slot.texts[0]);
				}
			}
			// Results whose slots give no text are dropped; a sentence with two empty slots adds
			// nothing.
			if (text.length() > 0) {
				resultsOut.add(new RecognizerResult(text.toString(), result.confidence));
			}
		}
		return resultsOut.size();
	}

	/**
	 * MSC 结果为 JSON：{"ws":[{"cw":[{"w":"词","sc":置信度}]}]}，每段取首选词相连，置信度取平均
	 */
	@Override
	public int getMscResults(byte[] msgBytes, List resultsOut) {
		if (msgBytes == null || msgBytes.length == 0) {
			return 0;
		}
		try {
			JSONArray words = new JSONObject(new String(msgBytes, "utf-8")).getJSONArray("ws");
			StringBuilder text = new StringBuilder();
			int score = 0;
			for (int i = 0; i < words.length(); i++) {
				JSONObject best = words.getJSONObject(i).getJSONArray("cw").getJSONObject(0);
				text.append(best.getString("w"));
				score += best.optInt("sc");
			}
			if (text.length() > 0) {
				// Confidence is the integer mean of the segment scores: segments scoring 80 and 91
				// give 171 / 2 = 85.
				resultsOut.add(new RecognizerResult(text.toString(), score / words.length()));
			}
		} catch (JSONException e) {
			Logging.e(TAG, "getMscResults error " + mMscType, e);
		} catch (UnsupportedEncodingException e) {
			Logging.e(TAG, "getMscResults error", e);
		}
		return resultsOut.size();
	}

	/**
	 * 唤醒成功时给出一条空文本的结果
	 */
	@Override
	public int getWakeResults(List resultsOut) {
		resultsOut.add(new RecognizerResult("", 100));
		// Returns 1, the number of entries added, rather than the list size.
		return 1;
	}
}
