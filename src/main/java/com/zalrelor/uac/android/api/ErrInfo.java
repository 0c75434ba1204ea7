package com.zalrelor.uac.android.api;

/**
 * Error of a request: the code (see {@link Rcode}), a message and a detail
 */
public class ErrInfo {
	private int error = 0;
	private String message = null;
	private String detail = null;

	public ErrInfo() {
	}

	public ErrInfo(int error) {
		this.error = error;
	}

	public ErrInfo(int error, String message) {
		this(error, message, null);
	}

	public ErrInfo(int error, String message, String detail) {
		this.error = error;
		this.message = message;
		this.detail = detail;
	}

	public int getError() {
		return error;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "[error:" + error + "][message:" + message + "][detail:" + detail + "]";
	}
}
