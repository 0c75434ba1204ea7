package com.zenlalio.android.gesture.liteon.gestureheartbeat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Liteon heart-rate sensor SDK of the phone (a device library): a plain device.
 * The readings fed through feed (a state and a heart rate, as the sensor gives them) reach the
 * listener of every started detector in heart-rate mode, on the feeding thread.
 */
public class GestureHeartbeatDetector {
	private static final List<GestureHeartbeatDetector> sStarted = new ArrayList<GestureHeartbeatDetector>();

	private GestureHeartbeatMode mMode;
	private GestureHeartbeatEventListener mListener;

	public GestureHeartbeatDetector(Context context) {
	}

	public static void feed(int gestureReserved, int heartRate) {
		for (GestureHeartbeatDetector detector : new ArrayList<GestureHeartbeatDetector>(sStarted)) {
			if (detector.mMode == GestureHeartbeatMode.MODE_HEART_RATE && detector.mListener != null) {
				GestureHeartbeatEvent event = new GestureHeartbeatEvent();
				event.gestureReserved = gestureReserved;
				event.heartRate = heartRate;
				detector.mListener.onHeartRateChanged(event);
			}
		}
	}

	public void setMode(GestureHeartbeatMode mode) {
		mMode = mode;
	}

	public void setGestureEventListener(GestureHeartbeatEventListener listener) {
		mListener = listener;
	}

	public void start() {
		if (!sStarted.contains(this)) {
			sStarted.add(this);
		}
	}

	public void stop() {
		sStarted.remove(this);
	}
}
