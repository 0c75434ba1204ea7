/*
 * Reads the default display's metrics from an activity's window manager and looks up the system
 * status bar height.
 */
package com.zenlalio.android.health.util;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtils {

	public static DisplayMetrics getScreen(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	/** 系统状态栏高度 (像素), 取不到时为 0 */
	public static int getStatusBarHeight() {
		Resources res = Resources.getSystem();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource doesn't exist, which gives 0 here.
		return id > 0 ? res.getDimensionPixelSize(id) : 0;
	}
}
