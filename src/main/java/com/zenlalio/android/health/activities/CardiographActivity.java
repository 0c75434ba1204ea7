/*
 * Runs a timed heart-rate and blood-oxygen measurement over a Bluetooth device and turns it into a
 * stored record. onCreateContentView holds a wake lock, builds the views and starts the protocol
 * connection with mHandler, which receives connect, disconnect and sample messages. Samples pass a
 * short warm-up, then fill three lists and the live text views while a 60 second countdown runs.
 * When it ends, dealCountdownFinished stops the device, takes a median per measure through
 * ResultGenerate, scores it, saves a record only if the checks pass and opens EsResultActivity.
 * stopDevices is the shared teardown; it sets mStopCountDown, after which sample messages are
 * dropped.
 */
package com.zenlalio.android.health.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.devices.BTDevice;
import com.zenlalio.android.health.devices.HubCommand;
import com.zenlalio.android.health.record.BaseRecord;
import com.zenlalio.android.health.record.RecordManager;
import com.zenlalio.android.health.usage.UsageManager;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.widget.CardiographView;
import com.zenlalio.android.health.widget.CountDownView;
import com.zenlalio.android.health.widget.SpO2View;

import java.util.ArrayList;
import java.util.Collections;

public class CardiographActivity extends BaseActivity {

    private String TAG = "CardiographActivity";
    private Context mContext;
    private View mContentView;

    private static final int MSG_START_COUNTDOWN = 1002;
    private static final int MSG_SEND_CLOSE_DEVICE_CMD = 3000;

    private CardiographView mCardiographView;
    private TextView mHrTextView;
    private SpO2View mSpO2View;
    private TextView mSpo2TextView;
    private CountDownView mCountdown;
    /**
     * Set to true only by stopDevices and reset only in onCreateContentView, so once any stop path
     * runs, this activity ignores every later sample message.
     */
    private boolean mStopCountDown = false;
    /**
     * Holds the per-sample lower of HR and PR rather than raw HR. The three lists grow in step,
     * one entry each per accepted sample, and every stop path clears them.
     */
    private ArrayList<Integer> mHrArrayList = new ArrayList<Integer>();
    private ArrayList<Integer> mPrArrayList = new ArrayList<Integer>();
    private ArrayList<Integer> mSpo2ArrayList = new ArrayList<Integer>();
    private ResultGenerate mResultGenerate = new ResultGenerate();

    private HubCommand protcol = new HubCommand();
    private BTDevice mBTDevice;
    private RecordManager mRecordManager = RecordManager.getInstance(this);
    private String mCurrentUserId = null;

