/*
 * Holds the MSC type and Aitalk scene given by its setters. Each result method returns 0 and
 * leaves the lists it receives unchanged.
 */
package com.iflytek.client.speech.impl;

import com.iflytek.client.speech.interfaces.IResultsAnalyser;

import java.util.List;

public class ResultsAnalyserNormal implements IResultsAnalyser {
	/**
	 * Both fields are protected, so subclasses can read the values set through setMscType and
	 * setAitalkScene.
	 */
	protected String mMscType;
	protected String mAitalkScene;

	@Override
	public int getAitalkResults(List resultsOut, List otherOut) {
		int errorIndex = 0;
		if (mAitalkScene != null && mAitalkScene.length() == 0) {

		}
		return errorIndex;
	}

	@Override
	public int getMscResults(byte[] msgBytes, List resultsOut) {
		if (mMscType != null && mMscType.length() == 0) {

		}
		return 0;
	}

	@Override
	public int getWakeResults(List results) {
		return 0;
	}

	@Override
	public void setAitalkScene(String aitalkScene) {
		mAitalkScene = aitalkScene;
	}

	@Override
	public void setMscType(String mscType) {
		mMscType = mscType;
	}

}
