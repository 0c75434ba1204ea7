/*
 * Holds the input and output streams of a device link together with a connected flag, a mode value
 * and a Handler that subclasses post to. connect only sets the flag, while disConnect clears it,
 * drops the handler and closes and nulls both streams, after which send writes nothing and receive
 * returns 0. Subclasses such as JxhConnection extend connect to start reading.
 */
package com.zenlalio.android.health.devices;

import android.os.Handler;

import com.zenlalio.android.health.util.LogUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Connection {
    private static final String TAG = "Connection";

    protected InputStream mInput;

    protected OutputStream mOutput;

    private boolean mConnected;

    protected Handler mHandler;

    private int mMode;

    public Connection(InputStream in, OutputStream out) {
        mInput = in;
        mOutput = out;
    }

    /**
     * Either descriptor may be null; the matching stream then stays null and send or receive skip
     * it.
     */
    public Connection(FileDescriptor fdRead, FileDescriptor fdWrite) {
        if (fdRead != null) {
            mInput = new FileInputStream(fdRead);
        }

        if (fdWrite != null) {
            mOutput = new FileOutputStream(fdWrite);
        }
    }

    public void startMonitorConnectTimeOut() {
    }

    public void stopMonitorConnectTimeOut() {
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void sendDisconnectMsg() {

    }

    public void setConnectionMode(int mode) {
        mMode = mode;
    }

    public int getConnectionMode() {
        return mMode;
    }

    public void setDataAccept(boolean isAccept) {
    }

    public synchronized void connect() {
        mConnected = true;
    }

    /**
     * The streams are nulled, not reopened, so calling connect again afterwards sets the flag but
     * leaves no streams to use.
     */
    public synchronized void disConnect() {
        // 重置状态
        mConnected = false;
        mHandler = null;

        if (mInput != null) {
            try {
                mInput.close();
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }

            mInput = null;
        }

        if (mOutput != null) {
            try {
                mOutput.close();
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }

            mOutput = null;
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void send(byte[] msg, int offset, int length) throws IOException {

        if (mOutput != null) {
            try {
                mOutput.write(msg, offset, length);
            } catch (IOException e) {
                LogUtils.e(TAG, e);
            }
        }
    }

    /**
     * Returns the count from InputStream.read, which is -1 at end of stream, or 0 when there is no
     * input stream.
     */
    public int receive(byte[] msg, int offset, int length) throws IOException {
        int bytes = 0;

        if (mInput != null) {
            bytes = mInput.read(msg, offset, length);
        }

        return bytes;
    }
}
