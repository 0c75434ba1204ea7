package com.zenlalio.android.gesture.liteon.gestureheartbeat;

/**
 * Stand-in (see GestureHeartbeatDetector): what the Liteon sensor measures.
 */
public enum GestureHeartbeatMode {
	MODE_HEART_RATE
}
