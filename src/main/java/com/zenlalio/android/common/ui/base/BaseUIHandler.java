package com.zenlalio.android.common.ui.base;

import android.os.Handler;
import android.os.Message;

/**
 * A Handler of the UI thread that carries one piece of data to its handleMessage: the data
 * set before a message is sent goes with that message, so messages sent one after another
 * each hand on their own.
 */
public class BaseUIHandler extends Handler {

    private Object mData;

    public void setData(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        if (msg.obj == null) {
            msg.obj = mData;
        }
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    @Override
    public void dispatchMessage(Message msg) {
        mData = msg.obj;
        super.dispatchMessage(msg);
    }
}
