/*
 * Queries the system sensor list and reports which step sensor type the device offers, preferring
 * a step counter over a step detector.
 */
package com.zenlalio.android.health.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.List;

public class SensorUtils {
	public final static int SENSOR_TYPE_STEP_DETECTOR = 18;
	public final static int SENSOR_TYPE_STEP_COUNTER = 19;
	public static int getSurportStepSensorType(Context mContext){
    	int stepSensorType = -1;
		SensorManager sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensorlist = sensorManager.getSensorList(Sensor.TYPE_ALL);
		// A counter ends the scan at once, while a detector is only recorded, so a counter later
		// in the list still replaces it; with neither present, -1 is returned.
		for (Sensor sensor : sensorlist) {
			if (sensor.getType() == SENSOR_TYPE_STEP_COUNTER) {
				stepSensorType = SENSOR_TYPE_STEP_COUNTER;
				break;
			}
			if (sensor.getType() == SENSOR_TYPE_STEP_DETECTOR) {
				stepSensorType = SENSOR_TYPE_STEP_DETECTOR;
			}
		}
		return stepSensorType;
	}
}
