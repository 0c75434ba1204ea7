/*
 * Debug logging that writes VAD audio into two WAV files, one for the original input and one for
 * the audio sent on after detection, all kept in static state. setVadLogOpen gates every other
 * call. open creates timestamped files and reserves a 44-byte blank header in each.
 * writeOriginalData and writeVadSent append data and count the bytes. close seeks back to the
 * start, writes the real header from those counts, and closes both files. The header describes PCM
 * audio with the channel and bit settings set in the static block and the sample rate given to
 * open.
 */
package com.iflytek.vad;

import com.iflytek.util.log.Logging;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VadFileLog {
	private final static String TAG = "SPEECH_VadFileLog";

	/** 音频格式ALaw音频格式（符合电话接口信号规范形式；数字化的64Kbps速率）。 */
	public static final short FORMAT_ALAW = 6;
	public static final short FORMAT_PCM = 1;
	/** 音频格式uLaw音频格式（符合电话接口信号规范形式；数字化的64Kbps速率）。 */
	public static final short FORMAT_ULAW = 7;

	/**
	 * When false, open, both write methods and close all return immediately.
	 */
	private static boolean mIsLogOpen = false;
	private static RandomAccessFile mOriginalFile = null;
	private static RandomAccessFile mSentFile = null;
	private static int mOriginalFileBytes = 0;
	private static int mSentFileBytes = 0;
	/**
	 * 44 bytes = 12 for the RIFF header + 24 for the fmt chunk + 8 for the data chunk header,
	 * matching what writeHeader emits.
	 */
	private static int nHeadLen = 44; // 计算而得，与头文件定义有关
	private static short mNumChannels; // ushort 1 两个字节
	private static short mBitsPerSample; // ushort 1 两个字节
	private static int mSampleRate; // 采样率

	static {
		// Defaults for the header; only mSampleRate is changed later, by open.
		mNumChannels = 1;
		mBitsPerSample = 16;
		mSampleRate = 16000;
	}

	public static void close() {
		if (!mIsLogOpen) {
			return;
		}

		if (mOriginalFile != null) {
			try {
				// Returns to offset 0 to overwrite the zero placeholder that open reserved.
				mOriginalFile.seek(0);

				writeHeader(mOriginalFile, mOriginalFileBytes);

				mOriginalFile.close();
			} catch (IOException e) {
				Logging.e(TAG, e.toString());
			} finally {
				// The field is cleared even after an error, so later writes log an error instead
				// of using a closed file.
				mOriginalFile = null;
			}
		}

		if (mSentFile != null) {
			try {
				mSentFile.seek(0);
				writeHeader(mSentFile, mSentFileBytes);

				mSentFile.close();
			} catch (IOException e) {
				Logging.e(TAG, e.toString());
			} finally {
				mSentFile = null;
			}
		}
	}

	private static String getDateTime() {
		Date date = new Date();
		// A timestamp suffix with one-second resolution gives each session new file names.
		SimpleDateFormat sdf = new SimpleDateFormat("_yyyyMMdd_HHmmss");
		return sdf.format(date);
	}

	public static void open(int nSampleRate) {
		if (!mIsLogOpen) {
			return;
		}

		// Resetting the counts makes each header describe only this session's data.
		mOriginalFileBytes = 0;
		mSentFileBytes = 0;
		mSampleRate = nSampleRate;
		String dateTime = getDateTime();

		try {
			mOriginalFile = new RandomAccessFile("/sdcard/vad_original"
					+ dateTime + ".wav", "rw");

			// Zero bytes reserve room for the header, so audio data starts at offset 44.
			byte[] tmpB = new byte[nHeadLen];
			mOriginalFile.write(tmpB, 0, nHeadLen);
		} catch (FileNotFoundException e) {
			Logging.e(TAG, e.toString());
		} catch (IOException e) {
			Logging.e(TAG, e.toString());
		}

		try {
			mSentFile = new RandomAccessFile("/sdcard/vad_sent" + dateTime
					+ ".wav", "rw");
			byte[] tmpB = new byte[nHeadLen];
			mSentFile.write(tmpB, 0, nHeadLen);
		} catch (FileNotFoundException e) {
			Logging.e(TAG, e.toString());
		} catch (IOException e) {
			Logging.e(TAG, e.toString());
		}
	}

	public static void setVadLogOpen(boolean bIsOpen) {
		mIsLogOpen = bIsOpen;
	}

	private static void writeHeader(RandomAccessFile file, int nDataLen)
			throws IOException {
		writeId(file, "RIFF");
		// The RIFF size is the total file length minus the 8-byte RIFF header, i.e. 36 + data
		// length.
		writeInt(file, 36 + nDataLen);
		writeId(file, "WAVE");
		writeId(file, "fmt ");
		writeInt(file, 16); // 4 bytes: size of 'fmt ' chunk
		writeShort(file, FORMAT_PCM); // format:2
		writeShort(file, mNumChannels);
		writeInt(file, mSampleRate);
		// With the defaults: 1 × 16000 × 16 / 8 = 32000 bytes per second.
		writeInt(file, mNumChannels * mSampleRate * mBitsPerSample / 8); // byte
																			// rate
		writeShort(file, (short) (mNumChannels * mBitsPerSample / 8)); // block
																		// align
		writeShort(file, mBitsPerSample);
		writeId(file, "data");
		writeInt(file, nDataLen);
	}

	private static void writeId(RandomAccessFile file, String id)
			throws IOException {
		// RandomAccessFile.write(int) keeps only the low 8 bits of each char, so ids must be
		// ASCII.
		for (int i = 0; i < id.length(); i++) {
			file.write(id.charAt(i));
		}
	}

	private static void writeInt(RandomAccessFile file, int val)
			throws IOException {
		// Emits the bytes little-endian, lowest byte first, since write(int) keeps the low 8 bits;
		// 32000 (0x7D00) becomes 00 7D 00 00.
		file.write(val >> 0);
		file.write(val >> 8);
		file.write(val >> 16);
		file.write(val >> 24);
	}

	/**
	 * 写入原始数据到文件中
	 * */
	public static void writeOriginalData(byte[] data) {
		if (!mIsLogOpen) {
			return;
		}

		// A null file (open not called or failed) or null data logs an error and writes nothing.
		if (mOriginalFile != null && data != null) {
			final int len = data.length;
			try {
				mOriginalFile.write(data, 0, len);
				mOriginalFileBytes += len;
			} catch (IOException e) {
				Logging.e(TAG, e.toString());
			}
		} else {
			Logging.e(TAG, " writeOriginalData file is null");
		}
	}

	private static void writeShort(RandomAccessFile file, short val)
			throws IOException {
		// Same little-endian scheme as writeInt, over two bytes.
		file.write(val >> 0);
		file.write(val >> 8);
	}

	/**
	 * 写入识别后的音频数据到文件中
	 * 
	 * @param data
	 *            音频数据
	 * */
	public static void writeVadSent(byte[] data) {
		if (!mIsLogOpen) {
			return;
		}

		// Mirrors writeOriginalData, but writes to the sent file and its own byte count.
		if (mSentFile != null && data != null) {
			final int len = data.length;

			try {
				mSentFile.write(data, 0, len);
				mSentFileBytes += len;
			} catch (IOException e) {
				Logging.e(TAG, e.toString());
			}
		} else {
			Logging.e(TAG, " writeSentData file is null");
		}

	}

}