    private PowerManager mPowerManager = null;
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Warm-up counter for sample messages: it counts the first four, which are shown or used to
     * start the countdown but never stored, and stopDevices resets it to zero.
     */
    private int mDataCounter = 0;
    /**
     * Built during activity construction, so it is bound to that thread's looper. BTDevice gets it
     * in startProtocalConnection and posts connection and sample messages to it; stopDevices posts
     * the delayed disconnect here too.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 18: {
                    // protocol connected: ask the device to start sending data
                    LogUtils.d("Cardiograph", "Cardiograph, protocal connected");
                    byte[] openCmd = protcol
                            .encodeCmd(3);
                    mBTDevice.writeData(openCmd, 0, openCmd.length);
                }
                break;
            case 19: {
                    LogUtils.d("Cardiograph", "Cardiograph, protocal disconnected");
                    // stopDevices also queues the delayed disconnect message. Clearing the lists
                    // afterwards means a lost connection leaves no partial samples behind, and no
                    // record is made.
                    stopDevices();
                    mHrArrayList.clear();
                    mSpo2ArrayList.clear();
                    mPrArrayList.clear();
                    Toast.makeText(mContext, R.string.text_bt_device_disconnected,
                            Toast.LENGTH_LONG).show();
                    // Skips finish when the activity is already finishing, for example after
                    // backToConnect or dealCountdownFinished has already run.
                    if (mContext != null
                            && !((CardiographActivity) mContext).isFinishing()) {
                        finish();
                    }
                }
                break;
            case 2: {
                    // hr / pr / spo2 data received
                    if (mStopCountDown == true) {
                        break;
                    }

                    LogUtils.d("Cardiograph", "Cardiograph, receive hr pr data");
                    Bundle bundle = msg.getData();
                    final int hr = bundle.getInt("HR");
                    final int spo2 = bundle.getInt("SPO2");
                    final int pr = bundle.getInt("PR");
                    final int minHrVsPr;
                    // Picks the reading to show and store: the nonzero one when only one is zero,
                    // otherwise the smaller. For example, hr 72 and pr 70 give 70, hr 0 and pr 68
                    // give 68, and both zero give 0.
                    if (hr == 0x00 && pr != 0x00) {
                        minHrVsPr = pr;
                    } else if (hr != 0x00 && pr == 0x00) {
                        minHrVsPr = hr;
                    } else if (pr < hr) {
                        minHrVsPr = pr;
                    } else {
                        minHrVsPr = hr;
                    }
                    LogUtils.d("hrdebug", "receive hr pr data, \ufffd\ufffd\ufffd\ufffd = " + hr + " ,\ufffd\ufffd\ufffd\ufffd = "
                            + pr + " ,\u046a\ufffd\ufffd = " + spo2 + " ,minHrVsPr = " + minHrVsPr);
                    LogUtils.d("hrdebug", "\ufffd\ufffd\ufffd\u02bd\ufffd\ufffd = " + minHrVsPr);
                    // Trace: the first sample shows the start toast (0 to 1), the next two only
                    // count (to 3), and the fourth schedules MSG_START_COUNTDOWN 50 ms later (to
                    // 4). Only the fifth and later samples reach the else branch and are stored.
                    if (mDataCounter == 0) {
                        mDataCounter++;
                        Toast.makeText(mContext, R.string.text_countdown_start,
                                Toast.LENGTH_SHORT).show();
                    } else if (mDataCounter == 3) {
                        mDataCounter++;
                        sendEmptyMessageDelayed(MSG_START_COUNTDOWN, 50);
                    } else if (mDataCounter < 3) {
                        mDataCounter++;
                    } else {
                        mHrArrayList.add(minHrVsPr);
                        mSpo2ArrayList.add(spo2);
                        mPrArrayList.add(pr);

                        // 0 and 0xff are shown as "--" but still stored. getValidValue later
                        // discards them because they fall outside 30..200.
                        if (minHrVsPr == 0xff || minHrVsPr == 0) {
                            mHrTextView.setText("--");
                        } else {
                            mHrTextView.setText(String.valueOf(minHrVsPr));
                        }

                        // A value over 100 is shown as "--" but still stored. It is dropped later
                        // by the 85..100 SpO2 range.
                        if (spo2 > 100) {
                            mSpo2TextView.setText("--");
                        } else {
                            mSpo2TextView.setText(String.valueOf(spo2));
                        }
                    }
                }
                break;

            case MSG_START_COUNTDOWN:
                startCountdown();
                break;
            case MSG_SEND_CLOSE_DEVICE_CMD:
                if (mBTDevice != null) {
                    mBTDevice.disConnectDevice();
                }
                break;
            default:
                break;
            }
        };
    };

    /**
     * Reduces the collected samples to one value per measure and a numeric score.
     * dealCountdownFinished is its only caller.
     */
    private class ResultGenerate {
        final static int MAX_HR = 200;
        final static int MIN_HR = 30;
        final static int MAX_PR = 200;
        final static int MIN_PR = 30;
        final static int MAX_SPO = 100;
        final static int MIN_SPO = 85;

        class NoValidDataException extends Exception {
            public NoValidDataException(String msg) {
                super(msg);
            }
        }

        /**
         * Keeps values inside the inclusive range, sorts them and returns the element at size/2.
         * It throws NoValidDataException when nothing is in range, and the caller then falls back
         * to 0.
         */
        private Integer getValidValue(Integer[] oriData, Integer minLimit,
                Integer maxLimit) throws NoValidDataException {
            ArrayList<Integer> tempData = new ArrayList<Integer>();

            for (Integer data : oriData) {
                if (data >= minLimit && data <= maxLimit) {
                    tempData.add(data);
                }
            }
            if (tempData.size() == 0) {
                throw new NoValidDataException(
                        "No valid data between min and max limit");
            }
            Collections.sort(tempData);
            // For an odd count this is the median; for an even count it is the upper middle. For
            // example, [40, 250, 70, 65] in 30..200 keeps [40, 65, 70] and returns 65, while [60,
            // 70] returns 70.
            final int middleIndex = tempData.size() / 2;
            return tempData.get(middleIndex);
        }

        /**
         * Full 40 points at 95 or above. Below that, each of the first 5 points of shortfall costs
         * 1 and each further point costs 2, with a floor of 20. For example, 88 gives 40-5-4 = 31,
         * 85 gives 25, and 82 would give 19, raised to 20.
         */
        private double getSpoScore(Integer spo) {
            if (spo >= 95)
                return 40;
            else {
                double deltSpo = 95 - spo;
                double factorHigh = 2.0;
                double factorLow = 1.0;
                double overDelt = 0.0;
                if (deltSpo > 5) {
                    overDelt = deltSpo - 5;
                    deltSpo = 5;
                }

                double spoScore = 40 - deltSpo * factorLow - overDelt * factorHigh;
                if (spoScore < 20) {
                    spoScore = 20;
                }
                return spoScore;
            }
        }

