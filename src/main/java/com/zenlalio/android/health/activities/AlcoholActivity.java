/*
 * Runs a breath-alcohol test on a Bluetooth hub and turns its readings into a stored level record.
 * `initDevices` opens the protocol connection and queues the open command. Replies come back to
 * `mHandler` as message 23, which steps through mode negotiation, then a parameter request
 * (`mAlcoR0`), then a data request, using the flags `mMode`, `mAlcoParams` and `mAlcoData`. The
 * first data reply schedules a warm-up, after which an 8-second countdown collects readings into
 * `mRsArrayList`. When it ends, `stopDevices` resets those flags and `generateResult` rates the
 * lowest readings against `mAlcoR0`.
 */
package com.zenlalio.android.health.activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.devices.BTDevice;
import com.zenlalio.android.health.devices.Cmd;
import com.zenlalio.android.health.devices.HubCommand;
import com.zenlalio.android.health.record.BaseRecord;
import com.zenlalio.android.health.record.RecordManager;
import com.zenlalio.android.health.usage.UsageManager;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.widget.CountDownView;
import com.zenlalio.android.health.widget.GIFView;

import java.util.ArrayList;
import java.util.Collections;

public class AlcoholActivity extends BaseActivity {
    private String TAG = AlcoholActivity.class.getSimpleName();

    /**
     * Length in seconds of the countdown that collects readings; when it ends the device is
     * stopped and the result computed.
     */
    private static final int COUNT_DOWN_TIME = 8;
    // mCurrentState marks which step you are in. 0:NONE 3:STAGE2
    private static final int STATE_NONE = 0;
    private static final int STATE_STAGE2 = 3;
    /**
     * Only `startTest` moves this to `STATE_STAGE2`, and only in that state are incoming readings
     * kept, so samples sent during the warm-up are ignored.
     */
    private int mCurrentState = STATE_NONE;

    /**
     * Raw 16-bit readings gathered during `STATE_STAGE2`; `generateResult` reduces them to one
     * value with `getMinValue`.
     */
    private ArrayList<Integer> mRsArrayList = new ArrayList<Integer>();

    private BTDevice mBTDevice;
    private CountDownView mCountdown;
    private AlertDialog mProgressDialog;
    private AlertDialog mErrorDlg;

    private GIFView mTestGif;
    private RecordManager mRecordManager = RecordManager.getInstance(this);
    private ViewGroup mContainer = null;
    private View mContentView = null;

    private Context mContext;
    private String mCurrentUserId;
    private Runnable mPrepareRunable;

    private ImageView mWaitImg;
    private AnimationDrawable mWaitAnimationDrawable;
    private PowerManager.WakeLock mWakeLock;
    private PowerManager mPowerManager;

    private HubCommand protcol = new HubCommand();
    /**
     * 0 until a reply of type 2 arrives, then 2; the handler treats replies differently in each
     * mode, and `stopDevices` sets it back to 0.
     */
    private int mMode = 0;
    /**
     * Set by the first parameter reply; while false, every reply in mode 2 re-requests parameters.
     */
    private boolean mAlcoParams = false;
    /**
     * Set by the first data reply, which also schedules the warm-up, so the warm-up is posted once
     * per session.
     */
    private boolean mAlcoData = false;

    /**
     * Reference value from the hub's parameter reply; 0 means none received, and `generateResult`
     * then falls back to 360.
     */
    private float mAlcoR0;
    /**
     * Upper bounds on the ratio rs/r0 that separate levels 0 to 3; a lower ratio gives a higher
     * level.
     */
    private float mAlcoR1 = 0.4f;
    private float mAlcoR2 = 0.3f;
    private float mAlcoR3 = 0.16f;

    private static final int MSG_SEND_ALCO_OPEN_CMD = 2000;
    private static final int MSG_SEND_ALCO_PARAM_CMD = 2001;
    private static final int MSG_SEND_ALCO_DATA_CMD = 2002;

    private final static int MSG_SEND_CLOSE_DEVICE_CMD = 3000;

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = this;
        mContainer = container;
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Held only between `onResume` and `onPause`, so the screen stays on while the test is
        // visible.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

        Intent intent = getIntent();

