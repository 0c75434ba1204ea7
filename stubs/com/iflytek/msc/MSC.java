package com.iflytek.msc;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for iFlytek's MSC library (Msc.jar with the native libmsc.so): cloud speech
 * recognition (QISR), login, search and upload (QMSP) and cloud synthesis (QTTS).
 * It reaches no speech server and cannot tell words apart. A recognition session that heard
 * speech (loud samples) answers after its last audio with the word first uploaded (contacts),
 * as {"ws":[{"cw":[{"w":word,"sc":100}]}]}; a search answers with the searched text in the same
 * form. Synthesis gives 16 kHz 16-bit mono PCM, 200 ms a character, ending with status 2.
 */
public class MSC {
	private static final int MSP_ERROR_INVALID_PARA = 10106;
	private static final int MSP_ERROR_INVALID_HANDLE = 10108;
	private static final int MSP_ERROR_NOT_INIT = 10111;
	private static final int AUDIO_LAST = 4;
	private static final int RSLT_NONE = 2;
	private static final int RSLT_OVER = 5;
	private static final int SYNTH_MORE = 1;
	private static final int SYNTH_DONE = 2;
	private static final int BYTES_PER_CHAR = 16000 * 2 / 5;
	private static final int CHUNK = 3200;

	private static boolean isrInited;
	private static boolean ttsInited;
	private static boolean logined;
	private static int sessionCount;
	private static List<String> uploaded = new ArrayList<String>();

	private static String isrSession;
	private static boolean heard;
	private static boolean audioEnded;
	private static boolean resultTaken;
	private static int upflow;
	private static int downflow;

	private static String ttsSession;
	private static int ttsTotal;
	private static int ttsDone;

