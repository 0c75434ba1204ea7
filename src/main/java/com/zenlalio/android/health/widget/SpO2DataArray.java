/*
 * Buffers SpO2 readings for a waveform plot. addSpo2Data2Array turns each reading into a screen y
 * value and appends it to rawData. getSpo2Array copies up to 20 waiting values per call into the y
 * slots of displayData, an interleaved x,y point array. init must run before initSpo2Array, which
 * lays out the x coordinates from the drawing size and resets the indexes. Both the writer and the
 * reader lock on syncRoot, and slideIndex marks the next raw value not yet shown.
 */
package com.zenlalio.android.health.widget;

import com.zenlalio.android.health.util.LogUtils;

import java.util.Arrays;

public class SpO2DataArray {
	private static final String TAG = "SpO2DataArray";
	private static float mTopBorde, mBottomBorde, mLeftBorde, mRightBorde,
			mWidth, mHeight, mBaseLine;
	public static Object syncRoot = new Object();

	private static final int pointDelta = 20;
	private static float spo2_rawMin = 0, spo2_rawMax = 255, spo2_scaleRate = 0;

	public static int rawDataIndex = 1;
	public static int rawDataLength = 10240;
	/**
	 * Holds already scaled y coordinates, not raw readings; the unread span runs from slideIndex
	 * up to rawDataIndex.
	 */
	private static float[] rawData = new float[rawDataLength];

	public static int displayDataIndex = 1;
	public static int displayDataLength = 2560;
	private static float[] displayData = new float[displayDataLength];

	private static int slideIndex = 0;

	public static void init(int width, int height) {
		mTopBorde = 1.0f;
		mBottomBorde = 6.0f;
		mLeftBorde = 24.0f;
		mRightBorde = 24.0f;
		mWidth = width - mLeftBorde - mRightBorde;
		mHeight = height - mTopBorde - mBottomBorde;
		mBaseLine = mTopBorde + mHeight / 2;
	}

	public static void initSpo2Array() {
		LogUtils.d(TAG, "initSpo2Array");
		slideIndex = 0;

		rawDataIndex = 0;
		displayDataIndex = 1;

		// About 640 distinct x values fill 2560 floats, so a step of width/640 spans the plot; a
		// width of 640 gives 1 pixel per step.
		float displaypointDelta = ((new Float(mWidth)) * 4 / displayDataLength);
		Arrays.fill(rawData, 0);

		float pointX = displaypointDelta + mLeftBorde;
		displayData[0] = mLeftBorde;
		displayData[1] = mBaseLine;
		int count = 0;
		// Each x coordinate is used for two consecutive points
		for (int i = 2; i <= displayDataLength - 1; i++) {
			if (i % 2 == 0) {
				if (count < 2) {
					displayData[i] = pointX;
					count++;
				} else {
					pointX += displaypointDelta;
					displayData[i] = pointX;
					count = 1;
				}
			} else {
				displayData[i] = mBaseLine;
			}
		}
	}

	public static float[] getSpo2Array() {
		synchronized (syncRoot) {
			if (displayDataIndex >= displayDataLength - 4) {
				displayDataIndex = 1;
			}

			for (int i = 0; i < pointDelta; i++) {
				if (slideIndex < rawDataIndex) {
					if (displayDataIndex >= displayDataLength - 4) {
						displayDataIndex = 1;
					}

					// Index 1 is the lone starting point, so it takes a single sample and ends
					// this call.
					if (displayDataIndex == 1) {
						displayData[displayDataIndex] = rawData[slideIndex];
						displayDataIndex = displayDataIndex + 2;
						slideIndex++;
						break;
					} else {
						// Later samples fill the y of both points that share one x, for example
						// slots 3 and 5.
						displayData[displayDataIndex] = rawData[slideIndex];
						displayDataIndex = displayDataIndex + 2;
						displayData[displayDataIndex] = rawData[slideIndex];
						displayDataIndex = displayDataIndex + 2;
						slideIndex++;
					}
				} else {
					break;
				}
			}
		}

		return displayData;
	}

	public static void addSpo2Data2Array(int rawdata) {
		synchronized (syncRoot) {

			// Past 8192 entries, the unread values are shifted to the front so that appending can
			// continue.
			if (rawDataIndex > (rawDataLength * 4 / 5)) {

				int moveLength = rawDataIndex - slideIndex + 1;
				if (moveLength >= rawDataLength)
					moveLength = rawDataLength;
				System.arraycopy(rawData, slideIndex, rawData, 0, moveLength);

				rawDataIndex = rawDataIndex - slideIndex;

				slideIndex = 0;
			}

			// Once fewer than 10 slots remain, new samples are dropped.
			if (rawDataIndex <= rawDataLength - 10) {

				// Maps 0 to the bottom edge and 255 to the top; with a height of 255, a reading of
				// 100 gives y = 256 - 100 = 156.
				spo2_scaleRate = mHeight / (spo2_rawMax - spo2_rawMin);
				float bt = (mTopBorde + mHeight);
				float tp = (mTopBorde);
				float nd = (new Float(rawdata) * spo2_scaleRate);

				float dt = bt - nd;

				if (dt > bt)
					dt = bt;
				if (dt < tp)
					dt = tp;

				rawData[rawDataIndex] = dt;
				rawDataIndex++;
			}
		}
	}
}
