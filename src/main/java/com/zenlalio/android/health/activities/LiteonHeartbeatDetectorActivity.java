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
import com.zenlalio.android.gesture.liteon.gestureheartbeat.GestureHeartbeatDetector;
import com.zenlalio.android.gesture.liteon.gestureheartbeat.GestureHeartbeatEvent;
import com.zenlalio.android.gesture.liteon.gestureheartbeat.GestureHeartbeatEventListener;
import com.zenlalio.android.gesture.liteon.gestureheartbeat.GestureHeartbeatMode;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.ShareUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LiteonHeartbeatDetectorActivity extends BaseActivity implements android.view.View.OnClickListener,
        GestureHeartbeatEventListener {

    private static final String TAG = "LiteonHeartbeatDetectorActivity";
    private static final int TIME_LIMIT_TOTAL = 20;
    private static final int TIME_LIMIT_TEST = 8;
    private static final int TIME_LIMIT_NO_RESULT = 999;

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
    private ArrayList<Integer> mHeartRateSet = new ArrayList<Integer>();
    private GestureHeartbeatDetector mGestureHeartbeatDetector;
    private Timer mTotalTimer;
    private Timer mTestTimer;
    private int mTotalTimerCount = 0;
    private int mTestTimerCount = 0;
    private boolean isTesting = false;
    private boolean isGetValidDate = false;
    private MenuBuilder menu;
    private CustomProgressDialog progressDialog;
    private AnimationDrawable anim;

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case IDLE:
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
                stopTest();
                tvDetectTips.setText(getString(R.string.text_detector_complete));
                showTestResult();
                break;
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

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.ecg_detetor));

        mGestureHeartbeatDetector = new GestureHeartbeatDetector(this);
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
            intent.setClassName("com.zenlalio.android.health", "com.zenlalio.android.health.activities.HubConnectHelpActivity");
            intent.putExtra("start_test_entry", 0);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    private void initTimer() {
        mTestTimerCount = 0;
        mTotalTimerCount = 0;

        mTotalTimer = new Timer(true);
        mTotalTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTotalTimerCount++;
                if (mTotalTimerCount > TIME_LIMIT_TOTAL && isTesting) {
                    if (!isGetValidDate) {
                        mHandler.sendEmptyMessage(TIME_LIMIT_NO_RESULT);
                    } else {
                        mHandler.sendEmptyMessage(PULSE_AVAILABLE);
                    }
                }
            }
        }, 1000, 1000);

        mTestTimer = new Timer(true);
        mTestTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTestTimerCount++;
                if (mTestTimerCount > TIME_LIMIT_TEST && isTesting && !isGetValidDate) {
                    mHandler.sendEmptyMessage(TIME_LIMIT_NO_RESULT);
                }
            }
        }, 1000, 1000);
    }

    private void stopTimer() {
        if (mTotalTimer != null) {
            mTotalTimer.cancel();
        }
        if (mTestTimer != null) {
            mTestTimer.cancel();
        }
        mTotalTimerCount = 0;
        mTestTimerCount = 0;
    }

    private void startTest() {
        isGetValidDate = false;
        isTesting = true;                  
        lyGestureDetector.setVisibility(View.GONE);
        lyDetectorComplete.setVisibility(View.GONE);
        ivDetecting.setVisibility(View.VISIBLE);
        tvHubDetector.setClickable(false);
        anim.start();
        mGestureHeartbeatDetector.setMode(GestureHeartbeatMode.MODE_HEART_RATE);
        mGestureHeartbeatDetector.setGestureEventListener(this);
        mGestureHeartbeatDetector.start();
        initTimer();
        if (mHeartRateSet.size() > 0) {
            mHeartRateSet.clear();
        }
    }

    private void stopTest() {
        mGestureHeartbeatDetector.stop();
        isTesting = false;
        stopTimer();
        anim.stop();
        tvHubDetector.setClickable(true);
        ivDetecting.setVisibility(View.GONE);
        lyGestureDetector.setVisibility(View.GONE);
        lyDetectorComplete.setVisibility(View.VISIBLE);
    }

    private void showTestResult() {
        int sum = 0;
        for (Integer item : mHeartRateSet) {
            sum += Math.abs(item);
        }
        LogUtils.d(TAG, "heartbeat, mean value = " + sum / mHeartRateSet.size());
        int res = sum / mHeartRateSet.size();
        tvRate.setVisibility(View.VISIBLE);
        tvDetectResult.setVisibility(View.VISIBLE);
        tvDetectResult.setText("" + res);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGestureHeartbeatDetector.setMode(GestureHeartbeatMode.MODE_HEART_RATE);
        mGestureHeartbeatDetector.setGestureEventListener(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGestureHeartbeatDetector.stop();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateMenu(Menu menu) {
        menu.add(0, 0, 0, R.string.text_test_share).setIcon(R.drawable.bottombar_icon_share);
        return true;
    }

    private void setUpBarView() {
        menu = new MenuBuilder(this);
        onCreateMenu(menu);
        setMenu(menu, new PopupMenu.PopupMenuListener() {
            @Override
            public boolean onMenuItemSelected(MenuItem parentMenuItem, MenuItem subMenuItem) {
                Bitmap bitmap = ShareUtils.getWindowVisibleDisplayFrameBitmap(LiteonHeartbeatDetectorActivity.this);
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

    @Override
    public void onHeartRateChanged(GestureHeartbeatEvent event) {
        if (event != null) {
            LogUtils.d(TAG, "--------------->\ufffd\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd" + event.heartRate + " \u05f4\u032c\ufffd\ufffd" + event.gestureReserved);
            switch (event.gestureReserved) {
            case IDLE:
                mHandler.sendEmptyMessage(IDLE);
                break;
            case FINGER_DETECTED_NO_STABLE_DATA:
                mHandler.sendEmptyMessage(FINGER_DETECTED_NO_STABLE_DATA);
                break;
            case FINGER_SETTLED_MEASUREMENT_PROGRESS:
                mTestTimerCount = 0;
                mHandler.sendEmptyMessage(FINGER_SETTLED_MEASUREMENT_PROGRESS);
                break;
            case PULSE_AVAILABLE:
                if (event.heartRate > 1) {
                    mTestTimerCount = 0;
                    mTestTimer.cancel();
                    mHeartRateSet.add(event.heartRate);
                }
                if (mHeartRateSet.size() >= 3) {
                    mHandler.sendEmptyMessage(PULSE_AVAILABLE);
                }
                break;
            default:
                break;
            }
        }
    }

    private void shareStepDetail(Bitmap bitmap) {

        String filename = "HeartDetector_" + System.currentTimeMillis() + ".png";
        String fullfilepath = ShareUtils.prepareSharedMap(bitmap, filename);
        ShareUtils.shareContents(LiteonHeartbeatDetectorActivity.this, fullfilepath, "");
    }

    private void startProgressDialog() {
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

    class ShareAsyncTask extends AsyncTask<Bitmap, Void, Void> {

        private Bitmap bitmap;

        public ShareAsyncTask(Bitmap bitmap) {
            this.bitmap = bitmap;
            startProgressDialog();
        }

        @Override
        protected Void doInBackground(Bitmap... params) {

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
