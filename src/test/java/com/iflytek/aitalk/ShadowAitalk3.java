/*
 * Replaces Aitalk3's native calls with static methods that forward to Aitalk4. Between calls it
 * keeps only two things: the current lexicon name and the result list from the last recognition.
 * The calls must come in order: JniBeginLexicon sets the name that later JniAddLexiconItem calls
 * add to, and JniRunTask must fill the results before any JniGet* call reads them.
 */
package com.iflytek.aitalk;

import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native library aitalk3-jni that Aitalk3 loads (iFlytek's Aitalk 3 offline
 * grammar recognizer), through Robolectric's handling of native methods. It runs on the
 * Aitalk 4 stand-in's engine (stubs/com/iflytek/aitalk/Aitalk4.java): JniStart begins a run,
 * JniRunTask blocks until JniEndData or JniStop and, with a result, calls back Aitalk3.onCallResult,
 * which reads the result through the JniGet* calls.
 */
@Implements(Aitalk3.class)
public class ShadowAitalk3 {
	/**
	 * Replaced whole on each JniRunTask, and every JniGet* call indexes into it. It starts as an
	 * empty list, so JniGetResCount gives 0 before the first run.
	 */
	private static List<AitalkResult> results = new ArrayList<AitalkResult>();
	private static String lexicon;

	/**
	 * Model loading is not simulated: both create paths ignore their arguments and give 0, the
	 * success code used throughout.
	 */
	@Implementation
	protected static int JniCreateFromAsset(String modelPath, FileDescriptor fd, long[] offsets) {
		return 0;
	}

	@Implementation
	protected static int JniCreateFromSd(String dictPath, String modelPath) {
		return 0;
	}

	@Implementation
	protected static int JniDestroy() {
		Aitalk4.destory();
		return 0;
	}

	@Implementation
	protected static int JniSetParam(int paramId, int value) {
		return 0;
	}

	@Implementation
	protected static int JniBuildGrammar(byte[] data, int size) {
		return Aitalk4.buildGrammar(data, size);
	}

	@Implementation
	protected static int JniBeginLexicon(String name, boolean append) {
		lexicon = name;
		// Registers the lexicon name with no words and the caller's append flag before any item
		// arrives.
		Aitalk4.addLexiconItem(name, new String[0], 0, append);
		return 0;
	}

	@Implementation
	protected static int JniAddLexiconItem(String word, int id) {
		// Each word goes in as a one-element array with append forced to true; Aitalk4's result of
		// 1 maps to 0 and any other value to -1.
		return Aitalk4.addLexiconItem(lexicon, new String[] { word }, id, true) == 1 ? 0 : -1;
	}

	@Implementation
	protected static int JniEndLexicon() {
		return 0;
	}

	@Implementation
	protected static int JniStart(String sceneId) {
		Aitalk4.setScene(sceneId);
		// The scene is set before begin so that this run uses it; begin's true becomes 0 and false
		// becomes -1.
		return Aitalk4.begin() ? 0 : -1;
	}

	@Implementation
	protected static int JniStop() {
		Aitalk4.stop();
		return 0;
	}

	@Implementation
	protected static int JniAppendData(byte[] data, int size) {
		return Aitalk4.appendData(data, size);
	}

	@Implementation
	protected static int JniEndData() {
		return Aitalk4.endData();
	}

	@Implementation
	protected static int JniRunTask() {
		results = Aitalk4.recognize();
		// An empty result skips the callback, so Aitalk3 only reads results after a run that
		// produced some.
		if (!results.isEmpty()) {
			Aitalk3.onCallResult();
		}
		return 0;
	}

	@Implementation
	protected static int JniGetResCount() {
		return results.size();
	}

	@Implementation
	protected static int JniGetSentenceId(int result) {
		// Result, slot and item indices go straight into list and array lookups, so an index
		// outside the last run's results throws instead of giving an error code.
		return results.get(result).sentenceId;
	}

	@Implementation
	protected static int JniGetConfidence(int result) {
		return results.get(result).confidence;
	}

	@Implementation
	protected static int JniGetSlotNumber(int result) {
		return results.get(result).slots.size();
	}

	@Implementation
	protected static int JniGetItemNumber(int result, int slot) {
		// The count comes from the slot's count field, not from the length of its ids or texts
		// arrays.
		return results.get(result).slots.get(slot).count;
	}

	@Implementation
	protected static int JniGetItemId(int result, int slot, int item) {
		return results.get(result).slots.get(slot).ids[item];
	}

	@Implementation
	protected static String JniGetItemText(int result, int slot, int item) {
		return results.get(result).slots.get(slot).texts[item];
	}
}