        /**
         * Full 30 points inside 55..75. Outside the band, the distance beyond it costs 0.2 per
         * unit for the first 10, 0.4 for the next 10 and 0.6 after that, with a floor of 10. For
         * example, 50 gives 29 and 100 (25 beyond) gives 30-2-4-3 = 21.
         */
        private double getHrPrScore(Integer rate) {
            if (rate >= 55 && rate <= 75) {
                return 30;
            } else {
                double deltVal = Math.abs(rate - 65) - 10;
                double factorLow = 0.2;
                double factorMid = 0.4;
                double factorHigh = 0.6;
                double midDelt = 0.0;
                double highDelt = 0.0;
                if (deltVal > 20) {
                    midDelt = 10;
                    highDelt = deltVal - 20;
                    deltVal = 10;
                } else if (deltVal > 10) {
                    midDelt = deltVal - 10;
                    deltVal = 10;
                }
                double hrScore = 30 - deltVal * factorLow - midDelt * factorMid - highDelt * factorHigh;
                if (hrScore < 10) {
                    hrScore = 10;
                }
                return hrScore;
            }
        }

        private double getArrhythmiaScore(Integer[] hr) {
            return 0;
        }

        /**
         * Adds the HR and PR scores (30 each at most) and the SpO2 score (40 at most) and
         * subtracts the arrhythmia term. For example, hr 70, pr 70 and spo 97 give 100 minus that
         * term.
         */
        private double getFinalScore(Integer hr, Integer pr, Integer spo,
                Integer[] hrWave) {
            double hrScore = getHrPrScore(hr);
            double prScore = getHrPrScore(pr);
            double spoScore = getSpoScore(spo);
            double arrhythmiaScore = getArrhythmiaScore(hrWave);
            return hrScore + prScore + spoScore - arrhythmiaScore;
        }
    }

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = this;

        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(26, "My Lock");// FULL_WAKE_LOCK
        // This lock is released in onDestroy, so the screen-wake hold lasts for the whole life of
        // the activity.
        if(mWakeLock != null){
            mWakeLock.acquire();
        }

        Intent intent = getIntent();
        if (intent != null) {
            // The user id stays null when the extra is absent and is passed as-is to addRecord.
            mCurrentUserId = intent.getStringExtra("user_id");
        }

        mContentView = inflater.inflate(R.layout.layout_ecg_spo2_test, container);
        initViews();

