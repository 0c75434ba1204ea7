/*
 * Shows a help screen while the app connects to a Bluetooth hub for one test type, then opens that
 * test's screen once the connection is made. The test type comes from the launching intent and
 * selects the title, the principle text and the screen opened afterwards. A handler drives the
 * whole connection: it first enables the adapter, then tries each device in the non-search list
 * one by one, then falls back to a device scan and tries each device found. The handler is
 * registered with the shared BTDevice so that device events and the screen's own messages go
 * through the same switch. Two flags, for success and for cancel, stop the handler from doing
 * anything more once the screen is leaving.
 */
package com.zenlalio.android.health.activities;

import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.devices.BTDevice;
import com.zenlalio.android.health.pictures.PictureManager;
import com.zenlalio.android.health.usage.UsageManager;
import com.zenlalio.android.health.util.LogUtils;

import java.util.ArrayList;

public class HubConnectHelpActivity extends BaseActivity {

    private static final String TAG = "HubConnectHelpActivity";

    private static final int MSG_GET_PAIRED_DEVICE = 1000;
    private static final int MSG_CONNECT_PAIRED_DEVICE = 1001;
    private static final int MSG_CONNECT_SEARCH_DEVICE = 1002;
    private static final int MSG_SHOW_CONNECT_BUTTON = 1003;
    private static final int MSG_CONNECT_DELAY_TEST = 1004;

    private BTDevice mBTDevice;
    private ArrayList<BluetoothDevice> mSearchedDevice;
    private ArrayList<BluetoothDevice> mNonSearchDevices;

    private Button mConnectButton;
    private TextView mTestPrinciple;
    private TextView mConnectHint;
    private TextView mProgressLayout;
    private View mContentView;
    private ImageView mHubAdView;
    private LinearLayout mHubAdLayout;
    private int mImageViewHeight;

    /**
     * Stays -1 if there is no intent, which falls to the default branch in onCreateContentView, so
     * the screen finishes at once.
     */
    private int mTestType = -1;

    /**
     * Set only by startTest. Once true, cancelDeviceConnect no longer disconnects and the handler
     * drops every later message.
     */
    private boolean mConnectSucessed = false;
    private boolean mConnectCanceled = false;
    /**
     * Time at which the first connection attempt was queued. When the device connects, the elapsed
     * time is measured from this moment.
     */
    private long mStartConectBlue;
    private PictureManager mPictureManager = null;
    private Bitmap mAdBitmap = null;

    @Override
    public boolean onCreateMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // 6 is the air quality (CO) test type, which has no connect help menu
        if (mTestType != 6) {
            inflater.inflate(R.menu.connect_help, menu);
        } else {
            LogUtils.d(TAG, "mTestType = Constants.TEST_TYPE_CO: " + mTestType);
        }

