package com.iflytek.aisound;

/**
 * Stand-in for iFlytek's Aisound offline synthesis engine (a native library). JniSpeak blocks
 * while it synthesises: it first asks for its resource (onReadResCallBack, answered through
 * JniReadResCopy), then hands out 16 kHz 16-bit mono PCM, a 200 ms tone a character
 * (onOutPutCallBack, the byte count first), until the text ends or JniStop is called.
 */
public class Aisound {
	private static final int SAMPLES_PER_CHAR = 16000 / 5;
	private static final int RES_HEADER_SIZE = 64;

	private static AisoundEventListener listener;
	private static boolean created = false;
	private static volatile boolean stopped = false;

	public static void setAisoundCallbak(AisoundEventListener eventListener) {
		listener = eventListener;
	}

	public static int JniCreate() {
		created = true;
		return 0;
	}

	public static int JniDestory() {
		created = false;
		return 0;
	}

	public static int JniReadResCopy(int len, byte[] data) {
		return 0;
	}

	public static int JniStop() {
		stopped = true;
		return 0;
	}

	/**
	 * @return 0 when the whole text was synthesised or stopped, -1 when the engine was not created
	 */
	public static synchronized int JniSpeak(String text, int roleCn, int roleEn, int effect, int speed, int pitch) {
		if (!created || listener == null) {
			return -1;
		}
		stopped = false;
		listener.onReadResCallBack(0, RES_HEADER_SIZE);
		for (int c = 0; c < text.length() && !stopped; c++) {
			// each character its own pitch, so that the sound follows the text
			double frequency = 200 + text.charAt(c) % 400;
			byte[] pcm = new byte[SAMPLES_PER_CHAR * 2];
			for (int i = 0; i < SAMPLES_PER_CHAR; i++) {
				short sample = (short) (8000 * Math.sin(2 * Math.PI * frequency * i / 16000));
				pcm[2 * i] = (byte) sample;
				pcm[2 * i + 1] = (byte) (sample >> 8);
			}
			listener.onOutPutCallBack(pcm.length, pcm);
		}
		return 0;
	}
}
