package com.solviria.android.lib.gesture;

/**
 * Stand-in (see LibGesture): how the sensor lies in the phone, x and y swapped, x or y inverted (1 = yes).
 */
public class Configuration {
	public int transpose;
	public int invertX;
	public int invertY;
}
