/*
 * Base device holding a message Handler and an optional Connection; connect and disConnect forward
 * to that connection only when one has been assigned, and otherwise do nothing.
 */
package com.zenlalio.android.health.devices;

import android.os.Handler;

/**
 * 所有设备的基类，定义设备的一些基本状态和接口
 * 
 * 
 */
public class Device {
    public Handler mHandler;

    public Connection mConnection;

    public Device(Handler msgHandler) {
        mHandler = msgHandler;
    }

    public void open() {
    }

    public void close() {
    }

    public void connect() {
        if (mConnection != null) {
            mConnection.connect();
        }
    }

    public void disConnect() {
        if (mConnection != null) {
            mConnection.disConnect();
        }
    }
}
