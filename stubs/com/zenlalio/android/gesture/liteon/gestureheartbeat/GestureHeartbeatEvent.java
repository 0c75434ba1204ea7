package com.zenlalio.android.gesture.liteon.gestureheartbeat;

/**
 * Stand-in (see GestureHeartbeatDetector): a reading of the Liteon sensor. gestureReserved is the
 * state (0 no finger, 1 finger but no stable data, 2 measuring, 3 pulse available), heartRate the pulse.
 */
public class GestureHeartbeatEvent {
	public int gestureReserved;
	public int heartRate;
}