        // Returns true even when nothing was inflated, so the type 6 screen still gets its empty
        // menu.
        return true;
    }

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives 0, so a bare intent opens the ECG / SpO2 variant rather than
            // finishing.
            mTestType = intent.getIntExtra("start_test_entry", 0);
        }

        String title = null;
        String testPrinciple = null;

        mPictureManager = PictureManager.getInstance(this);

        switch (mTestType) {
        case 0: // ECG / SpO2
            title = getResources().getString(R.string.function_ecg_spo2);
            testPrinciple = getResources().getString(R.string.detail_es_test_principle);
            break;
        case 1: // alcohol
            title = getResources().getString(R.string.function_alcohol);
            testPrinciple = getResources().getString(R.string.detail_alcohol_test_principle);
            break;
        case 2: // step
            title = getResources().getString(R.string.function_step);
            testPrinciple = getResources().getString(R.string.detail_step_test_principle);
            break;
        case 6: // air quality
            title = getResources().getString(R.string.function_aqi);
            testPrinciple = getResources().getString(R.string.detail_aq_test_principle);
            break;
        // Any other type has no principle text and no screen to open after connecting, so the
        // activity closes before it inflates anything.
        default:
                LogUtils.d(TAG, "the test type is not defined. finished!");
                finish();
                return;
        }

        setTitle(title);

        mContentView = inflater.inflate(R.layout.hub2_connect_help, container);

        mConnectButton = (Button) mContentView.findViewById(R.id.btn_connect);
        mConnectButton.setVisibility(View.GONE);
        // The listener uses mProgressLayout and mConnectHint, which are assigned only below. This
        // works because a click can happen only after this method has finished.
        mConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startConnectDevice();
                mProgressLayout.setVisibility(View.VISIBLE);
                mConnectHint.setVisibility(View.GONE);
                mConnectButton.setVisibility(View.GONE);
            }
        });

        mConnectHint = (TextView) mContentView.findViewById(R.id.connect_hint);
        mConnectHint.setVisibility(View.GONE);

        mProgressLayout = (TextView) mContentView.findViewById(R.id.layout_progress);
        mProgressLayout.setVisibility(View.VISIBLE);

        // The compound drawables come back as left, top, right and bottom, so index 1 is the top
        // drawable. It is cast to an animation and started so the progress indicator moves.
        Drawable[] drawables = mProgressLayout.getCompoundDrawables();
        if (drawables != null && drawables[1] != null) {
            AnimationDrawable animatedrawable = (AnimationDrawable) drawables[1];
            animatedrawable.start();
        }

        mTestPrinciple = (TextView) mContentView.findViewById(R.id.tv_hint2);
        mTestPrinciple.setText(testPrinciple);

        mHubAdLayout = (LinearLayout) mContentView.findViewById(R.id.iv_hub_layout);
        mHubAdView = new ImageView(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        String path = mPictureManager
                .getValidPicturePathByFeature("CP_Health_hub_test_guide");

        View.OnClickListener onClickListener = null;

        // A picture supplied by PictureManager for this feature is used when one exists and
        // decodes. Otherwise mAdBitmap stays null and the bundled image below is used instead.
        if (path != null) {
            mAdBitmap = BitmapFactory.decodeFile(path);

            if (mAdBitmap != null) {
                int bitmapHeight = mAdBitmap.getHeight();
                int bitmapWidth = mAdBitmap.getWidth();

                mHubAdView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mHubAdView.setImageBitmap(mAdBitmap);

                // Works out the height that keeps the bitmap's aspect ratio at full screen width.
                // The ratio is scaled by 10000 so that integer division keeps four decimal places.
                // For example, a 1080-wide screen and a 720x300 bitmap give 1080*10000/720 =
                // 15000, then 15000*300/10000 = 450.
                mImageViewHeight = screenWidth * 10000 / bitmapWidth * bitmapHeight / 10000;

                onClickListener = mPictureManager
                        .getValidPictureOnClickListenerByFeature("CP_Health_hub_test_guide");

                if (onClickListener != null) {
                    mHubAdView.setOnClickListener(onClickListener);
                }
            }
        }

        // The bundled image is decoded here only to measure it. The view gets the resource itself,
        // so mAdBitmap is kept only so onDestroy can recycle it.
        if (mAdBitmap == null) {
            mAdBitmap = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.hub_ad_connect);
            int bitmapHeight = mAdBitmap.getHeight();
            int bitmapWidth = mAdBitmap.getWidth();

            mHubAdView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mHubAdView.setImageResource(R.drawable.hub_ad_connect);

            mImageViewHeight = screenWidth * 10000 / bitmapWidth * bitmapHeight / 10000;
        }

        mHubAdLayout.removeAllViews();
        mHubAdLayout.addView(mHubAdView, screenWidth, mImageViewHeight);

        // A default click action is added only when PictureManager gave no listener. It opens a
        // fixed web address in a new task, and if no app can handle it the error is only logged.
        if (onClickListener == null) {
            mHubAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://store.example"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        v.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        LogUtils.e(TAG, e);
                    }
                }
            });
        }

        mStartConectBlue = System.currentTimeMillis();
        mBTDevice = BTDevice.getInstance();
        // mHandler is set in its field initializer, so it already exists here. From now on
        // BTDevice events reach this activity's handler.
        mBTDevice.setHandler(mHandler);
        // Both flags are reset before the first attempt, because the handler ignores every message
        // while either of them is true.
        mConnectCanceled = false;
        mConnectSucessed = false;

        startConnectDevice();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Usage tracking uses the class's simple name as the key, and onStop reports the same key.
        UsageManager.getInstance(this).setActivityStart(HubConnectHelpActivity.class.getSimpleName());
    }

    @Override
    public void onBindActionBar() {
        super.onBindActionBar();
        setUpCallback(new ActionBar.OnUpCallback() {
            @Override
            public void onClick() {
                // The device is disconnected before finishing, unless a test has already started.
                // This keeps a half-made connection from outliving the screen.
                cancelDeviceConnect();
                finish();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only a back release that was tracked and not cancelled counts. Other keys, and back
        // events that don't pass this check, go to the base class.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.isTracking() && !event.isCanceled()) {
            ret = true;
            cancelDeviceConnect();
            finish();
        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    private void startConnectDevice() {
        if (mHandler != null) {
            // The message is handled on a later turn of the main looper, so the searched list
            // below is always cleared before the new cycle starts. Without this, a stale scan
            // result could be retried.
            mHandler.sendEmptyMessage(MSG_GET_PAIRED_DEVICE);

            if (mSearchedDevice != null) {
                mSearchedDevice.clear();
                mSearchedDevice = null;
            }
        }
    }

    private void cancelDeviceConnect() {
        // After a successful connection the link belongs to the test screen that was opened, so it
        // is left alone.
        if (!mConnectSucessed) {
            LogUtils.d(TAG, "cancelDeviceConnect()");

            // Set before the device calls, so any events those calls trigger are dropped by the
            // handler.
            mConnectCanceled = true;
            if (mBTDevice != null) {
                mBTDevice.stopSearchDevice();
                mBTDevice.prepareDisconnectDevice();
                mBTDevice.disConnectDevice();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        UsageManager.getInstance(this).setActivityStop(HubConnectHelpActivity.class.getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBTDevice != null) {
            // Detaches this activity from the shared BTDevice so later device events no longer
            // reach a destroyed screen.
            mBTDevice.setHandler(null);
        }
        if (mNonSearchDevices != null) {
            mNonSearchDevices.clear();
        }
        if (mHubAdView != null) {
            // The image is cleared from the view before the bitmap is recycled, so the view never
            // draws a recycled bitmap.
            mHubAdView.setImageDrawable(null);
        }

        if (mAdBitmap != null) {
            mAdBitmap.recycle();
            mAdBitmap = null;
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {

        switch (item.getItemId()) {
        case R.id.action_flow:
            // The connection attempt is stopped first. Then the main screen opens filtered to this
            // test type, and CLEAR_TOP removes any activities stacked above an existing instance
            // of it.
            cancelDeviceConnect();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.zenlalio.android.health",
                    "com.zenlalio.android.health.activities.MainActivity");
            intent.putExtra("filter_type_ids", mTestType);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            break;
        }

        return false;
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // This guard also drops a pending delayed test start. If the user cancels within the
            // one-second delay, no test screen opens.
            if (mConnectCanceled || mConnectSucessed) {
                LogUtils.d(TAG, "handleMessage(), mConnectCanceled=" + mConnectCanceled
                        + ",mConnectSucessed=" + mConnectSucessed);
                return;
            }

            switch (msg.what) {
            case 10: // device scanning
                LogUtils.d(TAG, "hub, scanning...");
                break;

            case 11: // device scan finished
                LogUtils.d(TAG, "hub, scan finished");
                mSearchedDevice = mBTDevice.getSearchedDevices();
                // If non-search devices are still waiting, the scan result is only stored. When
                // that list runs out, the failure branch clears it and starts a fresh search.
                if (mNonSearchDevices != null && mNonSearchDevices.size() > 0) {
                    LogUtils.d(TAG, "hub, non search device, size=" + mNonSearchDevices.size());
                } else {
                    this.sendEmptyMessage(MSG_CONNECT_SEARCH_DEVICE);
                }
                break;

            case 14: // device connected
                LogUtils.d(TAG, "hub, device connected");
                long connectTime = System.currentTimeMillis() - mStartConectBlue;
                // A connection made in under a second is held back by another second before the
                // test screen opens. For example, a connection at 400 ms opens the test at about
                // 1400 ms, while one at 1500 ms opens it at once.
                if (connectTime < 1000) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(MSG_CONNECT_DELAY_TEST, 1000);
                    }
                } else {
                    if (HubConnectHelpActivity.this != null) {
                        startTest();
                    }
                }
                break;

            case 15: // device connect failed
                LogUtils.d(TAG, "hub, device connect failed");
                // Each failure drops the device just tried, which is always at index 0, and tries
                // the next one. For example, with non-search devices A and B both failing: A is
                // tried and removed, then B, then the list is nulled and a scan begins.
                if (mNonSearchDevices != null && mNonSearchDevices.size() > 0) {
                    mNonSearchDevices.remove(0);
                    if (mNonSearchDevices.size() > 0) {
                        this.sendEmptyMessage(MSG_CONNECT_PAIRED_DEVICE);
                    } else {
                        mNonSearchDevices = null;
                        this.sendEmptyMessage(10000);
                    }
                } else {
                    // Once the non-search list is gone, failures walk through the scan results in
                    // the same way. When those are used up, the retry button is offered.
                    if (mSearchedDevice != null) {
                        if (mSearchedDevice.size() > 0) {
                            mSearchedDevice.remove(0);
                            if (mSearchedDevice.size() > 0) {
                                this.sendEmptyMessage(MSG_CONNECT_SEARCH_DEVICE);
                            } else {
                                this.sendEmptyMessage(MSG_SHOW_CONNECT_BUTTON);
                            }
                        } else {
                            this.sendEmptyMessage(MSG_SHOW_CONNECT_BUTTON);
                        }
                    } else {
                        this.sendEmptyMessage(MSG_SHOW_CONNECT_BUTTON);
                    }
                }
                break;

            case 12: // pairing
                LogUtils.d(TAG, "hub, pare...");
                break;

            case 10000: // start searching devices
                LogUtils.d(TAG, "hub, start to search devices.");
                if (mBTDevice != null) {
                    mBTDevice.searchDevices();
                }
                break;

            case MSG_GET_PAIRED_DEVICE:
                LogUtils.d(TAG, "hub, get paired devices");
                // While the adapter is off, the code asks to enable it and checks again every 500
                // ms. There is no limit on how many times it retries.
                boolean enable = mBTDevice.isEnabled();
                if (!enable) {
                    mBTDevice.enableDevices();
                    this.sendEmptyMessageDelayed(MSG_GET_PAIRED_DEVICE, 500);
                } else {
                    mNonSearchDevices = mBTDevice.getNonSearchDevices();
                    if (mNonSearchDevices != null && mNonSearchDevices.size() > 0) {
                        this.sendEmptyMessage(MSG_CONNECT_PAIRED_DEVICE);
                    } else {
                        this.sendEmptyMessage(10000);
                    }
                }
                break;

            case MSG_CONNECT_PAIRED_DEVICE:
                LogUtils.d(TAG, "hub, connect paired device");
                // A null list does nothing here. An empty one falls back to a device scan.
                if (mNonSearchDevices != null) {
                    int pairedSize = mNonSearchDevices.size();
                    if (pairedSize > 0) {
                        mBTDevice.connectDevice(mNonSearchDevices.get(0));
                    } else {
                        this.sendEmptyMessage(10000);
                    }
                }
                break;

            case MSG_CONNECT_SEARCH_DEVICE:
                LogUtils.d(TAG, "hub, connect search device");
                // An empty scan result shows the retry button after two seconds. A null result
                // does nothing.
                if (mSearchedDevice != null) {
                    int searchedDevice = mSearchedDevice.size();
                    if (searchedDevice > 0) {
                        mBTDevice.connectDevice(mSearchedDevice.get(0));
                    } else {
                        this.sendEmptyMessageDelayed(MSG_SHOW_CONNECT_BUTTON, 2000);
                    }
                }
                break;

            case MSG_SHOW_CONNECT_BUTTON:
                LogUtils.d(TAG, "hub, show connect button");

                // The button appears only when there is no device left to try in either list, so a
                // late message can't interrupt an attempt that is still running.
                if ((mNonSearchDevices == null || mNonSearchDevices.size() <= 0)
                        && (mSearchedDevice == null || mSearchedDevice.size() <= 0)) {
                    mProgressLayout.setVisibility(View.GONE);
                    mConnectButton.setVisibility(View.VISIBLE);
                    mConnectHint.setVisibility(View.VISIBLE);
                }
                break;

            case MSG_CONNECT_DELAY_TEST:
                if (HubConnectHelpActivity.this != null) {
                    startTest();
                }
                break;

            default:
                break;
            }
        }
    };

    private void startTest() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The test screen is chosen by test type. Type 2 also gets a step entry of 0.
        switch (mTestType) {
        case 0:
        case 1:
        case 2:
            intent.setClassName("com.zenlalio.android.health",
                    "com.zenlalio.android.health.activities.StartTestActivity");

            intent.putExtra("start_test_entry", mTestType);
            if (mTestType == 2) {
                intent.putExtra("step_entry", 0);
            }

            startActivity(intent);
            break;

        case 6:
            intent.setClassName("com.zenlalio.android.health",
                    "com.zenlalio.android.health.activities.AQActivity");
            intent.putExtra("start_test_entry", mTestType);

            startActivity(intent);
            break;

        default:
            // An unknown type leaves both flags and the screen as they are, so the connection
            // stays up and no test opens.
            return;
        }
        // Marked as successful before finishing, so a later back or up press won't disconnect the
        // device the test screen now uses.
        mConnectSucessed = true;
        finish();
    }
}