        // Reset before the connection starts, so the first sample on this screen begins the
        // warm-up again.
        mDataCounter = 0;
        mStopCountDown = false;
        mBTDevice = BTDevice.getInstance();
        mBTDevice.startProtocalConnection(0, mHandler);

    }

    @Override
    public void onBindActionBar() {
        super.onBindActionBar();
        setTitle(getString(R.string.function_ecg_spo2));
        // The action bar up arrow takes the same discard-and-finish path as the back key.
        setUpCallback(new ActionBar.OnUpCallback() {

            @Override
            public void onClick() {
                backToConnect();
            }
        });
    }

    private void initViews() {
        mCardiographView = (CardiographView) mContentView.findViewById(R.id.ecgwave);
        mHrTextView = (TextView) mContentView.findViewById(R.id.tv_hr_value);
        mSpO2View = (SpO2View) mContentView.findViewById(R.id.spo2wave);
        mSpo2TextView = (TextView) mContentView.findViewById(R.id.tv_spo2_value);

        mCountdown = (CountDownView) mContentView.findViewById(R.id.layout_countdown);
        mCountdown.setCountDownSecs(60);
        mCountdown.setCountDownCallback(new CountDownView.CountDownCallBack() {

            @Override
            public void onCountDownStart() {
                LogUtils.d(TAG, "onCountDownStart");
            }

            @Override
            public void onCountDownFinished() {
                LogUtils.d(TAG, "onCountDownFinished");
                // The only path that scores the samples and may save a record; backing out or
                // disconnecting saves nothing.
                dealCountdownFinished();
            }

            @Override
            public void onCountDownPaused() {
                LogUtils.d(TAG, "onCountDownPaused");
            }

            @Override
            public void onCountDownCanceled() {
                LogUtils.d(TAG, "onCountDownCanceled");
            }
        });

    }

    /**
     * Leaves without scoring: it stops the device, drops collected samples and closes the screen.
     */
    private void backToConnect() {
        stopDevices();
        mHrArrayList.clear();
        mSpo2ArrayList.clear();
        mPrArrayList.clear();
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Acts only on a tracked, uncanceled back release, so a back press that began elsewhere or
        // was canceled goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
                && !event.isCanceled()) {
            backToConnect();
            handled = true;
        }
        if (!handled) {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any shown values each time the screen returns to the foreground, until a new
        // stored sample updates them.
        mHrTextView.setText("--");
        mSpo2TextView.setText("--");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UsageManager.getInstance(this).setActivityStart(CardiographActivity.class.getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageManager.getInstance(this).setActivityStop(CardiographActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        if (mCountdown != null) {
            mCountdown.cancel();
        }
    }

    private void startCountdown() {
        LogUtils.d(TAG, "startCountdown");
        mCountdown.start();
        // Any exception from the waveform views is only printed, so the countdown still runs and
        // data acceptance below is still switched on.
        try {
            mCardiographView.setViewRefreshDuration(50);
            mCardiographView.start();
            mSpO2View.setViewRefreshDuration(50);

            mSpO2View.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Data acceptance on BTDevice is turned on only here, after the countdown and views have
        // started; stopDevices turns it off.
        mBTDevice.setDataAccept(true);
    }

    private void dealCountdownFinished() {
        // Sets mStopCountDown first, so sample messages handled after this point no longer append
        // to the lists being read below.
        stopDevices();
        // Copies the lists before clearing them. hrArray is also passed to getFinalScore as the
        // wave for the arrhythmia term.
        Integer[] hrArray = mHrArrayList.toArray(new Integer[mHrArrayList.size()]);
        Integer[] prArray = mPrArrayList.toArray(new Integer[mPrArrayList.size()]);
        Integer[] spo2Array = mSpo2ArrayList.toArray(new Integer[mSpo2ArrayList
                .size()]);
        mHrArrayList.clear();
        mSpo2ArrayList.clear();
        mPrArrayList.clear();
        
        // Stays 0 for any measure with no in-range samples, and the check below then rejects the
        // result.
        int finalHr = 0;
        int finalPr = 0;
        int finalSpo = 0;
        
        try {
            finalHr = mResultGenerate.getValidValue(hrArray,
                    ResultGenerate.MIN_HR, ResultGenerate.MAX_HR);
        } catch (ResultGenerate.NoValidDataException e) {
            LogUtils.e(TAG, e);
        }
        try {
            finalPr = mResultGenerate.getValidValue(prArray,
                    ResultGenerate.MIN_PR, ResultGenerate.MAX_PR);
        } catch (ResultGenerate.NoValidDataException e) {
            LogUtils.e(TAG, e);
        }
        try {
            finalSpo = mResultGenerate.getValidValue(spo2Array,
                    ResultGenerate.MIN_SPO, ResultGenerate.MAX_SPO);
        } catch (ResultGenerate.NoValidDataException e) {
            LogUtils.e(TAG, e);
        }
        
        LogUtils.d("hrdebug","The Result, hrValue = " + finalHr + ", prValue = " + finalPr 
                + ", spoValue = " + finalSpo);
        double score = mResultGenerate.getFinalScore(finalHr, finalPr, finalSpo, hrArray);

        BaseRecord mRecord = null;
        // Rejects the result when the score is 40 or less or any value sits at or below its
        // minimum, so 0 from an empty measure and values exactly at 30, 30 or 85 both fail. For
        // example, hr 70, pr 70 and spo 85 pass, because 30+30+25 = 85 minus the arrhythmia term.
        if (score <= 40 || finalHr <= ResultGenerate.MIN_HR
                || finalPr <= ResultGenerate.MIN_PR || finalSpo <= ResultGenerate.MIN_SPO) {
            LogUtils.d(TAG, "invalid data");
        } else {
            ContentValues recordInfo = new ContentValues();
            recordInfo.put("hr_value", finalHr);
            recordInfo.put("pr_value", finalPr);
            recordInfo.put("spo_value", finalSpo);

            mRecord = mRecordManager
                    .addRecord(0, mCurrentUserId, recordInfo);
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setClass(this, EsResultActivity.class);
        // The result screen gets a null record id when the result was rejected, and the saved
        // record's id otherwise.
        intent.putExtra("EsRecordId",
                (mRecord == null) ? null : mRecord.getRecordId());
        startActivity(intent);

        finish();
    }

    private void stopDevices() {
        LogUtils.d(TAG, "stopDevices()");
        // Clearing the counter and setting the stop flag first makes any sample already queued in
        // mHandler be ignored.
        mDataCounter = 0;
        mStopCountDown = true;
        mBTDevice.setDataAccept(false);
        // Tells the device to stop before the link is torn down, mirroring the command sent when
        // the protocol connects.
        byte[] cdata = protcol.encodeCmd(4);
        mBTDevice.writeData(cdata, 0, cdata.length);

        mBTDevice.prepareDisconnectDevice();

        // The actual disconnect runs one second later through the MSG_SEND_CLOSE_DEVICE_CMD case,
        // after the stop command has been written.
        mHandler.sendEmptyMessageDelayed(MSG_SEND_CLOSE_DEVICE_CMD, 1000);
    }

}
