/*
 * Holds scaled ECG samples and the point array a view draws, all in static fields shared by every
 * caller. init sets the drawing area from the view size, and initEcgArray must follow it because
 * it lays out a flat baseline from that width. addEcgData2Array scales each incoming sample to a y
 * pixel and appends it to rawData. getEcgArray moves up to pointDelta of those samples into the y
 * slots of displayData, overwriting the oldest trace as it wraps. Both lock syncRoot so writer and
 * reader can run on different threads.
 */
package com.zenlalio.android.health.widget;

import com.zenlalio.android.health.util.LogUtils;

import java.util.Arrays;

public class CardiographDataArray {
	
	private static final String TAG = "CardiographDataArray";
	
	private static float mHeight;
	private static float mWidth;
	
	private static float mTopBorde;
	private static float mBottomBorde;
	private static float mLeftBorde;
	private static float mRightBorde;
	
	private static float mBaseLine;
	
	// 每次获取数据时最多处理的原始点数
	private static final int pointDelta = 20;
	
	// 同步锁
	public static Object syncRoot = new Object();
	
	// 原始数组
	public static int rawDataIndex = 0;
	public static int rawDataLength = 10*1024;
	private static float[] rawData = new float[rawDataLength];
	
	// 显示数组
	public static int displayDataIndex = 1;
	public static int displayDataLength = 10*256;
	private static float[] displayData = new float[displayDataLength];
	
	private static int slideIndex = 0;
	
	private static float ecg_rawMax = 255;		
	private static float ecg_rawMin = 0;
	private static float ecg_scaleRate = 0;
	
	/**
	 * 初始化显示范围参数
	 */
	public static void init(int width, int height) {
		// Leaves 1 px above and below and 24 px at each side; a 688x202 view gives a 640x200 area
		// with the baseline at y 101.
		mTopBorde = 0 + 1;
		mBottomBorde = 0 + 1;
		mLeftBorde = 24 + 0;
		mRightBorde = 24 + 0;
		mWidth = width - mLeftBorde - mRightBorde;
		mHeight = height - mTopBorde - mBottomBorde;
		mBaseLine = mTopBorde + mHeight / 2;		
	}
	
	/**
	 * 初始化Ecg数组
	 */
	public static void initEcgArray() {
		LogUtils.d(TAG, "initEcgArray");
		// 初始化索引
		slideIndex = 0;
		rawDataIndex = 0;
		displayDataIndex = 1;

		Arrays.fill(rawData, 0);
		
		// 设置横坐标
		int count = 0;
		// 横坐标每两个点递增一次，纵坐标置于基线
		float autoIncreaseX = (new Float(mWidth) * 4) / displayDataLength;
		float initX = autoIncreaseX + mLeftBorde;
		displayData[0] = mLeftBorde;
		displayData[1] = mBaseLine;
		// The x slots run left, left+a, left+a, left+2a, ... so each segment starts where the
		// previous one ended; count tracks the two writes per x.
		for (int i = 2; i <= displayDataLength - 1; i++) {
			if (i % 2 == 0) {
				if (count < 2) {
					displayData[i] = initX;
					count++;
				}else {
					initX = initX + autoIncreaseX;
					displayData[i] = initX;
					count = 1;
				}
			} else {
				displayData[i] = mBaseLine;
			}
		}
	}
	
	/**
	 * 获取显示数组
	 */
	public static float[] getEcgArray() {
		synchronized (CardiographDataArray.syncRoot) {
			// displayDataIndex stays on odd y slots; near the end it restarts at 1, so the trace
			// sweeps again from the left.
			if (displayDataIndex >= displayDataLength - 4) {
				displayDataIndex = 1;
			}
			for (int i = 0; i < pointDelta; i++) {
				if (slideIndex < rawDataIndex) {		
					// 超过最大长度则重新刷新
					if (displayDataIndex >= displayDataLength - 4) {
						displayDataIndex = 1;
					}
					// At slot 1 only the first segment's start is set, and the call ends after
					// that one sample.
					if (displayDataIndex == 1) {
						displayData[displayDataIndex] = rawData[slideIndex];
						displayDataIndex = displayDataIndex + 2;
						slideIndex++;
						break;
					} else {
				        // Other samples fill the end of one segment and the start of the next,
				        // moving the index on by 4.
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
			// The shared array itself is returned, so later calls change what the caller holds.
			return displayData;
		}
	}
	
	/**
	 * 获取Ecg的索引
	 */
	public static int getEcgIndex() {
		return displayDataIndex;
	}
	
	/**
	 * 获取Ecg的顶点坐标X
	 */
	public static float getEcgVertexX() {
		int index = displayDataIndex;
		if (index % 2 != 0)
		{
			index--;
			if (index < 0)
			{
				index = 0;
			}
		}
		return displayData[index];
	}
	
	/**
	 * 获取Ecg的顶点坐标Y
	 */
	public static float getEcgVertexY() {
		return mBaseLine;
	}
	
	/**
	 * 获取Ecg数组长度
	 */
	public static int getEcgArrayLength() {
		return displayDataLength;
	}
	
	/**
	 * 添加原始数据到数组，小于最大索引值
	 */
	public static void addEcgData2Array(int rawdata) {
		synchronized (CardiographDataArray.syncRoot) {
			// 原始数据索引超过数组总长度的4/5时，拷贝数据
			if (rawDataIndex > ((rawDataLength * 4) / 5)) {
				int count = rawDataIndex - slideIndex + 1;
				if (count >= rawDataLength) {
					count = rawDataLength;
				}
				// 复制数组
				System.arraycopy(rawData, slideIndex, rawData, 0, count);
				// 重新定义索引
				rawDataIndex = rawDataIndex - slideIndex;
				slideIndex = 0;
			}
			// 原始数组数据超量，不进行处理，丢包
			if (rawDataIndex > rawDataLength - 10) {
				return;
			}
			// 刷新原始数组
			ecg_scaleRate = mHeight / (ecg_rawMax - ecg_rawMin);
			
			float bottomBorde = mTopBorde + mHeight;
			float topBorde = mTopBorde ;
			
			float quiteData = bottomBorde - (new Float(rawdata) * ecg_scaleRate);
			if (quiteData > bottomBorde)
			{
				quiteData = bottomBorde ;
			}
			if (quiteData < topBorde)
			{
				quiteData = topBorde ;
			}
			rawData[rawDataIndex] = quiteData;
			rawDataIndex++;
		}
	}
}
