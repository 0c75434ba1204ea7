/*
 * Downloads a URL to a file on a background thread. start stores the URL, name and directory and
 * calls execute. Each attempt opens the connection, checks status and length, writes the body in 8
 * KB chunks while reporting progress to the listener, and then calls onFinish. A retried attempt
 * starts over, recreating the file and calling onStart again.
 */
package com.iflytek.http.impl;

import com.iflytek.http.interfaces.HttpContext;
import com.iflytek.http.interfaces.HttpDownload;
import com.iflytek.http.interfaces.HttpErrorCode;
import com.iflytek.http.listener.OnHttpDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 文件下载：把 URL 的内容写入 filePath/fileName，并回调进度
 */
public class DownloadRequestImpl extends BaseRequest implements HttpDownload {
	public static final int TYPE = 2;

	private OnHttpDownloadListener mListener;
	private String mUrl;
	private String mFileName;
	private String mFilePath;

	public DownloadRequestImpl(int connectTimeout, int readTimeout, int retryCount, HttpContext httpContext) {
		this(nextId(), connectTimeout, readTimeout, retryCount, httpContext);
	}

	public DownloadRequestImpl(long id, int connectTimeout, int readTimeout, int retryCount, HttpContext httpContext) {
		super(id, connectTimeout, readTimeout, retryCount, httpContext);
	}

	@Override
	public int getType() {
		return TYPE;
	}

	@Override
	public void setOnHttpDownloadListener(OnHttpDownloadListener listener) {
		mListener = listener;
	}

	@Override
	public void start(String url, String fileName, String filePath) {
		mUrl = url;
		mFileName = fileName;
		mFilePath = filePath;
		execute();
	}

	@Override
	protected int attempt() {
		// Checked before any network use; this code is not retried, so onError gets it once.
		if (mFileName == null || mFileName.length() == 0) {
			return HttpErrorCode.FILE_NAME_INVALID;
		}
		HttpURLConnection conn = null;
		try {
			conn = open(mUrl);
			conn.connect();
			mConnected = true;
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return HttpErrorCode.BAD_REQUEST;
			}
			long fileSize = conn.getContentLength();
			// getContentLength gives -1 when the length is unknown, so such responses are refused
			// as well as empty ones.
			if (fileSize <= 0) {
				return HttpErrorCode.CONTENT_LENGTH_INVALID;
			}
			File file = new File(mFilePath, mFileName);
			file.getParentFile().mkdirs();
			FileOutputStream out;
			try {
				// Opening truncates any existing file at that path.
				out = new FileOutputStream(file);
			} catch (IOException e) {
				return HttpErrorCode.FILE_CREATE_FAILED;
			}
			if (mListener != null) {
				mListener.onStart(fileSize, mFileName, mFilePath, mUrl, this);
			}
			InputStream in = conn.getInputStream();
			try {
				byte[] buffer = new byte[8192];
				long downloadSize = 0;
				int len;
				// Cancel is checked per chunk; a cancelled download stops here and its partial
				// file is deleted below.
				while ((len = in.read(buffer)) > 0 && !mCanceled) {
					try {
						out.write(buffer, 0, len);
					} catch (IOException e) {
						return HttpErrorCode.FILE_WRITE_EXCEPTION;
					}
					downloadSize += len;
					if (mListener != null) {
						// Long math: with fileSize 1000 and 250 bytes written, 250 * 100 / 1000
						// gives 25.
						mListener.onProgress(downloadSize, (int) (downloadSize * 100 / fileSize), this);
					}
				}
			} finally {
				in.close();
				out.close();
			}
			if (mCanceled) {
				file.delete();
			} else if (mListener != null) {
				mListener.onFinish(this);
			}
			// Also returned after cancel, so no error is reported for it.
			return HttpErrorCode.OK;
		} catch (IOException e) {
			return networkError(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onError(int errorCode) {
		if (mListener != null) {
			mListener.onError(errorCode, this);
		}
	}
}
