package com.iflytek.aitalk;

import android.content.Context;

import com.iflytek.business.speech.aitalk.interfaces.AitalkResult;
import com.iflytek.business.speech.aitalk.interfaces.IAitalkListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for iFlytek's Aitalk 4 offline grammar recognizer (a native engine). It takes any
 * grammar and keeps the lexicons it is given, but cannot tell words apart: a run that heard speech
 * (loud samples) before endData answers with the first item of the lexicon named by the scene,
 * one slot of that name; silence, a scene without items, or stop answer with no result.
 * The aitalk3-jni stand-in (src/test ShadowAitalk3) runs on the same engine.
 */
public class Aitalk4 {
	private static final Object lock = new Object();
	/** lexicon name: item text to item id, in the order added */
	private static final Map<String, Map<String, Integer>> lexicons = new HashMap<String, Map<String, Integer>>();
	private static String scene;
	private static boolean running = false;
	private static boolean heard;
	private static boolean ended;

	public static boolean creatAitalk(Context context) {
		return true;
	}

	public static boolean copyAssetRes(Context context) {
		return true;
	}

	public static boolean checkAssetResValid(Context context) {
		return true;
	}

	public static int buildGrammar(byte[] data, int len) {
		return len > 0 ? 0 : -1;
	}

	public static void setScene(String sceneName) {
		scene = sceneName;
	}

	/**
	 * @param append false to start the lexicon afresh
	 * @return the number of items added
	 */
	public static int addLexiconItem(String list, String[] items, int startId, boolean append) {
		synchronized (lock) {
			if (!append || !lexicons.containsKey(list)) {
				lexicons.put(list, new LinkedHashMap<String, Integer>());
			}
			for (int i = 0; i < items.length; i++) {
				lexicons.get(list).put(items[i], startId + i);
			}
			return items.length;
		}
	}

	public static int deleteLexiconItem(String list, String[] items) {
		synchronized (lock) {
			Map<String, Integer> words = lexicons.get(list);
			int deleted = 0;
			for (String item : items) {
				if (words != null && words.remove(item) != null) {
					deleted++;
				}
			}
			return deleted;
		}
	}

	/**
	 * Starts a run: from here on appendData is listened to
	 */
	static boolean begin() {
		synchronized (lock) {
			if (running) {
				return false;
			}
			running = true;
			heard = false;
			ended = false;
			return true;
		}
	}

	/**
	 * Waits for endData or stop, then ends the run
	 */
	static List<AitalkResult> recognize() {
		synchronized (lock) {
			while (running && !ended) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					break;
				}
			}
			List<AitalkResult> results = new ArrayList<AitalkResult>();
			Map<String, Integer> words = lexicons.get(scene);
			if (running && heard && words != null && !words.isEmpty()) {
				Map.Entry<String, Integer> first = words.entrySet().iterator().next();
				AitalkResult result = new AitalkResult(0, 100, 1);
				result.AddSlot(scene, 1, new int[] { first.getValue() }, new String[] { first.getKey() });
				results.add(result);
			}
			running = false;
			return results;
		}
	}

	public static void start(final IAitalkListener listener) {
		if (!begin()) {
			listener.onError(800011);
			return;
		}
		new Thread("Aitalk4") {
			@Override
			public void run() {
				listener.onResults(recognize());
			}
		}.start();
	}

	public static void stop() {
		synchronized (lock) {
			running = false;
			lock.notifyAll();
		}
	}

	public static int appendData(byte[] data, int len) {
		synchronized (lock) {
			if (!running) {
				return -1;
			}
			for (int i = 0; i + 1 < len && !heard; i += 2) {
				heard = Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))) > 3000;
			}
			return 0;
		}
	}

	public static int endData() {
		synchronized (lock) {
			ended = true;
			lock.notifyAll();
			return 0;
		}
	}

	public static void destory() {
		stop();
		synchronized (lock) {
			lexicons.clear();
		}
	}
}
