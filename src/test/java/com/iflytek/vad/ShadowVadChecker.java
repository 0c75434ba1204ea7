package com.iflytek.vad;

import com.iflytek.business.vad.VadStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library vad-jni that VadChecker loads (iFlytek's voice activity
 * detector), through Robolectric's handling of native methods. It reads 16 kHz 16-bit mono PCM:
 * speech starts at the first loud sample; it ends once the end-point time has passed with no loud
 * sample; with no speech within the begin-point time it reports a start time-out. Each of these
 * is reported once until the next reset.
 */
@Implements(VadChecker.class)
public class ShadowVadChecker {
	/**
	 * A sample whose absolute value is above this counts as speech.
	 */
	private static final int LOUD = 3000;
	/**
	 * 16 samples per ms × 2 bytes.
	 */
	private static final int BYTES_PER_MS = 32;

	/**
	 * Static and kept through native_reset: the handle is ignored, so every checker shares these
	 * settings. 3000 ms is 96 000 bytes.
	 */
	private static int beginPointMs = 3000;
	private static int endPointMs = 1500;
	/**
	 * seen is the byte offset since the last reset; speechStart and lastLoud are offsets in the
	 * same stream, -1 while unset.
	 */
	private static long seen;
	private static long speechStart;
	private static long lastLoud;
	private static boolean done;

	@Implementation
	protected static int native_initialize() {
		// Starts from a cleared state; the returned handle is never checked by the other methods.
		native_reset(1);
		return 1;
	}

	@Implementation
	protected static void native_reset(int handle) {
		seen = 0;
		speechStart = -1;
		lastLoud = -1;
		done = false;
	}

	@Implementation
	protected static void native_uninitialize(int handle) {
	}

	@Implementation
	protected static int native_setParam(int handle, int type, int value) {
		// Type 0 sets the begin point and type 2 the end point; any other type is refused and
		// changes nothing.
		if (type == 0) {
			beginPointMs = value;
		} else if (type == 2) {
			endPointMs = value;
		} else {
			return VadStatus.ivVAD_INVARG;
		}
		return VadStatus.ivVAD_OK;
	}

	@Implementation
	protected static int native_appendData(int handle, byte[] data, int len, VadChecker.VadData out) {
		boolean started = false;
		int peak = 0;
		// Little-endian 16-bit samples; an odd trailing byte is ignored.
		for (int i = 0; i + 1 < len; i += 2) {
			// The high byte keeps its sign through the short cast: bytes 0x00 0x80 give -32768,
			// and Math.abs on the int gives 32768.
			int sample = Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8)));
			peak = Math.max(peak, sample);
			if (sample > LOUD) {
				// True only in the call that holds the first loud sample since the reset.
				started |= speechStart < 0;
				speechStart = speechStart < 0 ? seen + i : speechStart;
				// Points just past the loud sample, so the end offset is exclusive.
				lastLoud = seen + i + 2;
			}
		}
		seen += len;
		int status;
		// After one final report every call returns OK until reset, so no event is reported twice.
		if (done) {
			status = VadStatus.ivVAD_OK;
		} else if (speechStart < 0) {
			done = seen >= (long) beginPointMs * BYTES_PER_MS;
			status = done ? VadStatus.ivVAD_FINDSTARTTIMEOUT : VadStatus.ivVAD_WAIT;
		} else if (seen - lastLoud >= (long) endPointMs * BYTES_PER_MS) {
			done = true;
			// Speech that starts and ends within one chunk is reported as both at once.
			status = started ? VadStatus.ivVAD_FINDSTARTANDEND : VadStatus.ivVAD_FINDEND;
		} else {
			status = started ? VadStatus.ivVAD_FINDSTART : VadStatus.ivVAD_OK;
		}
		out.startByte = (int) speechStart;
		out.endByte = (int) lastLoud;
		out.status = status;
		// Scales the peak to 0..30: 32768 gives 30, 16384 gives 15.
		out.volumeLevel = peak * 30 / 32768;
		return status;
	}
}
