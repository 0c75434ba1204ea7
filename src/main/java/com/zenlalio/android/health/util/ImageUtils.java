/*
 * Decodes a drawable resource into a Bitmap; BitmapFactory returns null when the resource can't be
 * decoded.
 */
package com.zenlalio.android.health.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

	public static Bitmap getBitmapFromResources(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
