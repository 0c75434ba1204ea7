/*
 * Stand-in for the AMap location SDK's AMapLocException: the error state of a fix
 * (error code 0 when the fix is good).
 */
package com.amap.api.location.core;

public class AMapLocException extends Exception {

    private final int mErrorCode;

    public AMapLocException(String message, int errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
