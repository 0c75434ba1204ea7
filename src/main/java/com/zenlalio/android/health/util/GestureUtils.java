package com.zenlalio.android.health.util;

import android.os.ServiceManager;

import com.solviria.android.service.gesture.IGestureService;
import com.zenlalio.android.health.app.AppContext;

/**
 * Which gesture (heart-rate) sensor the phone has.
 */
public class GestureUtils {
	// the system feature of phones that carry the Liteon sensor and its SDK
	public static final String FEATURE_LITEON_GESTURE = "com.zenlalio.android.gesture.liteon.gestureheartbeat";

	/**
	 * @return true when the gesture service (com.solviria) is registered with ServiceManager
	 */
	public static boolean isIGestureServiceSupported() {
		return ServiceManager.getService(IGestureService.class.getName()) != null;
	}

	/**
	 * @return true when the phone declares the Liteon heart-rate sensor
	 */
	public static boolean isLiteonGestureServieSupported() {
		return AppContext.getInstance().getPackageManager().hasSystemFeature(FEATURE_LITEON_GESTURE);
	}
}
