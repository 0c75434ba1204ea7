/*
 * Runs a timed heart-rate test. Once the user confirms the tips panel, startTest starts the
 * subclass sensor, an animation and two one-second timers. Readings reach onHeartbeatChanged,
 * which turns each sensor state into a mHandler message with the same code, so view changes happen
 * on the handler's thread. Three readings above 1 end the test with their integer mean. With no
 * valid reading, the test fails after 9 seconds without progress or about 21 seconds in all. A
 * share item captures the screen and shares it in the background.
 */
package com.zenlalio.android.health.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.bottombar.PopupMenu;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.common.ui.widget.CustomProgressDialog;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.ShareUtils;

import java.util.ArrayList;

/**
 * The heart-rate test with the phone's gesture sensor: finger on the sensor, the mean of the
 * readings, share. Subclasses start and stop their sensor and hand on its readings to
 * onHeartbeatChanged.
 */
public abstract class HeartbeatDetectorActivity extends BaseActivity implements android.view.View.OnClickListener {

    private static final String TAG = "HeartbeatDetectorActivity";
    /**
     * Limits counted in one-second ticks. A limit fires on the first tick past it, so the total
     * limit fires on tick 21 and the test limit on tick 9.
     */
    private static final int TIME_LIMIT_TOTAL = 20;
    private static final int TIME_LIMIT_TEST = 8;
    /**
     * Used only as a message code. It lies outside the sensor states 0 to 3, so it cannot clash
     * with them.
     */
    private static final int TIME_LIMIT_NO_RESULT = 999;

    /**
     * Sensor states reported through onHeartbeatChanged. Each one is also the mHandler message
     * code for the same event.
     */
    private static final int IDLE = 0;
    private static final int FINGER_DETECTED_NO_STABLE_DATA = 1;
    private static final int FINGER_SETTLED_MEASUREMENT_PROGRESS = 2;
    private static final int PULSE_AVAILABLE = 3;

    private View mContentView;
    private TextView tvDetectTips;
    private ImageView ivDetector;
    private ImageView ivDetecting;
    private TextView tvHubDetector;
    private RelativeLayout mDialogLayout;
    private Button btnOk;
    private RelativeLayout lyGestureDetector;
    private RelativeLayout lyDetectorComplete;
    private TextView tvDetectResult;
    private TextView tvRate;
    /**
     * Valid readings of the current test. startTest clears them and showTestResult averages them.
     */
    private ArrayList<Integer> mHeartRateSet = new ArrayList<Integer>();
    private int mTotalTimerCount = 0;
    /**
     * Reset by each state-2 report and each valid reading, so it counts seconds without progress,
     * not seconds since start.
     */
    private int mTestTimerCount = 0;
    private boolean isTesting = false;
    /**
     * Set only when a reading above 1 arrives. It decides whether the total limit ends in a mean
     * or in no result.
     */
    private boolean isGetValidDate = false;
    private MenuBuilder menu;
    private CustomProgressDialog progressDialog;
    private AnimationDrawable anim;

    /**
     * Created on the activity's thread, so handleMessage may change views. Sensor threads reach
     * the views only through messages to it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case IDLE:
                // Hints are shown only while testing, so a late sensor state cannot overwrite a
                // result or failure text.
                if (isTesting) {
                    tvDetectTips.setText(getString(R.string.text_put_finger));
                }
                break;
            case FINGER_DETECTED_NO_STABLE_DATA:
                if (isTesting) {
                    tvDetectTips.setText(getString(R.string.text_detecting));
                }
                break;
            case FINGER_SETTLED_MEASUREMENT_PROGRESS:
                if (isTesting) {
                    mTestTimerCount = 0;
                    tvDetectTips.setText(getString(R.string.text_detecting));
                }
                break;
            case PULSE_AVAILABLE:
                // Stops the sensor and both timers before the mean is shown, so no further tick
                // follows.
                stopTest();
                tvDetectTips.setText(getString(R.string.text_detector_complete));
                showTestResult();
                break;
            // Failure path: stopTest has just shown the result panel, so it is hidden again and
            // the detector layout returns for another try.
            case TIME_LIMIT_NO_RESULT:
                stopTest();
                tvDetectTips.setText(getString(R.string.text_detector_no_result));
                ivDetecting.setVisibility(View.GONE);
                lyDetectorComplete.setVisibility(View.GONE);
                lyGestureDetector.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        }
    };

    // one tick a second on the handler, until stopTimer
    private Runnable mTotalTimer = new Runnable() {
        @Override
        public void run() {
            mTotalTimerCount++;
            // The end is requested only while testing. If readings were collected, the total limit
            // shows their mean instead of failing.
            if (mTotalTimerCount > TIME_LIMIT_TOTAL && isTesting) {
                if (!isGetValidDate) {
                    mHandler.sendEmptyMessage(TIME_LIMIT_NO_RESULT);
                } else {
                    mHandler.sendEmptyMessage(PULSE_AVAILABLE);
                }
            }
            // Reposts itself on every tick, so it keeps running until stopTimer removes it.
            mHandler.postDelayed(this, 1000);
        }
    };

    private Runnable mTestTimer = new Runnable() {
        @Override
        public void run() {
            mTestTimerCount++;
            // Fails once 9 ticks pass with neither a state-2 report nor a valid reading. The first
            // valid reading removes this timer entirely.
            if (mTestTimerCount > TIME_LIMIT_TEST && isTesting && !isGetValidDate) {
                mHandler.sendEmptyMessage(TIME_LIMIT_NO_RESULT);
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Starts the sensor in heart-rate mode, its readings going to onHeartbeatChanged.
     */
    protected abstract void startDetector();

