/*
 * Turns request text into gzip-compressed Base64 and reads gzip response streams back into text,
 * using UTF-8 both ways.
 */
package com.zenlalio.android.health.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip 压缩的请求参数与应答
 */
public class GzipHelper {

	/**
	 * UTF-8 文本压缩后转为 Base64 文本 (可再经 URLEncoder 放入查询串)
	 */
	public static String strEncodeGzip(String str) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		try {
			gzip.write(str.getBytes("UTF-8"));
		} finally {
			// Closing before toByteArray writes the gzip trailer; NO_WRAP keeps the Base64 on one
			// line.
			gzip.close();
		}
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 读出 gzip 流解压后的 UTF-8 文本
	 */
	public static String strDecodeGzip(GZIPInputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// Decoding happens once, after all bytes are in, so a multi-byte character split across
		// two reads stays whole; the stream isn't closed here.
		return out.toString("UTF-8");
	}
}
