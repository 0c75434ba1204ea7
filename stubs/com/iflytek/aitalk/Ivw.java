package com.iflytek.aitalk;

import java.io.FileDescriptor;

/**
 * Stand-in for iFlytek's Ivw wake-word engine (a native library). It cannot tell words apart:
 * JniStart blocks until the appended audio holds speech (loud samples), which counts as the
 * keyword, or until JniEndData or JniStop; getResult then tells whether the keyword was heard.
 */
public class Ivw {
	private static final Object lock = new Object();
	private static boolean woken = false;
	private static boolean stopped = false;

	public static int JniCreate(String dataDir, FileDescriptor resFd, long[] offsets) {
		return 0;
	}

	public static int JniSetParam(int paramId, int value) {
		return 0;
	}

	public static void reset() {
		synchronized (lock) {
			woken = false;
			stopped = false;
		}
	}

	public static int JniStart(String keywordFile, String cmdFile) {
		synchronized (lock) {
			while (!woken && !stopped) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					break;
				}
			}
			return 0;
		}
	}

	public static int JniAppendData(byte[] data, int len) {
		synchronized (lock) {
			for (int i = 0; i + 1 < len && !woken; i += 2) {
				woken = Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))) > 3000;
			}
			lock.notifyAll();
			return 0;
		}
	}

	public static int JniEndData() {
		return JniStop();
	}

	public static int JniStop() {
		synchronized (lock) {
			stopped = true;
			lock.notifyAll();
			return 0;
		}
	}

	public static int JniDestroy() {
		return JniStop();
	}

	public static boolean getResult() {
		synchronized (lock) {
			return woken;
		}
	}
}
