package com.solviria.android.lib.gesture;

/**
 * Stand-in (see LibGesture): an event of the sensor HAL. Positions of a gesture (x1, y1 to x2, y2),
 * its id and length; in heart mode the state in gestureReserved and the heart rate.
 */
public class Event {
	public int x1;
	public int x2;
	public int y1;
	public int y2;
	public int gestureId;
	public int gestureLength;
	public int gestureReserved;
	public int heartRate;
}
