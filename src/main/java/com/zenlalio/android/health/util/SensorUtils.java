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
		SensorManager sensorR = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensorlist = sensorR.getSensorList(Sensor.TYPE_ALL);
		for (Sensor sensor : sensorlist) {
			if (sensor.getType() == 19) {
				stepSensorType = 19;
				break;
			}
			if (sensor.getType() == 18) {
				stepSensorType = 18;
			}
		}
		return stepSensorType;
	}
}