        if (intent != null) {
            mCurrentUserId = intent.getStringExtra("user_id");
            LogUtils.d(TAG, "mCurrentUserId = " + mCurrentUserId);
        }

        showPrepareUI();

        // The prepare layout is inflated before the device starts, so `mContainer` and the wait
        // animation exist when replies begin to arrive.
        initDevices();

        // Posted on `mContainer` by the first data reply after the warm-up delay, and removed in
        // `onDestroy` so it cannot run after the activity is gone.
        mPrepareRunable = new Runnable() {
            @Override
            public void run() {

                startTest();
                showTestUI();
            }

        };
    }

    private void showPrepareUI() {
        // Inflating with `mContainer` as parent attaches the layout, so the returned view is the
        // container itself.
        mContentView=mLayoutInflater.inflate(R.layout.alcohol_pillar_layout,mContainer);
        mWaitImg = (ImageView) mContentView.findViewById(R.id.view_wait_gif);
        mWaitImg.setVisibility(View.VISIBLE);
        mWaitAnimationDrawable = (AnimationDrawable) (mWaitImg.getBackground());
        mWaitAnimationDrawable.start();
    }

    private void showTestUI() {
        if(null!=mContainer){
            // The wait animation is stopped and dropped at most once; a null drawable means that
            // has already happened.
            if(null!=mWaitAnimationDrawable){
                mWaitAnimationDrawable.stop();
                mWaitImg.setVisibility(View.GONE);
                mWaitAnimationDrawable = null;
                mContentView = null;
            }

            // The prepare views are removed before the test layout is inflated into the same
            // container, so the two never show together.
            mContainer.removeAllViewsInLayout();
            mContentView=mLayoutInflater.inflate(R.layout.alcohol_test,mContainer);
            mTestGif = (GIFView) mContentView.findViewById(R.id.gif_view);
            mTestGif.setGifResourece(R.raw.alcohol_test,true);
            mCountdown = (CountDownView) mContentView.findViewById(R.id.countdown_view);

            mCountdown.setCountDownSecs(COUNT_DOWN_TIME);
            mCountdown.setCountDownCallback(new CountDownView.CountDownCallBack() {
                @Override
                public void onCountDownStart() {
                }
                @Override
                public void onCountDownFinished() {
                    // The only path to a result: the countdown's end stops the device and starts
                    // result generation.
                    dealCountdownFinished();
                }
                @Override
                public void onCountDownPaused() {
                }
                @Override
                public void onCountDownCanceled() {
                }
            });
            mCountdown.start();

        }

    }

    private void initDevices() {
        mBTDevice = BTDevice.getInstance();

        if (mBTDevice != null) {
            // The handler passed here receives the device's replies and disconnect events as
            // messages 22 and 23.
            mBTDevice.startProtocalConnection(3, mHandler);
            mMode = 0;
            mBTDevice.setConnectionMode(mMode);
            // The open command is sent through the handler, so the same code path serves the first
            // attempt and the 200 ms retries.
            mHandler.sendEmptyMessage(MSG_SEND_ALCO_OPEN_CMD);
        }
    }

    @Override
    public void onBindActionBar() {
        super.onBindActionBar();

        setTitle(getString(R.string.function_alcohol));

        setUpCallback(new ActionBar.OnUpCallback() {
            @Override
            public void onClick() {
                // The up button and the back key both stop the device before closing, so the link
                // is never left open by leaving.
                backToConnect();
            }
        });
    }

    private void backToConnect() {
        stopDevices();
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean mIsCanceled = false;
        // Only a tracked, uncanceled back press is handled here and reported as consumed; any
        // other key goes to the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.isTracking() && !event.isCanceled()) {
            backToConnect();
            mIsCanceled = true;
        } else {
            mIsCanceled = super.onKeyUp(keyCode, event);
        }
        return mIsCanceled;
    }

    @Override
    protected void onResume() {
        if (mWakeLock != null)
            mWakeLock.acquire();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the lock taken in `onResume`; the matching null checks keep the two calls
        // paired.
        if (mWakeLock != null)
            mWakeLock.release();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UsageManager.getInstance(this).setActivityStart(AlcoholActivity.class.getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageManager.getInstance(this).setActivityStop(AlcoholActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        dismissPromptDialog();
        dismissErrorDialog();

        // when activity destroyed, we have to release all associated resources
        mContainer.removeCallbacks(mPrepareRunable);

        if(null!=mWaitAnimationDrawable){
            mWaitAnimationDrawable.stop();
            mWaitImg.setVisibility(View.GONE);
            mWaitAnimationDrawable = null;
            mContentView = null;
        }

        if (mTestGif != null) {
            mTestGif.destroy();
            mTestGif = null;
        }
        // Cancels the countdown, so `dealCountdownFinished` cannot fire after destruction.
        if (mCountdown != null) {
            mCountdown.cancel();
        }
    }

    private long getAlcoholPreference() {
        SharedPreferences sp = getSharedPreferences("alcohol_activity", MODE_PRIVATE);
        // Returns 0 when no test has been recorded; against the current time, that always counts
        // as long ago.
        long time = sp.getLong("alcohol_test_time", 0);
        return time;
    }

    private void setAlcoholPreference(long time) {
        SharedPreferences sp = getSharedPreferences("alcohol_activity", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("alcohol_test_time", time);
        // `commit` writes synchronously, so the timestamp is stored before the next test reads it.
        editor.commit();
    }

    private void startTest() {
        mCurrentState = STATE_STAGE2;
    }

    private void dealCountdownFinished() {
        // The device is stopped before the one-second processing dialog, so no reading arrives
        // while the result is computed.
        stopDevices();
        showPromptDialog();
        mContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissPromptDialog();
                generateResult();
            }
        }, 1 * 1000);
    }

    private void generateResult() {
        float r0 = mAlcoR0;

        LogUtils.d(TAG,"r0 = Hub's mAlcoR0 = "+r0);
        // A missing reference value falls back to 360 so a rating can still be made.
        if (r0 == 0) {
            r0 = 360.0f;
        }

        Integer[] Rs = mRsArrayList.toArray(new Integer[mRsArrayList.size()]);

        int rs = Integer.MAX_VALUE;

        try {
            // Throws when there are no readings; the catch leaves `rs` at `Integer.MAX_VALUE`,
            // which sends control to the error dialog below.
            rs = getMinValue(Rs, 0, Integer.MAX_VALUE);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
        }
        LogUtils.d(TAG,"alco, rs=" + rs + ", r0=" + r0);

        // Calculate intensity;
        int ia = 0;

        if (r0 > 0 && (rs != Integer.MAX_VALUE)) {

            // The division is done in float and then widened. For example, rs=100 and r0=360 give
            // about 0.278, which is below 0.3 and at least 0.16, so `ia` becomes 2. A ratio of
            // 0.35 gives 1, and one of 0.1 gives 3.
            double ret = rs / r0;
            if (ret > mAlcoR1) {
                ia = 0;
            } else if (ret >= mAlcoR2 && ret <= mAlcoR1) {
                ia = 1;
            } else if (ret < mAlcoR2 && ret >= mAlcoR3) {
                ia = 2;
            } else if (ret < mAlcoR3) {
                ia = 3;
            }
            // Cleared so that a later run without a parameter reply uses the 360 fallback instead
            // of this reading.
            mAlcoR0 = 0;

            LogUtils.d(TAG,"level="+ia);

            ContentValues recordInfo = new ContentValues();
            recordInfo.put("alcohol_value", ia);

            BaseRecord record;

            LogUtils.d(TAG, "start to create alcohol record");

            record = mRecordManager.addRecord(1, mCurrentUserId, recordInfo);

            LogUtils.d(TAG, "star to show result activity");
            if (null != record) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setClass(this, AlcoholResultActivity.class);
                intent.putExtra("AlcoholRecordId", record.getRecordId());
                startActivity(intent);
                // The test screen closes once the result screen is started; if the record could
                // not be added, the user stays here with a toast.
                finish();
            } else {
                Toast.makeText(this, R.string.text_add_record_error, Toast.LENGTH_SHORT).show();
            }

        } else {
            // Show failed dialog
            if (!isFinishing()) {
                showErrorDialog();
            }
        }
    }

    private void showErrorDialog() {
        // Built once and reused; `dismissErrorDialog` clears it, so the next show builds it again.
        if (mErrorDlg == null) {
            // 初始化AlertDialog
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, 5);
            builder.setTitle(R.string.dialog_title_prompt);
            builder.setMessage(R.string.text_result_error);

            // 关闭对话框
            builder.setPositiveButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int which) {
                    finish();
                }
            });

            // 重新开始测试
            builder.setNegativeButton(R.string.text_retest_again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setClassName("com.zenlalio.android.health", "com.zenlalio.android.health.activities.HubConnectHelpActivity");
                    intent.putExtra("start_test_entry", 1);
                    // Retesting goes back through the connection-help screen with an entry flag of
                    // 1 rather than restarting here, since this activity has already stopped the
                    // device.
                    startActivity(intent);
                    finish();
                }
            });

            mErrorDlg = builder.create();
        }
        mErrorDlg.show();
    }

    private void dismissErrorDialog() {

        if (mErrorDlg != null) {
            mErrorDlg.dismiss();
            mErrorDlg = null;
        }
    }

    private void showPromptDialog() {
        if (!isFinishing()) {
            if (mProgressDialog == null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
                builder.setTitle(R.string.processing_dlg_title);
                builder.setMessage(R.string.processing_dlg_message);
                mProgressDialog = builder.create();
                // It cannot be cancelled, so it stays up until the delayed task in
                // `dealCountdownFinished` dismisses it.
                mProgressDialog.setCancelable(false);
            }
            mProgressDialog.show();
        }
    }

    private void dismissPromptDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void stopDevices() {
        LogUtils.d(TAG, "stopCountDown");

        // Resetting the mode and both flags returns the handshake state to where `initDevices`
        // started it.
        mMode = 0;
        mAlcoParams = false;
        mAlcoData = false;

        if (mBTDevice != null) {
            mBTDevice.setConnectionMode(mMode);
            byte[] cdata = protcol.encodeCmd(2);
            mBTDevice.writeData(cdata, 0, cdata.length);
            mBTDevice.prepareDisconnectDevice();

            // The disconnect is put off one second, after the write and `prepareDisconnectDevice`.
            mHandler.sendEmptyMessageDelayed(MSG_SEND_CLOSE_DEVICE_CMD, 1000);
        }
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_SEND_ALCO_OPEN_CMD:
                    // Drops any other queued copy of this message, so a burst of replies leads to
                    // one write.
                    removeMessages(MSG_SEND_ALCO_OPEN_CMD);
                    byte[] cmd = protcol.encodeCmd(1);
                    mBTDevice.writeData(cmd, 0, cmd.length);
                    cmd = protcol.encodeCmd(0);
                    mBTDevice.writeData(cmd, 0, cmd.length);
                    mBTDevice.startMonitorConnectTimeOut();
                    break;

                case MSG_SEND_ALCO_PARAM_CMD:
                    removeMessages(MSG_SEND_ALCO_PARAM_CMD);
                    byte[] cmdParam = protcol.encodeCmd(11);
                    mBTDevice.writeData(cmdParam, 0, cmdParam.length);
                    break;
                case MSG_SEND_ALCO_DATA_CMD:
                    removeMessages(MSG_SEND_ALCO_DATA_CMD);
                    byte[] cmdData = protcol.encodeCmd(10);
                    mBTDevice.writeData(cmdData, 0, cmdData.length);
                    break;

                case MSG_SEND_CLOSE_DEVICE_CMD:
                    // Runs one second after `stopDevices` wrote its command.
                    mBTDevice.disConnectDevice();
                    break;
                case 22:
                    // On a device disconnect, the state is reset, the user is told, and the
                    // activity closes unless it is already finishing.
                    stopDevices();
                    Toast.makeText(mContext, R.string.text_bt_device_disconnected, Toast.LENGTH_LONG).show();
                    if (null != mContext && !((AlcoholActivity) mContext).isFinishing()) {
                        finish();
                    }
                    break;
                case 23:
                    Cmd cmd2 = (Cmd) msg.obj;
                    if (cmd2 != null) {
                        // Until a type-2 reply arrives, every other reply resends the open command
                        // after 200 ms, so the open command keeps being retried.
                        if (mMode != 2) {
                            if (cmd2.type == 2) {
                                LogUtils.d(TAG, "alco, current mode is alco mode");
                                mMode = 2;
                                mBTDevice.setConnectionMode(mMode);
                                this.sendEmptyMessageDelayed(MSG_SEND_ALCO_PARAM_CMD, 200);
                            } else {
                                LogUtils.d(TAG, "alco, current mode=" + mMode);
                                this.sendEmptyMessageDelayed(MSG_SEND_ALCO_OPEN_CMD, 200);
                            }
                        } else {
                            if (cmd2.type == 10) {
                                if (!mAlcoData) {
                                    LogUtils.d(TAG, "alco, receive alco data");
                                    mAlcoData = true;
                                    final long currentTime = System.currentTimeMillis();
                                    // a recent earlier test shortens the warm-up wait
                                    if (currentTime - getAlcoholPreference() < 10 * 60 * 60 * 1000) {
                                        mContainer.postDelayed(mPrepareRunable, 5 * 1000);
                                    } else {
                                        mContainer.postDelayed(mPrepareRunable, 18 *1000);
                                    }
                                    // Stored when data first arrives, not when a result is saved,
                                    // so an aborted test also shortens the next warm-up.
                                    setAlcoholPreference(currentTime);
                                }

                                if (mCurrentState == STATE_STAGE2) {
                                    // Two bytes, high byte first. `& 0xFF` stops sign extension,
                                    // so 0x01 and 0x2C give 300, and 0x9C and 0x40 give 40000
                                    // rather than a negative number.
                                    int data = ((cmd2.data[0] & 0xFF) << 8) | (cmd2.data[1] & 0xFF);
                                    mRsArrayList.add(data);
                                    LogUtils.d(TAG, "alco, data=" + data);
                                }
                            } else if (cmd2.type == 11) {
                                if (!mAlcoParams) {
                                    LogUtils.d(TAG, "alco, receive alco param");
                                    mAlcoParams = true;
                                }
                                // Overwritten by every parameter reply, not only the first, so the
                                // latest value is the one used.
                                mAlcoR0 = ((cmd2.data[0] & 0xFF) << 8) | (cmd2.data[1] & 0xFF);
                                LogUtils.d(TAG, "alco, Hub's mAlcoR0 = " + mAlcoR0);


                            }
                            // Each reply in mode 2 moves the handshake on: parameters are
                            // requested until they arrive, then data until it arrives. Once both
                            // flags are true, no request is sent from here.
                            if (!mAlcoParams) {
                                LogUtils.d(TAG, "alco, send alco param cmd");
                                this.sendEmptyMessageDelayed(MSG_SEND_ALCO_PARAM_CMD, 200);
                            } else {
                                if (mAlcoParams && !mAlcoData) {
                                    LogUtils.d(TAG, "alco, send alco data cmd");
                                    this.sendEmptyMessageDelayed(MSG_SEND_ALCO_DATA_CMD, 200);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Keeps values within [minLimit, maxLimit] and sorts them, then averages up to the five
     * smallest positive ones. It throws only when no value is in range.
     */
    private Integer getMinValue(Integer[] oriData, Integer minLimit, Integer maxLimit) throws Exception {

        ArrayList<Integer> tempData = new ArrayList<Integer>();

        for (Integer o : oriData) {
            if (o >= minLimit && o <= maxLimit) {
                tempData.add(o);
            }
        }

        // An empty array of readings gets here and throws, which `generateResult` treats as a
        // failed test.
        if (tempData.size() == 0) {
            throw new Exception("No valid data between min and max limit");
        }

        Collections.sort(tempData);

        int sum = 0;
        int count = 0;
        int size = tempData.size();

        // average of the smallest (up to five) positive values
        for (int i = 0; i < size; i++) {
            // Zeros are skipped. Sorted readings [0, 90, 95, 100, 110, 120, 300] give
            // 90+95+100+110+120 = 515, and 515/5 = 103.
            if (tempData.get(i) > 0 && count < 5) {
                sum += tempData.get(i);
                count++;
            } else if (count >= 5) {
                break;
            }
        }

        // Integer division truncates the average. If every value in range is 0, count stays 0 and
        // `Integer.MAX_VALUE` is returned, which again leads to the error dialog.
        return (count > 0) ? (sum / count) : Integer.MAX_VALUE;
    }
}
