/*
 * Callbacks for a download; each one hands back the originating HttpDownload, so a single listener
 * can tell several downloads apart.
 */
package com.iflytek.http.listener;

import com.iflytek.http.interfaces.HttpDownload;

public interface OnHttpDownloadListener {
	public abstract void onStart(long fileSize, String fileName, String filePath, String url, HttpDownload request);
	
	public abstract void onProgress(long downloadSize, int progress, HttpDownload request);
	
	public abstract void onFinish(HttpDownload request);
	
	public abstract void onError(int errorCode, HttpDownload request);
}
