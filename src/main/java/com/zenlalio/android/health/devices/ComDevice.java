/*
 * Drives a serial port through a native library loaded when the class is initialized. open asks
 * the native layer for a node status and, for OK, UNPACKED or PACKED, opens a fixed device path
 * and posts what 0 once a descriptor comes back. connect must follow open: it wraps that
 * descriptor as both input and output of a PriorcareConnection and posts what 1 if it reports
 * connected. close disconnects the protocol object and releases the native port.
 */
package com.zenlalio.android.health.devices;

import android.os.Handler;
import android.os.Message;

import java.io.FileDescriptor;

public class ComDevice extends Device {
    
    public static final int NODE_STATUS_ERROR = -1;
    public static final int NODE_STATUS_OK = 0;
    public static final int NODE_STATUS_GPS = 2;
    public static final int NODE_STATUS_UNPACKED = 3;
    public static final int NODE_STATUS_PACKED = 4;
    
    static {
        /* load native library  */
        System.loadLibrary("CP_JNI_Health");
    }
    
	// Nodes
	private static String dev = "/dev/ttyHS3";
	
	// File descriptor 
	private FileDescriptor mFd;

	public ComDevice(Handler h) {
		super(h);
	}
	
	@Override
	public void open() {	    
	    int status = JNI_open_node();
	    // ERROR, GPS and any other status leave the port closed and post nothing.
	    switch (status) {
	    case NODE_STATUS_OK:
	    case NODE_STATUS_UNPACKED:
	    case NODE_STATUS_PACKED:
	        mFd = SerialJNI_open(dev);
	        if (mFd != null) {
	            Message msg = mHandler.obtainMessage();
	            msg.what = 0;
	            mHandler.sendMessage(msg);
	        }
	        break;
	    default:
	        break;
	    }
	}
	
	@Override
	public void close() {
		if (mFd != null) {
			if (mConnection != null) {
				mConnection.disConnect();
			}
			mFd = null;
	        SerialJNI_close();
		}
	}
	
	@Override
	public void connect() {
		if (mFd != null) {
			mConnection = new PriorcareConnection(mFd, mFd);
			((PriorcareConnection) mConnection).setHandler(mHandler);
		}
		
		if (mConnection != null) {
            mConnection.connect();
        }
		
		if ((mConnection != null) && mConnection.isConnected()) {
			Message msg = mHandler.obtainMessage();
			msg.what = 1;
			mHandler.sendMessage(msg);
		}
	}

    /*
     * JNI methods
     */ 
	public native static int JNI_open_node();
	public native static void JNI_close_node();
	public native static FileDescriptor SerialJNI_open(String mDevPath);
	public native static void SerialJNI_close();
}