	private static String text(byte[] data, int len, String charset) {
		try {
			return new String(data, 0, len, charset).replace("\0", "");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private static byte[] wordResult(String word) {
		String escaped = word.replace("\\", "\\\\").replace("\"", "\\\"");
		String json = "{\"ws\":[{\"cw\":[{\"w\":\"" + escaped + "\",\"sc\":100}]}]}";
		try {
			return json.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			return json.getBytes();
		}
	}

	private static char[] newSession(String kind) {
		sessionCount++;
		return (kind + sessionCount).toCharArray();
	}

	private static int upload(byte[] data, int len) {
		uploaded.clear();
		for (String word : text(data, len, "utf-8").split("\n")) {
			if (word.trim().length() > 0) {
				uploaded.add(word.trim());
			}
		}
		return uploaded.size();
	}

	public static synchronized int QISRInit(byte[] params) {
		isrInited = true;
		return 0;
	}

	public static synchronized int QISRFini() {
		isrInited = false;
		logined = false;
		return 0;
	}

	public static synchronized char[] QISRSessionBegin(byte[] grammar, byte[] params, MSCSessionInfo info) {
		if (!isrInited) {
			info.qisrErrCode = MSP_ERROR_NOT_INIT;
			return null;
		}
		char[] sid = newSession("isr");
		isrSession = new String(sid);
		heard = false;
		audioEnded = false;
		resultTaken = false;
		upflow = 0;
		downflow = 0;
		info.qisrErrCode = 0;
		info.qisrRecogStatus = 1;
		return sid;
	}

	private static boolean isIsrSession(char[] sid, MSCSessionInfo info) {
		info.qisrErrCode = sid != null && new String(sid).equals(isrSession) ? 0 : MSP_ERROR_INVALID_HANDLE;
		return info.qisrErrCode == 0;
	}

	public static synchronized int QISRAudioWrite(char[] sid, byte[] data, int len, int audioStatus,
			MSCSessionInfo info) {
		if (!isIsrSession(sid, info)) {
			return info.qisrErrCode;
		}
		upflow += len;
		for (int i = 0; i + 1 < len; i += 2) {
			heard |= Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))) > 3000;
		}
		audioEnded |= audioStatus == AUDIO_LAST;
		// a result is ready once the last audio has come
		info.qisrRecogStatus = audioEnded ? 0 : 1;
		return 0;
	}

	public static synchronized byte[] QISRGetResult(char[] sid, MSCSessionInfo info) {
		if (!isIsrSession(sid, info)) {
			return null;
		}
		if (!audioEnded || resultTaken) {
			info.qisrRsltStatus = audioEnded ? RSLT_OVER : RSLT_NONE;
			return null;
		}
		resultTaken = true;
		info.qisrRsltStatus = RSLT_OVER;
		if (!heard || uploaded.isEmpty()) {
			return null;
		}
		byte[] result = wordResult(uploaded.get(0));
		downflow += result.length;
		return result;
	}

	public static synchronized int QISRSessionEnd(char[] sid, byte[] hints) {
		isrSession = null;
		return 0;
	}

	/** the traffic figures that QISRGetParam/QTTSGetParam give, as digits; null for another key */
	private static char[] flow(byte[] key, int up, int down) {
		String name = text(key, key.length, "utf-8");
		if (name.equals("upflow")) {
			return String.valueOf(up).toCharArray();
		}
		return name.equals("downflow") ? String.valueOf(down).toCharArray() : null;
	}

	public static synchronized int QISRGetParam(char[] sid, byte[] key, MSCSessionInfo info) {
		info.qisrParamValue = flow(key, upflow, downflow);
		return info.qisrParamValue == null ? MSP_ERROR_INVALID_PARA : 0;
	}

	public static synchronized byte[] QISRUploadData(char[] sid, byte[] name, byte[] data, int len, byte[] params,
			MSCSessionInfo info) {
		if (!isIsrSession(sid, info)) {
			return null;
		}
		return ("grammar" + upload(data, len)).getBytes();
	}

	public static synchronized int QMSPLogin(byte[] user, byte[] password, byte[] params) {
		logined = isrInited;
		return logined ? 0 : MSP_ERROR_NOT_INIT;
	}

	public static synchronized int QMSPLogOut() {
		logined = false;
		return 0;
	}

	public static synchronized byte[] QMSPSearch(byte[] params, byte[] text, MSCSessionInfo info) {
		info.qmspErrCode = logined ? 0 : MSP_ERROR_NOT_INIT;
		return logined ? wordResult(text(text, text.length, "utf-8")) : null;
	}

	public static synchronized byte[] QMSPUploadData(byte[] name, byte[] data, int len, byte[] params,
			MSCSessionInfo info) {
		info.qmspErrCode = logined ? 0 : MSP_ERROR_NOT_INIT;
		return logined ? ("contacts" + upload(data, len)).getBytes() : null;
	}

	public static synchronized int QTTSInit(byte[] params) {
		ttsInited = true;
		return 0;
	}

	public static synchronized int QTTSFini() {
		ttsInited = false;
		return 0;
	}

	public static synchronized char[] QTTSSessionBegin(byte[] params, MSCSessionInfo info) {
		if (!ttsInited) {
			info.qttsErrCode = MSP_ERROR_NOT_INIT;
			return null;
		}
		char[] sid = newSession("tts");
		ttsSession = new String(sid);
		ttsTotal = 0;
		ttsDone = 0;
		info.qttsErrCode = 0;
		return sid;
	}

	public static synchronized int QTTSTextPut(char[] sid, byte[] text) {
		if (sid == null || !new String(sid).equals(ttsSession)) {
			return MSP_ERROR_INVALID_HANDLE;
		}
		ttsTotal += text(text, text.length, "GB2312").length() * BYTES_PER_CHAR;
		return 0;
	}

	public static synchronized byte[] QTTSAudioGet(char[] sid, MSCSessionInfo info) {
		if (sid == null || !new String(sid).equals(ttsSession)) {
			info.qttsErrCode = MSP_ERROR_INVALID_HANDLE;
			return null;
		}
		int len = Math.min(CHUNK, ttsTotal - ttsDone);
		byte[] pcm = new byte[len];
		for (int i = 0; i < len; i += 2) {
			short sample = (short) (8000 * Math.sin(2 * Math.PI * 440 * (ttsDone + i) / 2 / 16000));
			pcm[i] = (byte) sample;
			pcm[i + 1] = (byte) (sample >> 8);
		}
		ttsDone += len;
		info.qttsErrCode = 0;
		info.qttsSynthStatus = ttsDone < ttsTotal ? SYNTH_MORE : SYNTH_DONE;
		return len > 0 ? pcm : null;
	}

	public static synchronized int QTTSSessionEnd(char[] sid, byte[] hints) {
		ttsSession = null;
		return 0;
	}

	public static synchronized int QTTSGetParam(char[] sid, byte[] key, MSCSessionInfo info) {
		info.qttsParamValue = flow(key, 0, ttsDone);
		return info.qttsParamValue == null ? MSP_ERROR_INVALID_PARA : 0;
	}
}
