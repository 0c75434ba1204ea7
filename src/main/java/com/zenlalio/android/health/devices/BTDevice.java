/*
 * Keeps one shared Bluetooth controller that discovers, pairs and connects to remote devices over
 * RFCOMM, then hands the socket's streams to a protocol object chosen by a type number. A caller
 * sets a Handler and calls connectDevice: an unbonded device is only asked to bond, while a bonded
 * one gets a background ConnectThread. On success that thread stores the socket and device in the
 * shared fields and posts what 14 to the Handler. The caller then calls startProtocalConnection to
 * build the Connection from that socket, and later prepareDisconnectDevice followed by
 * disConnectDevice to tear it down. Many public methods are synchronized on the instance, while
 * ConnectThread writes the connected socket and device under its own lock.
 */
package com.zenlalio.android.health.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;

import com.zenlalio.android.health.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class BTDevice {
    private final static String TAG = "BTDevice";
    /**
     * Single shared instance, created lazily on the first getInstance call and never reset by this
     * class.
     */
    private static BTDevice mInstance = null;
    /**
     * Service UUID given to every RFCOMM socket that the ConnectThread constructor and its retry
     * loop create.
     */
    private final static UUID MY_UUID_SECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothAdapter mBtAdapter = null;

    /**
     * Set only by ConnectThread after a successful connect; startProtocalConnection reads its
     * streams, and connectDevice, disConnectDevice and stream failures close it and reset it to
     * null.
     */
    private BluetoothSocket mConnectedSocket = null;
    /**
     * Device whose socket last connected; getNonSearchDevices puts it first, and
     * ConnectThread.cancel or a fully failed retry run clears it.
     */
    private BluetoothDevice mConnectedDevice = null;

    /**
     * Active protocol object built by startProtocalConnection; the pass-through methods below do
     * nothing while it is null.
     */
    private Connection mConnection = null;

    private Handler mHandler = null;

    /**
     * Pending background connect, if any; connect and connectDevice cancel it before replacing it.
     */
    private ConnectThread mConnectThread = null;

    /**
     * Results of the current discovery, cleared by searchDevices and filled without duplicates by
     * addSearchedDevice.
     */
    private ArrayList<BluetoothDevice> mSearchedDeviceList = new ArrayList<BluetoothDevice>();

    /**
     * Armed by prepareDisconnectDevice; disConnectDevice does nothing unless it is set, and
     * connectDevice clears it.
     */
    private boolean mPrepareDisconnecte = false;

    /**
     * True once connect has requested a bond instead of starting a socket, so a caller can tell
     * the connect is waiting on pairing.
     */
    private boolean mConnectAfterPairing;

    /**
     * Turns the adapter on as soon as the instance is built; on hardware without Bluetooth the
     * adapter stays null and most methods quietly do nothing.
     */
    private BTDevice() {
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter != null) {
          LogUtils.d(TAG, "mBtAdapter.enable()");
          mBtAdapter.enable();
        }
    }

    public static BTDevice getInstance() {
        LogUtils.d(TAG, "getInstance");
        if (mInstance == null) {
            mInstance = new BTDevice();
        }
        return mInstance;
    }

    // set and get handler
    public void setHandler(Handler h) {
        mHandler = h;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Package-private entry for discovery results; null devices and devices already listed
     * (compared by equals) are skipped.
     */
    void addSearchedDevice(BluetoothDevice dev) {
        if (dev != null) {
            if (!isDeviceInSearchList(dev)) {
                mSearchedDeviceList.add(dev);
            }
        }
    }

    /**
     * Returns the filtered bonded devices with the connected device, if any, moved to the front:
     * with bonded A and B and connected B the result is B, A. Without a connected device the list
     * from getPairedDevices is returned unchanged, and that list may be null.
     */
    public ArrayList<BluetoothDevice> getNonSearchDevices() {
        ArrayList<BluetoothDevice> pairedDevice = getPairedDevices();
        LogUtils.d(TAG, "getNonSearchDevices, mConnectedDevice=" + (mConnectedDevice != null));
        if (mConnectedDevice != null) {
            ArrayList<BluetoothDevice> al = new ArrayList<BluetoothDevice>();
            al.add(mConnectedDevice);
            int size = pairedDevice.size();
            for (int i = 0; i < size; i++) {
                BluetoothDevice device = pairedDevice.get(i);
                if (!mConnectedDevice.equals(device)) {
                    al.add(device);
                }
            }
            return al;
        }
        return pairedDevice;
    }

    public ArrayList<BluetoothDevice> getSearchedDevices() {
        return mSearchedDeviceList;
    }

    /**
     * Builds a fresh list of bonded devices whose name equals one of two fixed names; unnamed
     * devices are skipped. Returns null when there is no adapter or the bonded set is null, and an
     * empty list when nothing matches.
     */
    private ArrayList<BluetoothDevice> getPairedDevices() {
        if (mBtAdapter != null) {
            ArrayList<BluetoothDevice> list = new ArrayList<BluetoothDevice>();
            Set<BluetoothDevice> sets = mBtAdapter.getBondedDevices();
            if (sets != null) {
                Iterator<BluetoothDevice> it = sets.iterator();
                while (it != null && it.hasNext()) {
                    BluetoothDevice dev = it.next();
                    String deviceName = dev.getName();
                    if ((deviceName != null) && ("COOLHUB2".equals(deviceName) || "CP-HUB002".equals(deviceName))) {
                        list.add(dev);
                    }
                }
                return list;
            }
        }
        return null;
    }

    private boolean isDeviceInSearchList(BluetoothDevice dev) {
        boolean ret = false;
        if (dev != null) {
            for (int i=0; i < mSearchedDeviceList.size(); ++i) {
                if (mSearchedDeviceList.get(i).equals(dev)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Restarts discovery from an empty result list: enables the adapter if needed and cancels any
     * running scan before starting a new one.
     */
    public synchronized void searchDevices() {
        if (mBtAdapter != null) {
            mSearchedDeviceList.clear();
            if (!mBtAdapter.isEnabled()) {
                mBtAdapter.enable();
            }
            if (mBtAdapter.isDiscovering()) {
                mBtAdapter.cancelDiscovery();
            }
            mBtAdapter.startDiscovery();
        }
    }

    public synchronized void enableDevices() {
        if ((mBtAdapter != null) && (!mBtAdapter.isEnabled())) {
            mBtAdapter.enable();
        }
    }
    public boolean isEnabled(){
        // Requires the adapter to report enabled and also be in STATE_ON, so an adapter that is
        // turning on or off counts as disabled.
        if ((null != mBtAdapter) && mBtAdapter.isEnabled() && (mBtAdapter.getState() == BluetoothAdapter.STATE_ON)){
            return true;
        }

        return false;
    }

    public synchronized void stopSearchDevice() {
        if (mBtAdapter != null) {
            if (mBtAdapter.isDiscovering()) {
                mBtAdapter.cancelDiscovery();
            }
        }
    }

    /**
     * Tears down every earlier link in order before connecting: the protocol object first, then
     * any pending ConnectThread, then the open socket, so the new attempt starts with no stale
     * stream or thread. Both flags are reset, so a disconnect prepared before this call no longer
     * applies.
     */
    public synchronized void connectDevice(BluetoothDevice device) {
        LogUtils.d(TAG, "connectDevice");

        mConnectAfterPairing = false;
        mPrepareDisconnecte = false;

        stopProtocalConnection();

        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        if (mConnectedSocket != null) {
            try {
                mConnectedSocket.close();
                LogUtils.d(TAG, "disConnectDevice(), close connected socket");
            } catch (Exception e) {
                LogUtils.e(TAG, e);
            }
            mConnectedSocket = null;
        }

        connect(device);
      }

      /**
       * Acts only after prepareDisconnectDevice has armed the flag, and consumes it, so a second
       * call without a new prepare does nothing. When armed it stops the protocol object, cancels
       * a pending connect and closes the socket.
       */
      public synchronized void disConnectDevice() {
        LogUtils.d(TAG, "disConnectDevice");
        if (mPrepareDisconnecte) {
          mPrepareDisconnecte = false;

        stopProtocalConnection();

        if (mConnectThread != null) {
          mConnectThread.cancel();
          mConnectThread = null;
        }

        if (mConnectedSocket != null) {
          try {
            mConnectedSocket.close();
            LogUtils.d(TAG, "disConnectDevice(), close connected socket");
          } catch (Exception e) {
            LogUtils.e(TAG, e);
          }
          mConnectedSocket = null;
        }

        if (mConnection != null) {
            mConnection.disConnect();
        }
      }
    }

    public synchronized void prepareDisconnectDevice() {
        mPrepareDisconnecte = true;
    }

    /**
     * Binds the socket left by ConnectThread to a protocol object. If the socket is missing, not
     * connected or its streams cannot be opened, the socket is closed and cleared, what 15 is
     * posted to h and the method returns. If a connected protocol object already exists it is kept
     * and only given h; otherwise type 0, 2 or 3 picks the Connection subclass, and any other type
     * leaves mConnection as it was.
     */
    public synchronized void startProtocalConnection(int type, Handler h) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            if (mConnectedSocket != null) {
                BluetoothSocket socket = mConnectedSocket;
                LogUtils.d(TAG, "startProtocalConnection, connected=" + socket.isConnected());
                if ((socket != null) && socket.isConnected()) {
                    try {
                        inputStream = socket.getInputStream();
                        outputStream = socket.getOutputStream();
                    } catch (IOException e) {
                        LogUtils.e(TAG, "startProtocalConnection, IOException");
                        try {
                            mConnectedSocket.close();
                            mConnectedSocket = null;
                            LogUtils.d(TAG, "startProtocalConnection(), close connected socket1");
                        } catch (IOException e1) {
                            LogUtils.e(TAG, e1);
                        }
                        if (h != null) {
                            Message msg = h.obtainMessage();
                            msg.what = 15;
                            h.sendMessage(msg);
                        }
                        return;
                    }
                }
            }

            // Streams are still null here when no socket exists or it is not connected; both cases
            // are reported the same way as a stream failure.
            if ((inputStream == null) || (outputStream == null)) {
                LogUtils.d(TAG, "startProtocalConnection, inputStream or outputStream is null");
                try {
                    if (mConnectedSocket != null) {
                        mConnectedSocket.close();
                        mConnectedSocket = null;
                        LogUtils.d(TAG, "startProtocalConnection(), close connected socket2");
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, e);
                }

                if (h != null) {
                    Message msg = h.obtainMessage();
                    msg.what = 15;
                    h.sendMessage(msg);
                }
                return;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }

        if ((mConnection != null) && mConnection.isConnected()) {
            LogUtils.d(TAG, "startProtocalConnection, already connected");
            mConnection.setHandler(h);
        } else {
            switch (type) {
                case 0:
                {
                    mConnection = new PriorcareConnection(inputStream, outputStream);
                    mConnection.setHandler(h);
                    mConnection.connect();
                }
                break;

                case 2:
                {
                    mConnection = new JxhConnection(inputStream, outputStream);
                    mConnection.setHandler(h);
                    mConnection.connect();
                }
                break;

                case 3:
                {
                    mConnection = new AlcoholConnection(inputStream, outputStream);
                    mConnection.setHandler(h);
                    mConnection.connect();
                }
                break;

                default:
                    break;
            }
        }
    }

    public void sendDisconnectMsg() {
        if (mConnection != null) {
            mConnection.sendDisconnectMsg();
        }
    }

    public void startMonitorConnectTimeOut() {
        if (mConnection != null) {
            mConnection.startMonitorConnectTimeOut();
        }
    }

    public void stopMonitorConnectTimeOut() {
        if (mConnection != null) {
            mConnection.stopMonitorConnectTimeOut();
        }
    }

    /**
     * Disconnects and drops the protocol object only; the socket stays open, and connectDevice and
     * disConnectDevice close it right after calling this.
     */
    public synchronized void stopProtocalConnection() {
        if (mConnection != null) {
            mConnection.disConnect();
            mConnection = null;
        }
    }

    public void setDataAccept(boolean b) {
        if (mConnection != null) {
            mConnection.setDataAccept(b);
        }
    }

    /**
     * Send failures are only logged; the caller sees no exception and no return value.
     */
    public synchronized void writeData(byte[] buffer, int off, int len) {
        if (mConnection != null) {
            try {
                mConnection.send(buffer, off, len);
            } catch (IOException e) {
                LogUtils.e(TAG, e);
            }
        }
    }

    public void setConnectionMode(int model) {
        if (mConnection != null) {
            mConnection.setConnectionMode(model);
        }
    }

    public boolean isConnectAfterPairing() {
        return mConnectAfterPairing;
    }

    /**
     * Replaces any running attempt. An unbonded device only starts bonding through reflection and
     * sets mConnectAfterPairing, and no socket is opened on this call. A bonded device gets a new
     * ConnectThread.
     */
    private synchronized void connect(BluetoothDevice device) {
        if (device != null) {
            if (mConnectThread != null) {
                LogUtils.d(TAG, "connect, call cancel");
                mConnectThread.cancel();
                mConnectThread = null;
            }

            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                try {
                    LogUtils.d(TAG, "connect, create bond before connect");
                    createBond(device.getClass(), device);
                    // Set only if createBond did not throw; a false result from createBond still
                    // sets it.
                    mConnectAfterPairing = true;
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                }
            } else {
                mConnectThread = new ConnectThread(device); // new ConenctThread
                mConnectThread.start();
                mConnectAfterPairing = false;
             }
        }
   }

    /**
     * Connects one RFCOMM socket off the caller's thread with up to five attempts and publishes
     * the result into the outer fields; cancel can stop it between attempts.
     */
    private class ConnectThread extends Thread {
        private BluetoothSocket mmSocket;

        private BluetoothDevice mmDevice;

        /**
         * Captured when the thread is built, so a later setHandler does not redirect this
         * attempt's messages; cancel nulls it to silence them.
         */
        private Handler mmHandler = mHandler;

        private boolean mCanceled = false;

        /**
         * Creates the first socket here; if that fails mmSocket stays null and run goes straight
         * to making a new one without attempting a connect.
         */
        public ConnectThread(BluetoothDevice device) {
            mmDevice = device;
            BluetoothSocket tmp = null;

            if (device != null) {
                try {
                    tmp = device.createRfcommSocketToServiceRecord(MY_UUID_SECURE);
                } catch (IOException e) {
                    LogUtils.d(TAG, "create() failed, e=" + e);
                }
            }
            mmSocket = tmp;
        }

        public void run() {
            LogUtils.d(TAG, "ConnectThread, run()");
            setName("BTConnectThread");
            // Stops any scan first, since ongoing discovery slows RFCOMM connects.
            mBtAdapter.cancelDiscovery();

            // Worst case is five failed attempts each followed by a 1200 ms sleep, so at least
            // 6000 ms of waiting before the failure message, plus the time each blocking connect
            // takes.
            for (int i = 0; i < 5; i++) {
                if (mCanceled) {
                    return;
                }

                // Make a connection to the BluetoothSocket
                if (mmSocket != null) {
                    try {
                        // This is a blocking call and will only return on a
                        // successful connection or an exception
                        mmSocket.connect();
                        // Locks the thread object, the same lock cancel takes, so cancel cannot
                        // null mmHandler or mmDevice between the check and the publish.
                        synchronized (this) {
                            if ((mmHandler != null) && (mmSocket != null)) {
                                mConnectedSocket = mmSocket;
                                mConnectedDevice = mmDevice;
                                Message msg = mmHandler.obtainMessage();
                                msg.what = 14;
                                mmHandler.sendMessage(msg);
                                // Clearing the local reference hands the socket over to the outer
                                // field, so a later cancel does not close the live connection.
                                mmSocket = null;
                            } else {
                                LogUtils.e(TAG, "run(), mmHandler is null or mmSocket is null!");
                            }
                        }
                        LogUtils.d(TAG, "run(), connect success");
                        return;
                    } catch (IOException e) {
                        // A failed socket cannot be reconnected, so it is closed here and a new
                        // one is created further down the loop.
                        try {
                            if (mmSocket != null) {
                                mmSocket.close();
                                mmSocket = null;
                                LogUtils.d(TAG, "ConnectThread.run(), close socket");
                            }
                        } catch (IOException e11) {
                            LogUtils.e(TAG, "run(), unable to close(), e=" + e11);
                        } catch(NullPointerException e1) {
                            return;
                        }

                        if (mCanceled) {
                            return;
                        }

                        // Wait before the next attempt
                        try {
                            Thread.sleep(1200);
                        } catch (InterruptedException ie) {
                            LogUtils.e(TAG, ie);
                        }
                    } catch(NullPointerException e) {
                        return;
                    }
                }

                if (mCanceled) {
                    return;
                }

                // Builds the socket for the next attempt; a null mmDevice means cancel has run, so
                // the thread ends. This also runs after the fifth failure, and that extra socket
                // is closed below.
                BluetoothSocket tmp = null;
                try {
                    if (mmDevice != null) {
                        tmp = mmDevice.createRfcommSocketToServiceRecord(MY_UUID_SECURE);
                    } else {
                        return;
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, "run(), create() failed, e=" + e);
                } catch(NullPointerException e) {
                    return;
                }
                mmSocket = tmp;
            }

            // Every attempt failed without a cancel: the device is forgotten if it was the
            // connected one, what 15 with arg1 100 is posted, and the unused socket is closed.
            if (!mCanceled) {
                LogUtils.d(TAG, "run(), connect 5 times, but all are failed!");

                try {
                    if (mmDevice == mConnectedDevice) {
                        mConnectedDevice = null;
                    }

                    if (mmHandler != null) {
                        Message msg = mmHandler.obtainMessage();
                        msg.what = 15;
                        msg.arg1 = 100;
                        mmHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, e);
                }

                if (mmSocket != null) {
                    try {
                        mmSocket.close();
                        mmSocket = null;
                        LogUtils.d(TAG, "ConnectThread.run(), close socket");
                    } catch (IOException e) {
                        LogUtils.e(TAG, e);
                    } catch(Exception e) {
                    }
                }
            }
        }

        /**
         * Repeat calls return at once. The first call marks the thread cancelled, clears the outer
         * connected device, drops the handler and device so run stops posting, and closes an
         * unpublished socket. It does not interrupt the thread, so a blocking connect ends only
         * when its socket is closed or fails.
         */
        public void cancel() {
            if (mCanceled) {
                return;
            }

          synchronized (this) {
              mConnectedDevice = null;
              mCanceled = true;
              mmHandler = null;
              mmDevice = null;
              // Cancel any mmSockets
              if (mmSocket != null) {
                  try {
                      mmSocket.close();
                      mmSocket = null;
                      LogUtils.d(TAG, "ConnectThread.cancel(), close socket");
                  } catch (IOException e) {
                      LogUtils.d(TAG, "cancel(), e=" + e);
                  } catch(Exception e) {
                      LogUtils.d(TAG, "cancel(), e=" + e);
                  }
              }
          }

          LogUtils.d(TAG, "ConnectThread, canceled!");
        }
    }

    /**
     * Create a bond with the remote device.
     */
    public boolean createBond(Class btClass, BluetoothDevice btDevice) throws Exception {
        // Calls the device's createBond through reflection on btClass and unboxes its Boolean
        // result; any lookup or invocation failure is thrown to the caller.
        Method createBondMethod = btClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    /**
     * Remove bond (pairing) with the remote device.
     */
    public boolean removeBond(Class btClass, BluetoothDevice btDevice) throws Exception {
        Method removeBondMethod = btClass.getMethod("removeBond");
        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    /**
     * Methode de set du Pin
     */
    public boolean setPin(Class btClass, BluetoothDevice btDevice, String str) throws Exception
    {
        try {
            // Looks up setPin(byte[]) among btClass's own declared methods and passes the PIN
            // bytes; its result is only logged, any exception is printed, and true is returned in
            // every case.
            Method removeBondMethod = btClass.getDeclaredMethod("setPin", byte[].class);
            Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice, convertPinToBytes(str));
        LogUtils.e("returnValue", "" + returnValue);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Encodes the PIN as UTF-8 and accepts 1 to 16 bytes: "1234" gives 4 bytes, while an empty PIN
     * or a 17-byte one returns null, as does a null PIN.
     */
    public byte[] convertPinToBytes(String pin) {
        if (pin == null) {
            return null;
        }
        byte[] pinBytes;
        try {
            pinBytes = pin.getBytes("UTF-8");
        } catch (UnsupportedEncodingException uee) {
            LogUtils.e(TAG, "UTF-8 not supported?!?");  // this should not happen
            return null;
        }
        if (pinBytes.length <= 0 || pinBytes.length > 16) {
            return null;
        }
        return pinBytes;
    }

    public boolean cancelBondProcess(Class btClass, BluetoothDevice device)
            throws Exception
    {
        Method createBondMethod = btClass.getMethod("cancelBondProcess");
        Boolean returnValue = (Boolean) createBondMethod.invoke(device);
        return returnValue.booleanValue();
    }

    /**
     * Cancels the bond process first, ignoring its result, then cancels the pairing input and
     * returns only that second result.
     */
    public boolean cancelPairingUserInput(Class btClass, BluetoothDevice device)
            throws Exception
    {
        cancelBondProcess(btClass, device);
        Method createBondMethod = btClass.getMethod("cancelPairingUserInput");
        Boolean returnValue = (Boolean) createBondMethod.invoke(device);
        return returnValue.booleanValue();
    }
}
