/*
 * Records raw audio bytes into a WAV file in a fixed directory on external storage, named from the
 * given filename. The constructor prepares the directory and removes any earlier file of that
 * name. startRecord opens the file and writes a 44-byte header with zeroed size fields, appendDate
 * streams bytes and counts them, and endRecord patches the two size fields from that count. Calls
 * must follow that order, because appendDate does nothing until startRecord has opened the writer,
 * and every step is skipped while storage is not mounted.
 */
package com.iflytek.vad;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioDataRecord {

	/**
	 * Non-null only between startRecord and endRecord; while null, appendDate and refreshHead
	 * return without writing.
	 */
	private RandomAccessFile mFileWriter = null;
	/**
	 * Running count of appended audio bytes, later written into both header size fields.
	 */
	private int mRecordFileSize = 0;
	private short mChannels = 0;
	private int mSampleRate = 0;
	private short mBitSamples = 0;
	private String mFilePath = null;
	
	public AudioDataRecord(String filename,short channels,int SampleRate,short bitSamples) {
		if (filename == null) {
			throw new NullPointerException();
		}
		mRecordFileSize = 0;
		mFilePath = "/sdcard/vadaudio/" + filename+".wav";
		mChannels = channels;
		mSampleRate = SampleRate;
		mBitSamples = bitSamples;

		File file = new File(mFilePath);
		File parent = file.getParentFile();
		// Creates missing parent directories so that RandomAccessFile in writeHead can create the
		// file.
		if (!parent.exists()) 
		{
			parent.mkdirs();
		}

		// An old recording of the same name is removed so each session starts from an empty file.
		if (file.exists()) 
		{
			file.delete();
		}
	}

	private boolean isExternalStorageAvailabl() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Patches the RIFF size at offset 4 (data length plus the 36 header bytes after that field)
	 * and the data size at offset 40. For example, 32000 appended bytes give 32036 and 32000.
	 * Integer.reverseBytes is needed because RandomAccessFile.writeInt is big-endian, while WAV
	 * fields are little-endian.
	 */
	private void refreshHead() {
		if (mFileWriter == null) {
			return;
		}

		if (!isExternalStorageAvailabl()) {
			return;
		}

		try {

			if (mRecordFileSize != 0) {
				mFileWriter.seek(4);
				mFileWriter.writeInt(Integer.reverseBytes(mRecordFileSize + 36));
				mFileWriter.seek(40);
				mFileWriter.writeInt(Integer.reverseBytes(mRecordFileSize));
				mFileWriter.close();
				}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void writeHead() {
		if (!isExternalStorageAvailabl()) {
			return;
		}

		try {
			// Mode "rw" creates the file if absent, and setLength(0) drops any leftover content.
			mFileWriter = new RandomAccessFile(mFilePath, "rw");
			mFileWriter.setLength(0);
			mFileWriter.writeBytes("RIFF");
			// Placeholder for the RIFF size, filled in by refreshHead.
			mFileWriter.writeInt(0);
			mFileWriter.writeBytes("WAVE");
			mFileWriter.writeBytes("fmt ");
			mFileWriter.writeInt(Integer.reverseBytes(16));
			mFileWriter.writeShort(Short.reverseBytes((short) 1));
			mFileWriter.writeShort(Short.reverseBytes(mChannels));
			mFileWriter.writeInt(Integer.reverseBytes(mSampleRate));
			// Byte rate is rate × bits × channels / 8, e.g. 16000 × 16 × 1 / 8 = 32000.
			mFileWriter.writeInt(Integer.reverseBytes(mSampleRate * mBitSamples * mChannels / 8));
			// Block align is the bytes per frame, e.g. 2 for 16-bit mono.
			mFileWriter.writeShort(Short.reverseBytes((short) (mChannels * mBitSamples / 8)));
			mFileWriter.writeShort(Short.reverseBytes(mBitSamples));
			mFileWriter.writeBytes("data");
			mFileWriter.writeInt(0);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void appendDate(byte[] buffer) {

		if (mFileWriter == null) {
			return;
		}
		if (!isExternalStorageAvailabl()) {
			return;
		}

		try {
			mFileWriter.write(buffer);
			// The count grows only after the write succeeds, so the header matches the bytes
			// actually written.
			mRecordFileSize += buffer.length;

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void endRecord() {
		refreshHead();
		// Clearing the writer makes later appendDate calls no-ops until startRecord runs again.
		mFileWriter = null;
	}

	public void startRecord() {
		writeHead();
	}

}
