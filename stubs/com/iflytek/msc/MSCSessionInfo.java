package com.iflytek.msc;

/**
 * Stand-in for the MSCSessionInfo holder of iFlytek's MSC library (Msc.jar): the status and
 * error codes that the MSC stand-in (MSC.java) reports back from each call.
 */
public class MSCSessionInfo {
	int qisrErrCode;
	int qisrRsltStatus;
	int qisrRecogStatus;
	int qmspErrCode;
	int qttsErrCode;
	int qttsSynthStatus;
	char[] qisrParamValue;
	char[] qttsParamValue;

	public int getQisrErrCode() {
		return qisrErrCode;
	}

	public int getQisrRsltStatus() {
		return qisrRsltStatus;
	}

	public int getQisrRecogStatus() {
		return qisrRecogStatus;
	}

	public int getQmspErrCode() {
		return qmspErrCode;
	}

	public int getQttsErrCode() {
		return qttsErrCode;
	}

	public int getQttsSynthStatus() {
		return qttsSynthStatus;
	}

	public char[] getQisrParamValue() {
		return qisrParamValue;
	}

	public char[] getQttsParamValue() {
		return qttsParamValue;
	}

	public void setQisrParamValue(char[] value) {
		qisrParamValue = value;
	}

	public void setQttsParamValue(char[] value) {
		qttsParamValue = value;
	}

	public void setQttsSynthStatus(int status) {
		qttsSynthStatus = status;
	}
}
