package com.zalrelor.uac.android.api;

/**
 * @see ErrInfo
 */
@Deprecated
public class ErrorDescriptor extends ErrInfo{

    /**
     * @see ErrInfo#ErrInfo()
     */
    public ErrorDescriptor() {
        super();
    }

    /**
     * @see ErrInfo#ErrInfo(int)
     */
    public ErrorDescriptor(int error) {
        super(error);
    }

    /**
     * @see ErrInfo#ErrInfo(int, String)
     */
    public ErrorDescriptor(int error, String message) {
        super(error, message);
    }

    /**
     * @see ErrInfo#ErrInfo(int, String, String)
     */
    public ErrorDescriptor(int error, String message, String detail) {
        super(error, message, detail);
    }

}
