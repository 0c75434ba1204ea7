/*
 * Connection whose connect starts a thread that reads up to 4 bytes at a time and posts them to
 * the Handler: one what=16 message first, then what=20 with arg1 as the count and obj as the
 * buffer. It stops when disConnect clears the connected flag, when cancelled, or on any exception.
 */
package com.zenlalio.android.health.devices;

import android.os.Message;

import com.zenlalio.android.health.util.LogUtils;

import java.io.InputStream;
import java.io.OutputStream;

public class JxhConnection extends Connection {
    private static final String TAG = "JxhConnection";

    private JxhThread mConnectedThread;

    public JxhConnection(InputStream in, OutputStream out) {
        super(in, out);
    }

    @Override
    public void connect() {
        // cancel only sets a flag, so a previous thread exits after its current receive returns.
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        super.connect();

        mConnectedThread = new JxhThread();
        mConnectedThread.start();
    }

    private class JxhThread extends Thread {
        private boolean mIsCanceled = false;

        public JxhThread() {
        }

        public void cancel() {
            mIsCanceled = true;
        }

        public void run() {
            LogUtils.d(TAG, "run()");

            setName("JxhThread");

            try {
                byte[] buffer = null;
                int bytes = 0;
                Message msg = null;

                if (mHandler != null) {
                    msg = mHandler.obtainMessage();
                    msg.what = 16;
                    mHandler.sendMessage(msg);
                }

                while (isConnected() && !mIsCanceled) {
                    // A new buffer each pass is needed because the posted message keeps a
                    // reference to it; reusing one would let the next read overwrite bytes still
                    // queued.
                    buffer = new byte[4];
                    try {
                        bytes = receive(buffer, 0, 4);
                        if (bytes > 0) {

                            if (mHandler != null) {
                                msg = mHandler.obtainMessage(20, bytes, -1, buffer);
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            // A count of 0 (no input stream) or -1 (end of stream) lands here,
                            // polling every 10 ms until the loop ends.
                            sleep(10);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, e);
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }
        }
    }
}
