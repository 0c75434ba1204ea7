/*
 * Listens for Bluetooth broadcasts and relays them to the object returned by
 * BTDevice.getInstance(). Found devices whose name matches one of two hub names are added to its
 * search list. Discovery start and finish, and a connected-to-disconnected adapter change, become
 * messages posted to its handler. Bond-state changes either tear down the current device or
 * connect a newly paired one. The BTDevice reference is fetched lazily in each branch before use,
 * and the last seen bond state is kept in a static field so it carries across broadcasts.
 */
package com.zenlalio.android.health.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zenlalio.android.health.util.LogUtils;

public class BTDeviceReceiver extends BroadcastReceiver {

    private String TAG = "BTDeviceReceiver";
    public static final String ACTION_NFC_HUB_DEVICE_FOUND = "yulong.android.nfc.Action.FOUND_HUB_DEVICES";
    public static final String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
    private static final String DEVICE_NAME_PRIFIX = "name:";
    private static final String DEVICE_ADDR_PRIFIX = "addr:";

    private BTDevice mBTDevice;

    /**
     * Last bond state seen from ACTION_BOND_STATE_CHANGED. Being static, it is shared by every
     * instance of this receiver in the process. It starts at BOND_NONE, so the first bond
     * broadcast never takes the teardown path.
     */
    private static int mOldDeviceState = BluetoothDevice.BOND_NONE;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d(TAG, "onReceive, in");

        String action = intent.getAction();
        LogUtils.d(TAG, "onReceive, action=" + action);
        Handler handler = null;

        // The adapter state is read up front but only gates the ACTION_FOUND branch; the other
        // actions are handled whatever the adapter state.
        int btState = getBluetoothAdapter().getState();
        if (BluetoothDevice.ACTION_FOUND.equals(action) && (btState == BluetoothAdapter.STATE_ON)) {
            // When discovery finds a device
            // Get the BluetoothDevice object from the Intent
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                String strName = device.getName();
                LogUtils.d(TAG, "onReceive, strName=" + strName);
                // Only an exact match with one of these two names is passed on; a null name is
                // skipped before any comparison.
                if ((strName != null) && ("COOLHUB2".equals(strName) || "CP-HUB002".equals(strName))) {
                    LogUtils.d(TAG, "onReceive, deviceName=" + strName);
                    if (mBTDevice == null) {
                        mBTDevice = BTDevice.getInstance();
                    }
                    mBTDevice.addSearchedDevice(device);
                }
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            LogUtils.d(TAG, "onReceive, scan finished.");
            if (mBTDevice == null) {
                mBTDevice = BTDevice.getInstance();
            }

            if (mBTDevice != null) {
                handler = mBTDevice.getHandler();
            }
            if (handler != null) {
                // Code 11 marks discovery finished, posted through a Message obtained from the
                // handler; if BTDevice has no handler, the event is dropped.
                Message msg = handler.obtainMessage();
                msg.what = 11;
                handler.sendMessage(msg);
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
            LogUtils.d(TAG, "onReceive, scan started.");

            if (mBTDevice == null) {
                mBTDevice = BTDevice.getInstance();
            }

            if (mBTDevice != null) {
                handler = mBTDevice.getHandler();
            }
            if (handler != null) {
                Message msg = handler.obtainMessage();
                // Code 10 marks discovery started and is posted the same way as the finish event.
                msg.what = 10;
                handler.sendMessage(msg);
            }
        } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // Both extras default to STATE_DISCONNECTED, so a broadcast missing the previous state
            // can never match the connected-to-disconnected check below.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE,
                    BluetoothAdapter.STATE_DISCONNECTED);
            int oldState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_CONNECTION_STATE,
                    BluetoothAdapter.STATE_DISCONNECTED);

            LogUtils.d(TAG, "onReceive, state=" + state + ", oldState=" + oldState);
            if ((oldState == BluetoothAdapter.STATE_CONNECTED) && (state == BluetoothAdapter.STATE_DISCONNECTED)) {
                if (mBTDevice == null) {
                    mBTDevice = BTDevice.getInstance();
                }

                if (mBTDevice != null) {
                    handler = mBTDevice.getHandler();
                }
                if (handler != null) {
                    Message msg = handler.obtainMessage();
                    // Code 15 is sent only for a direct CONNECTED to DISCONNECTED change; a change
                    // through CONNECTING or DISCONNECTING states is ignored.
                    msg.what = 15;
                    handler.sendMessage(msg);
                }
            }
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                // connect safties equipment after paired it's
                if (mBTDevice == null) {
                    mBTDevice = BTDevice.getInstance();
                }

                // BluetoothDevice.ERROR is the fallback when the bond-state extra is absent.
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                LogUtils.d(TAG, "onReceive, ACTION_BOND_STATE_CHANGED, bondState=" + bondState +
                        ", mOldDeviceState=" + mOldDeviceState + ", device=" + device.toString());

                // Leaving the bonded state, for example BOND_BONDED followed by BOND_NONE, runs
                // the teardown in the order notify, prepare, disconnect. BOND_BONDED followed by
                // BOND_BONDED again falls to the else branch.
                if ((mOldDeviceState == BluetoothDevice.BOND_BONDED) && (bondState != mOldDeviceState)) {
                    // The old device has been disconnected
                    LogUtils.d(TAG, "onReceive, ACTION_BOND_STATE_CHANGED, cancel old device");
                    mBTDevice.sendDisconnectMsg();
                    mBTDevice.prepareDisconnectDevice();
                    mBTDevice.disConnectDevice();
                    mOldDeviceState = bondState;
                } else {
                    mOldDeviceState = bondState;
                    // For example, BOND_BONDING followed by BOND_BONDED, with
                    // connect-after-pairing set, connects the device carried in the intent; with
                    // the flag clear, the state is only recorded.
                    if (mBTDevice.isConnectAfterPairing() && (bondState == BluetoothDevice.BOND_BONDED)) {
                        LogUtils.d(TAG, "onReceive, ACTION_BOND_STATE_CHANGED, connect device after pairing");
                        mBTDevice.connectDevice(device);
                    }
                }
            }
        }
    }

    /**
     * Looks up the default adapter on each call instead of caching it.
     */
    private BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }
}
