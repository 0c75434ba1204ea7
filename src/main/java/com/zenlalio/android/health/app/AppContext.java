/*
 * Application subclass that acts as a process-wide holder of shared state. onCreate stores the
 * instance in a static field, initialises Frontia and registers a Bluetooth receiver; after that,
 * other code reaches the shared login, user and step-record state through getInstance. The login
 * identity lives in one mutable ZalreLorInfo, and the user map and selected step record sit in
 * plain fields. Several helpers query telephony, location and the device model on demand.
 * getInstance returns null until onCreate has run, and onDestroy expects the receiver to have been
 * registered.
 */
package com.zenlalio.android.health.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaApplication;
import com.zenlalio.android.health.zalrelor.ZalreLorInfo;
import com.zenlalio.android.health.devices.BTDeviceReceiver;
import com.zenlalio.android.health.record.StepRecord;
import com.zenlalio.android.health.util.LogUtils;

import java.util.HashMap;

public class AppContext extends FrontiaApplication {

    private static final String TAG = "AppContext";
    /**
     * Kept so onDestroy can unregister the same instance that registerBluetoothBroadcastReceiver
     * registered; it stays null until onCreate runs.
     */
    private BTDeviceReceiver receiver;

    /**
     * Set in onCreate and null before that, so getInstance callers must not run earlier than
     * application creation.
     */
    private static AppContext mInstance = null;

    private HashMap<String, String> userInfo;


    /**
     * Created eagerly so the field-by-field setmCoolInfo can write into it without a null check;
     * setmCoolInfo(ZalreLorInfo) replaces the whole reference instead.
     */
    private ZalreLorInfo mCoolInfo = new ZalreLorInfo();

    private Boolean isSkipLogin = false;

    public boolean m_bKeyRight = true;



    /**
     * Holds a copy rather than the caller's object, because setCurrentDetailItem clones its
     * argument.
     */
    private StepRecord currentDetailItem = null;

    @Override
    public void onCreate() {
        LogUtils.d(TAG, "onCreate()");
        super.onCreate();
        // Assigned right after super.onCreate and before Frontia init, init and receiver
        // registration, so code reached from those steps can already call getInstance.
        mInstance = this;


        Frontia.init(getApplicationContext(), "YOUR_FRONTIA_API_KEY");

        init();


        registerBluetoothBroadcastReceiver();
    }

    public void onDestroy() {
        // Passes the field set during onCreate; called before registration, it would hand null to
        // unregisterReceiver.
        unregisterReceiver(receiver);
    }

    private void init() {
    }


    /**
     * Compares the argument with Build.MODEL, ignoring case; null or empty input gives false. For
     * example, if the model is "ABC-1", the argument "abc-1" returns true and "ABC" returns false.
     */
    public Boolean isPhoneType(String phonetype) {
        if (TextUtils.isEmpty(phonetype)) {
            return false;
        } else if (phonetype.equalsIgnoreCase(android.os.Build.MODEL)) {
            return true;
        } else {
            return false;
        }
    }

    public TelephonyManager getTelService() {
        TelephonyManager mTelephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        return mTelephonyManager;
    }


    /**
     * True only when the SIM state is SIM_STATE_READY; any other state, such as absent or locked,
     * and any exception raised while querying gives false.
     */
    public boolean isCanUseSim() {
        boolean isUsable = false;
        try {
            TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            int simState = mgr.getSimState();
            if (TelephonyManager.SIM_STATE_READY == simState) {
                isUsable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isUsable;
    }

    public HashMap<String, String> getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(HashMap<String, String> userInfo) {
        this.userInfo = userInfo;
    }

    public ZalreLorInfo getmCoolInfo() {
        return mCoolInfo;
    }

    public void setmCoolInfo(ZalreLorInfo mCoolInfo) {
        this.mCoolInfo = mCoolInfo;
    }

    /**
     * Overwrites fields on the existing mCoolInfo in place, so anyone holding the object from
     * getmCoolInfo sees the change. Each null argument is stored as an empty string, and mood and
     * the bind fields keep their old values.
     */
    public void setmCoolInfo(String userName, String nickName, String session,
                             String serverID, String uid, String mode, String userPhoto) {

        this.mCoolInfo.mUserName = (userName == null) ? "" : userName;
        this.mCoolInfo.mUserNickName = (nickName == null) ? "" : nickName;
        this.mCoolInfo.mSession = (session == null) ? "" : session;
        this.mCoolInfo.mServerID = (serverID == null) ? "" : serverID;
        this.mCoolInfo.mUserID = (uid == null) ? "" : uid;
        this.mCoolInfo.mUserPhotoUrl = (userPhoto == null) ? "" : userPhoto;

    }







    public Boolean getIsScrool() {

        // Returns true whatever state the app is in.
        return true;
    }

    public Boolean getIsSkipLogin() {
        return isSkipLogin;
    }

    public void setIsSkipLogin(Boolean isSkipLogin) {
        this.isSkipLogin = isSkipLogin;
    }

    public static AppContext getInstance() {
        return mInstance;
    }

    public StepRecord getCurrentDetailItem() {
        return currentDetailItem;
    }

    public void setCurrentDetailItem(StepRecord currentDetailItem) {
        // Stores a clone so later changes to the caller's record do not reach this field; the
        // argument must be non-null because clone is called on it.
        this.currentDetailItem = currentDetailItem.clone();

    }

    /**
     * Reports only whether the GPS provider is switched on, not whether a location fix is
     * available.
     */
    public boolean isGPSValid() {

        LocationManager locationManager = (LocationManager) AppContext.this.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }

    private void registerBluetoothBroadcastReceiver() {
        LogUtils.d(TAG, "registerBluetoothBroadcastReceiver()");
        // One filter collects discovery start and finish, found devices, connection and bond
        // changes, plus a custom action, so a single BTDeviceReceiver handles them all.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction("yulong.android.nfc.Action.FOUND_HUB_DEVICES");
        receiver = new BTDeviceReceiver();
        // Registered on the application itself, so it stays active for the whole process rather
        // than for any one screen.
        registerReceiver(receiver, filter);
    }


}
