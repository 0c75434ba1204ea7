package com.zenlalio.android.gesture.liteon.gestureheartbeat;

/**
 * Stand-in (see GestureHeartbeatDetector): gets the readings of a started detector.
 */
public interface GestureHeartbeatEventListener {
	void onHeartRateChanged(GestureHeartbeatEvent event);
}
