/*
 * Wraps the Android platform codec: encoding gives one unbroken line, and decoding uses the
 * default flags.
 */
package com.zalrelor.uac.android.api.util;

public class Base64 {

	public static byte[] encodeBase64(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decodeBase64(byte[] data) {
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
