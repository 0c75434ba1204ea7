package com.zenlalio.android.common.ui.base;

import android.os.Handler;

/**
 * A Handler of the UI thread that carries one piece of data to its handleMessage.
 */
public class BaseUIHandler extends Handler {

    private Object mData;

    public void setData(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }
}
