package com.solviria.android.lib.gesture;

/**
 * Stand-in (see LibGesture): the HAL's error when the sensor cannot be read.
 */
public class LibGestureException extends Exception {
}