    /**
     * Stops the sensor. It runs at the end of each test and on every onPause, so it may run when
     * the sensor is already stopped.
     */
    protected abstract void stopDetector();

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.ecg_detetor));

        LogUtils.w(TAG, "onCreateContentView 1: " + System.currentTimeMillis());
        mContentView = inflater.inflate(R.layout.gesture_heart_detetor_layout, container);
        LogUtils.w(TAG, "onCreateContentView 2: " + System.currentTimeMillis());

        tvDetectTips = (TextView) mContentView.findViewById(R.id.tvGestureDetector);
        ivDetector = (ImageView) mContentView.findViewById(R.id.ivDetector);
        ivDetecting = (ImageView) mContentView.findViewById(R.id.ivDetecting);
        ivDetecting.setBackgroundResource(R.anim.detecting);
        tvHubDetector = (TextView) mContentView.findViewById(R.id.tvHubDetector);
        mDialogLayout = (RelativeLayout) mContentView.findViewById(R.id.tips);
        btnOk = (Button) mDialogLayout.findViewById(R.id.btnOk);
        lyGestureDetector = (RelativeLayout) mContentView.findViewById(R.id.lyGestureDetector);
        lyDetectorComplete = (RelativeLayout) mContentView.findViewById(R.id.lyDetectorComplete);
        tvDetectResult = (TextView) lyDetectorComplete.findViewById(R.id.tvResult);
        tvRate = (TextView) lyDetectorComplete.findViewById(R.id.tvRate);

        anim = (AnimationDrawable) ivDetecting.getBackground();

        ivDetector.setOnClickListener(this);
        tvHubDetector.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        lyDetectorComplete.setOnClickListener(this);

        LogUtils.w(TAG, "onCreateContentView 3: " + System.currentTimeMillis());
    }

    @Override
    public void onClick(View v) {
        // The detector picture and the result panel only open the tips panel. Only its OK button
        // starts a test, so every test begins from the tips.
        switch (v.getId()) {
        case R.id.ivDetector:
            mDialogLayout.setVisibility(View.VISIBLE);
            break;
        case R.id.lyDetectorComplete:
            mDialogLayout.setVisibility(View.VISIBLE);
            break;
        case R.id.btnOk:
            mDialogLayout.setVisibility(View.GONE);
            startTest();
            break;
        case R.id.tvHubDetector:
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // Opens the hub help screen by explicit class name, with start_test_entry set to 0.
            intent.setClassName("com.zenlalio.android.health", "com.zenlalio.android.health.activities.HubConnectHelpActivity");
            intent.putExtra("start_test_entry", 0);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    /**
     * Zeroes both counters so a new test starts its limits afresh. Both timers first run one
     * second after the start.
     */
    private void initTimer() {
        mTestTimerCount = 0;
        mTotalTimerCount = 0;

        mHandler.postDelayed(mTotalTimer, 1000);
        mHandler.postDelayed(mTestTimer, 1000);
    }

    private void stopTimer() {
        mHandler.removeCallbacks(mTotalTimer);
        mHandler.removeCallbacks(mTestTimer);
        mTotalTimerCount = 0;
        mTestTimerCount = 0;
    }

    /**
     * The flags are set before the sensor starts, so its first states already pass the isTesting
     * checks. The hub link stays disabled until stopTest.
     */
    private void startTest() {
        isGetValidDate = false;
        isTesting = true;                  
        lyGestureDetector.setVisibility(View.GONE);
        lyDetectorComplete.setVisibility(View.GONE);
        ivDetecting.setVisibility(View.VISIBLE);
        tvHubDetector.setClickable(false);
        anim.start();
        startDetector();
        initTimer();
        // Readings of the previous test are dropped here, after the sensor and timers have
        // started.
        if (mHeartRateSet.size() > 0) {
            mHeartRateSet.clear();
        }
    }

    /**
     * Stops the sensor first, then the timers and animation, and shows the result panel. The
     * failure path hides that panel again afterwards.
     */
    private void stopTest() {
        stopDetector();
        isTesting = false;
        stopTimer();
        anim.stop();
        tvHubDetector.setClickable(true);
        ivDetecting.setVisibility(View.GONE);
        lyGestureDetector.setVisibility(View.GONE);
        lyDetectorComplete.setVisibility(View.VISIBLE);
    }

    /**
     * Reached only through a PULSE_AVAILABLE message: after three stored readings, or when the
     * total limit passes with isGetValidDate set.
     */
    private void showTestResult() {
        int sum = 0;
        for (Integer item : mHeartRateSet) {
            sum += Math.abs(item);
        }
        LogUtils.d(TAG, "heartbeat, mean value = " + sum / mHeartRateSet.size());
        // Integer mean, remainder dropped. For example, 72, 75 and 76 sum to 223, and 223 / 3 =
        // 74.
        int res = sum / mHeartRateSet.size();
        tvRate.setVisibility(View.VISIBLE);
        tvDetectResult.setVisibility(View.VISIBLE);
        tvDetectResult.setText("" + res);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session is opened here and closed in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The sensor is released whenever the screen leaves the foreground, even during a test.
        stopDetector();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onCreateMenu(Menu menu) {
        // A single share item. The listener below treats any selection as share.
        menu.add(0, 0, 0, R.string.text_test_share).setIcon(R.drawable.bottombar_icon_share);
        return true;
    }

    private void setUpBarView() {
        menu = new MenuBuilder(this);
        onCreateMenu(menu);
        setMenu(menu, new PopupMenu.PopupMenuListener() {
            @Override
            public boolean onMenuItemSelected(MenuItem parentMenuItem, MenuItem subMenuItem) {
                // The screen is captured on the main thread before the task starts. Only writing
                // and sharing the file run in the background.
                Bitmap bitmap = ShareUtils.getWindowVisibleDisplayFrameBitmap(HeartbeatDetectorActivity.this);
                new ShareAsyncTask(bitmap).execute(bitmap);
                return true;
            }

        });
    }

    @Override
    public void onBindActionBar() {
        super.onBindActionBar();
        setUpBarView();
        setUpCallback(new ActionBar.OnUpCallback() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    /**
     * A reading of the sensor, from any thread.
     *
     * @param state 0 no finger, 1 finger but no stable data, 2 measuring, 3 pulse available
     */
    protected void onHeartbeatChanged(int state, int heartRate) {
        switch (state) {
        case IDLE:
            mHandler.sendEmptyMessage(IDLE);
            break;
        case FINGER_DETECTED_NO_STABLE_DATA:
            mHandler.sendEmptyMessage(FINGER_DETECTED_NO_STABLE_DATA);
            break;
        case FINGER_SETTLED_MEASUREMENT_PROGRESS:
            // Measuring progress restarts the 8-second limit.
            mTestTimerCount = 0;
            mHandler.sendEmptyMessage(FINGER_SETTLED_MEASUREMENT_PROGRESS);
            break;
        case PULSE_AVAILABLE:
            // Readings of 0 or 1 count as no value: they are not stored, do not restart the limit
            // and do not set isGetValidDate.
            if (heartRate > 1) {
                mTestTimerCount = 0;
                // After the first valid reading, only three readings or the total limit can end
                // the test.
                mHandler.removeCallbacks(mTestTimer);
                mHeartRateSet.add(heartRate);
                isGetValidDate = true;
            }
            // The third stored reading ends the test, so 70, 72 and 74 send PULSE_AVAILABLE on 74.
            if (mHeartRateSet.size() >= 3) {
                mHandler.sendEmptyMessage(PULSE_AVAILABLE);
            }
            break;
        default:
            break;
        }
    }

    private void shareStepDetail(Bitmap bitmap) {

        // The name carries the current time in milliseconds, so each share writes a new file.
        String filename = "HeartDetector_" + System.currentTimeMillis() + ".png";
        String fullfilepath = ShareUtils.prepareSharedMap(bitmap, filename);
        ShareUtils.shareContents(HeartbeatDetectorActivity.this, fullfilepath, "");
    }

    private void startProgressDialog() {
        // Built on first use with the share tip text. stopProgressDialog clears the field, so each
        // share builds a fresh dialog.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(getString(R.string.text_share_tips));
        }

        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The dialog is shown from the constructor on the thread that creates the task. The file is
     * written and shared in doInBackground, and onPostExecute dismisses the dialog on the main
     * thread.
     */
    class ShareAsyncTask extends AsyncTask<Bitmap, Void, Void> {

        private Bitmap bitmap;

        public ShareAsyncTask(Bitmap bitmap) {
            this.bitmap = bitmap;
            startProgressDialog();
        }

        @Override
        protected Void doInBackground(Bitmap... params) {

            // Shares the bitmap given to the constructor; the execute parameters are not read.
            shareStepDetail(bitmap);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            stopProgressDialog();
        }
    }

}
