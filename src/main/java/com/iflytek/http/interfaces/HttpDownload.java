/*
 * Request type that downloads a URL into a named file in a given directory and reports through an
 * OnHttpDownloadListener.
 */
package com.iflytek.http.interfaces;

import com.iflytek.http.listener.OnHttpDownloadListener;

public abstract interface HttpDownload extends HttpRequest{
	
	public abstract void setOnHttpDownloadListener(final OnHttpDownloadListener listener);
	
	public abstract void start(String url, String fileName, String filePath);
}
