/*
 * Fills a caller-given output list from each engine's raw results, one method per source, each
 * returning an int; two setters choose scene and type.
 */
package com.iflytek.client.speech.interfaces;

import java.util.List;

/**
 * 把各引擎的原始结果转换为 RecognizerResult 列表
 */
public interface IResultsAnalyser {
	public int getAitalkResults(List resultsIn, List resultsOut);

	public int getMscResults(byte[] msgBytes, List resultsOut);

	public int getWakeResults(List resultsOut);

	public void setAitalkScene(String aitalkScene);

	public void setMscType(String mscType);
}
