/*
 * Runs a repeated alcohol-sensor accuracy test against a Bluetooth device and lists one result row
 * per run. A button press or a scheduled tick sends commands to the device. When the device
 * answers with an ack of type 2, the activity enters mode 2 and starts a one-second countdown on
 * mCountHandler. During the countdown, chosen seconds arm flags so that the next type-10 ack is
 * stored as an R0 reading or, after the user confirms a dialog, as an Rs reading. At the end, the
 * readings are reduced to min and max Rs/R0 ratios, a row is appended to the list, and the next
 * run is scheduled after the interval picked in the spinner. mHandler, mOneTestHandler and
 * mCountHandler all read and write the same fields: the mode, the counters, the receive flags and
 * the reading lists.
 */
package com.zenlalio.android.health.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.devices.BTDevice;
import com.zenlalio.android.health.devices.Cmd;
import com.zenlalio.android.health.devices.HubCommand;
import com.zenlalio.android.health.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AlcoholTestActivity extends Activity {
    /**
     * Message codes: 100 drives mOneTestHandler; the 100x codes drive the start, R0 ticks, Rs
     * ticks and final calculation on mCountHandler.
     */
    private static final int MSG_ALCOHOL_TEST = 100;
    private static final int MSG_START_DOWN = 1001;
    private static final int MSG_R0_ONE_DOWN = 1002;
    private static final int MSG_RS_ONE_DOWN = 1003;
    // 计算最终结果
    private static final int MSG_ON_WAITING = 1004;
    private Context mContext;
    private String TAG = "AlcoholTestActivity";
    private TextView mCountHintView;
    private TextView mCurrentTestView;
    private View mProgressLayout;
    private Button mTestButton;
    private Spinner mSpinner;
    private ListView mListView;

    // 测试过程中的所有R0数据
    private ArrayList<Integer> mR0ArrayList = new ArrayList<Integer>();;
    // 测试过程中的所有Rs数据
    private ArrayList<Integer> mRsArrayList = new ArrayList<Integer>();;
    // 在ListView中显示的所有结果
    private ArrayList<ArrayList<Float>> mResultList = new ArrayList<ArrayList<Float>>();
    /**
     * Reduces the collected reading arrays to the min and max values used for the ratios.
     */
    private ResultGenerate mResultGenerate = new ResultGenerate();
    private BTDevice mBTDevice;
    /**
     * Turns numeric command codes into the byte arrays written to the device.
     */
    private HubCommand protcol = new HubCommand();
    /**
     * Receives the device callbacks; it is created in onCreate and passed to the Bluetooth
     * connection.
     */
    private Handler mHandler = null;
    private CountDownHandler mCountHandler = new CountDownHandler();
    /**
     * Created on first use when the R0 phase reaches second 93, then reused for later runs.
     */
    private Dialog mDialog;

    // 根据时间间隔计算的默认的重置时间
    private int mDefaultResetTime = 20000;
    /**
     * Counts deliveries of MSG_ALCOHOL_TEST; once it passes 10, testing stops.
     */
    private int mOneTestCount = 0;
    /**
     * Set to 0 before each run's commands and to 2 on a type-2 ack; it decides whether an ack
     * starts the countdown or carries a reading.
     */
    private int mMode = 0;

    /**
     * Filled from type-11 acks: R0 is the raw 16-bit value and R1 to R3 are divided by 100, e.g.
     * bytes 0x01,0x2C give 300 and then 3.0.
     */
    private float mAlcoR0 = 0;
    private float mAlcoR1 = 0;
    private float mAlcoR2 = 0;
    private float mAlcoR3 = 0;

    private PowerManager mPowerManager = null;
    /**
     * Acquired in onResume and released in onPause, so it is held only while the activity is in
     * the foreground.
     */
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Seconds elapsed in the current R0 or Rs phase; each phase resets it to 0.
     */
    private int mCountDownTime = 0;

    /**
     * One-shot flags set by the countdown and cleared by the next type-10 ack, which consumes
     * exactly one reading per armed second.
     */
    private boolean mReceiveR0 = false;
    private boolean mReceiveRs = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only created here; nothing is acquired until onResume.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
        setContentView(R.layout.alcohol_accuracy_test);
        initViews();

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Code 22 cancels all pending ticks, disconnects the device and closes the
                    // activity.
                    case 22:
                        stopCountDown();
                        Toast.makeText(mContext, "", Toast.LENGTH_LONG).show();
                        finish();
                        break;
                    // Code 23 carries a Cmd ack whose type and data bytes are read below.
                    case 23:
                        Cmd ack = (Cmd) msg.obj;
                        if (ack == null) {
                            break;
                        }

                        // Outside mode 2, only a type-2 ack moves the test forward; any other type
                        // resends the same command pair 1 then 0 that mOneTestHandler sends, so
                        // the exchange repeats until type 2 arrives.
                        if (mMode != 2) {
                            if (ack.type == 2) {
                                mTestButton.setVisibility(View.GONE);
                                mProgressLayout.setVisibility(View.VISIBLE);
                                mMode = 2;
                                mBTDevice.setConnectionMode(mMode);
                                // Command 10 is sent once when entering mode 2, and then the R0
                                // countdown begins.
                                byte[] cdata = protcol.encodeCmd(10);
                                mBTDevice.writeData(cdata, 0, cdata.length);
                                startOneDown();
                                LogUtils.d(TAG, "alco, startOneDown");
                            } else {
                                byte[] cdata1 = protcol.encodeCmd(1);
                                mBTDevice.writeData(cdata1, 0, cdata1.length);
                                byte[] cdata2 = protcol.encodeCmd(0);
                                mBTDevice.writeData(cdata2, 0, cdata2.length);
                            }
                        } else {
                            if (ack.type == 10) {
                                if (mReceiveR0) {
                                    // Big-endian 16-bit value; & 0xff stops sign extension, so
                                    // 0x01,0x2C gives 256 + 44 = 300 rather than a negative
                                    // number.
                                    int r0 = (ack.data[0] & 0xff) << 8 | (ack.data[1] & 0xff);
                                    mReceiveR0 = false;
                                    mR0ArrayList.add(r0);
                                    LogUtils.d(TAG, "alco, r0=" + r0);
                                } else if (mReceiveRs) {
                                    int rs = (ack.data[0] & 0xff) << 8 | (ack.data[1] & 0xff);
                                    mReceiveRs = false;
                                    mRsArrayList.add(rs);
                                    LogUtils.d(TAG, "alco, rs=" + rs);
                                }
                            } else if (ack.type == 11) {
                                // Needs at least 8 data bytes; each pair is one big-endian value.
                                mAlcoR0 = (ack.data[0] & 0xff) << 8 | (ack.data[1] & 0xff);
                                mAlcoR1 = ((ack.data[2] & 0xff) << 8 | (ack.data[3] & 0xff)) / 100f;
                                mAlcoR2 = ((ack.data[4] & 0xff) << 8 | (ack.data[5] & 0xff)) / 100f;
                                mAlcoR3 = ((ack.data[6] & 0xff) << 8 | (ack.data[7] & 0xff)) / 100f;
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        // Device messages arrive on mHandler, so all ack handling runs on the main thread.
        mBTDevice = BTDevice.getInstance();
        mBTDevice.startProtocalConnection(3, mHandler);
    }

    /**
     * Reads mResultList directly, so notifyDataSetChanged must follow each append.
     */
    private class MyListAdapter extends BaseAdapter {
        private Context mContext;

        public MyListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mResultList.size();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row; rows are taken from mResultList in
            // getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            if (convertView == null) {
                // Recycled rows are reused as they are; only new ones are inflated.
                tv = (TextView) LayoutInflater.from(mContext).inflate(
                        R.layout.simple_expandable_list_item_1, parent, false);
            } else {
                tv = (TextView) convertView;
            }
            if (position >= 0) {
                ArrayList<Float> result = mResultList.get(position);
                String text = new String();
                // Each row needs 13 values: index 0 min ratio, 1 max ratio, 2 to 8 the R0
                // readings, 9 to 12 the Rs readings.
                text = "" + String.valueOf(result.get(0)) + ", max=" + String.valueOf(result.get(1)) + "";
                // R0
                for (int i = 0; i < 7; i++) {
                    text += (String.valueOf(result.get(i + 2)) + ",");
                }
                text += "";
                // Rs
                for (int i = 0; i < 4; i++) {
                    text += (String.valueOf(result.get(i + 9)) + ",");
                }
                tv.setText(text);
            }
            return tv;
        }
    }

    /**
     * Each method first keeps only values inside [minLimit, maxLimit] and throws
     * NoValidDataException when none remain, so an empty reading list aborts the calculation.
     */
    private class ResultGenerate {
        class NoValidDataException extends Exception {
            public NoValidDataException(String msg) {
                super(msg);
            }
        }

        Comparator<Integer> mComparator = new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                // Equality is tested with intValue because == on two Integer objects compares
                // references.
                return (lhs < rhs ? -1 : (lhs.intValue() == rhs.intValue() ? 0 : 1));
            }
        };

        /**
         * Returns the smallest positive value after an ascending sort; if none is positive, index
         * stays 0 and the smallest value is returned. Example: {0, 5, 3} sorts to {0, 3, 5},
         * giving 3.
         */
        private Integer getMinValue(Integer[] oriData, Integer minLimit, Integer maxLimit)
                throws NoValidDataException {
            ArrayList<Integer> tempData = new ArrayList<Integer>();
            for (Integer data : oriData) {
                if (data >= minLimit && data <= maxLimit) {
                    tempData.add(data);
                }
            }
            if (tempData.size() == 0) {
                throw new NoValidDataException("No valid data between min and max limit");
            }

            Collections.sort(tempData, mComparator);
            int index = 0;
            for (int i = index; i < tempData.size(); i++) {
                if (tempData.get(i) > 0) {
                    index = i;
                    break;
                }
            }
            return tempData.get(index);
        }

        /**
         * Averages the smallest positive value with the first positive value at or after the
         * middle index, using integer division. Example: {2, 4, 6, 8} has midIndex 2, so (6 + 2) /
         * 2 = 4.
         */
        private Integer getMidValue(Integer[] oriData, Integer minLimit, Integer maxLimit)
                throws NoValidDataException {
            ArrayList<Integer> tempData = new ArrayList<Integer>();
            for (Integer data : oriData) {
                if (data >= minLimit && data <= maxLimit) {
                    tempData.add(data);
                }
            }
            if (tempData.size() == 0) {
                throw new NoValidDataException("No valid data between min and max limit");
            }

            Collections.sort(tempData, mComparator);
            int index = 0;
            for (int i = index; i < tempData.size(); i++) {
                if (tempData.get(i) > 0) {
                    index = i;
                    break;
                }
            }
            int midIndex = tempData.size() / 2;
            for (int i = midIndex; i < tempData.size(); i++) {
                if (tempData.get(i) > 0) {
                    midIndex = i;
                    break;
                }
            }

            int min = tempData.get(index);
            int midValue = (tempData.get(midIndex) + min) / 2;

            return midValue;
        }

        /**
         * Returns the last element after an ascending sort, which is the largest value in range.
         */
        private Integer getMaxValue(Integer[] oriData, Integer minLimit, Integer maxLimit)
                throws NoValidDataException {
            ArrayList<Integer> tempData = new ArrayList<Integer>();
            for (Integer data : oriData) {
                if (data >= minLimit && data <= maxLimit) {
                    tempData.add(data);
                }
            }
            if (tempData.size() == 0) {
                throw new NoValidDataException("No valid data between min and max limit");
            }

            Collections.sort(tempData, mComparator);
            int index = tempData.size() - 1;
            return tempData.get(index);
        }
    }

    /**
     * Set only by the dialog's confirm button and reset at the start of each R0 phase; without it,
     * the Rs ticks do not arm mReceiveRs.
     */
    private boolean mTestRsStart = false;
    private Handler mOneTestHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_ALCOHOL_TEST) {
                mOneTestCount++;
                // Runs 1 to 10 resend the command pair; the 11th delivery shows the final text and
                // stops all handlers and the connection.
                if (mOneTestCount <= 10) {
                    mCountHintView.setText("" + mOneTestCount + "");
                    if (mBTDevice != null) {
                        // Resetting the mode to 0 lets the next type-2 ack start a fresh
                        // countdown.
                        mMode = 0;
                        mBTDevice.setConnectionMode(mMode);
                        byte[] cdata = protcol.encodeCmd(1);
                        mBTDevice.writeData(cdata, 0, cdata.length);

                        byte[] cdata1 = protcol.encodeCmd(0);
                        mBTDevice.writeData(cdata1, 0, cdata1.length);
                    }
                } else {
                    mCountHintView.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
                    stopCountDown();
                }
            }
        };
    };

    // 计算测试时间，完成后继续开始测试
    private void startOneTest() {
        // Each run starts with disarmed flags and empty reading lists, so a row only holds
        // readings from its own run.
        mReceiveR0 = false;
        mReceiveRs = false;
        mR0ArrayList.clear();
        mRsArrayList.clear();
        LogUtils.d(TAG, "alco, startOneTest");
        byte[] cdata = protcol.encodeCmd(2);
        mBTDevice.writeData(cdata, 0, cdata.length);

        // The first run fires after 1 ms; later runs wait for the chosen interval, and the wait is
        // shown in a toast, e.g. 120000 ms gives 120.
        if (mOneTestCount == 0) {
            mOneTestHandler.sendEmptyMessageDelayed(MSG_ALCOHOL_TEST, 1);
        } else {
            mOneTestHandler.sendEmptyMessageDelayed(MSG_ALCOHOL_TEST, mDefaultResetTime);
            int second = mDefaultResetTime / 1000;
            String delayedTime = "" + second
                    + "";
            Toast.makeText(mContext, delayedTime, Toast.LENGTH_LONG).show();
        }
    }

    private void initViews() {
        mCountHintView = (TextView) findViewById(R.id.tv_counter);
        mCurrentTestView = (TextView) findViewById(R.id.tv_current_test);

        mProgressLayout = findViewById(R.id.test_layout_progress);

        mTestButton = (Button) findViewById(R.id.start_test);
        mTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first run is started by hand; later runs are chained from the final
                // calculation.
                startOneTest();
            }
        });

        mSpinner = (Spinner) findViewById(R.id.spinner1);
        mListView = (ListView) findViewById(R.id.listview);
        mListView.setAdapter(new MyListAdapter(this));

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.time_internal, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d(TAG, "onItemSelected, position=" + position);
                // Maps the spinner position to the wait between runs; position 2 gives 120000 ms,
                // and unknown positions fall back to 20000 ms.
                switch (position) {
                    case 0:// 20s
                        mDefaultResetTime = 20000;
                        break;
                    case 1:// 60s
                        mDefaultResetTime = 60000;
                        break;
                    case 2:// 2mins
                        mDefaultResetTime = 120000;
                        break;
                    case 3:// 5mins
                        mDefaultResetTime = 300000;
                        break;
                    default:
                        mDefaultResetTime = 20000;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    protected void onResume() {
        // Acquired before super.onResume and paired with the release in onPause.
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops all queued ticks and disconnects the device when the activity goes away.
        stopCountDown();
    }

    /**
     * Runs the timed test in phases: start, R0 ticks, then Rs ticks after the dialog is confirmed,
     * then the final calculation.
     */
    class CountDownHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_START_DOWN) {
                // A new run starts without Rs permission until the dialog is confirmed again.
                mTestRsStart = false;
                mCountDownTime = 0;
                countDownR0Once();
            } else if (msg.what == MSG_R0_ONE_DOWN) {
                // Ticks each second while the count is 93 or less; at 93 the count becomes 94 and
                // one more tick is scheduled, which then does nothing, so ticking stops there.
                // Seconds 8, 15, 20, 30, 40, 60 and 90 arm R0, giving at most 7 readings to match
                // the 7 R0 columns.
                if (mCountDownTime <= 93) {
                    mCountDownTime++;
                    countDownR0Once();
                    switch (mCountDownTime) {
                        case 8:
                        case 15:// 读取一次R0
                        case 20:
                        case 30:
                        case 40:
                        case 60:
                        case 90:
                            mCurrentTestView.setText("");
                            mReceiveR0 = true;
                            break;
                        // Shows the confirm dialog; confirming removes queued R0 ticks and starts
                        // the Rs phase from 0.
                        case 93:
                            if (mDialog == null) {
                                mDialog = createDialog();
                            }
                            mDialog.show();
                            mCurrentTestView.setText("");
                            Toast.makeText(mContext,
                                    "", Toast.LENGTH_LONG).show();
                            break;
                    }
                }
            } else if (msg.what == MSG_RS_ONE_DOWN) {
                // Seconds 4, 8, 15 and 18 arm an Rs reading, giving at most 4 to match the 4 Rs
                // columns; at second 20 it returns before rescheduling, which ends the ticking.
                mCountDownTime++;
                switch (mCountDownTime) {
                    case 4:
                    case 8:
                    case 15:
                    case 18:// 读取一次Rs
                        mCurrentTestView.setText("");
                        if (mTestRsStart) {
                            mReceiveRs = true;
                        }
                        break;
                    case 20:// 读取结束，计算最终结果
                        mCountHandler.removeMessages(MSG_RS_ONE_DOWN);
                        mCurrentTestView.setText("");
                        countDownWaiting();
                        return;
                }
                countDownRSOnce();
            } else if (msg.what == MSG_ON_WAITING) {
                // 计算最终结果
                Integer[] r0 = mR0ArrayList.toArray(new Integer[mR0ArrayList.size()]);
                // Example: R0 {200, 250} and Rs {100, 150} give max = 150 / 200 = 0.75 and min =
                // 100 / 250 = 0.4.
                Integer[] rs = mRsArrayList.toArray(new Integer[mRsArrayList.size()]);
                try {
                    float rs1 = mResultGenerate.getMinValue(r0, 0, Integer.MAX_VALUE);
                    float rs2 = mResultGenerate.getMaxValue(rs, 0, Integer.MAX_VALUE);
                    float max = 0;// 最大实测Rs/R0= Rs(max)/min(R0)

                    // The max ratio stays 0 when the smallest R0 is not positive.
                    if (rs1 > 0)
                        max = rs2 / rs1;
                    LogUtils.d(TAG, "alco, rs=" + rs2 + "" + rs1 + ", max=" + max);

                    // 最小实测Rs/R0 = min(Rs)/max(R0)
                    rs1 = mResultGenerate.getMaxValue(r0, 0, Integer.MAX_VALUE);
                    rs2 = mResultGenerate.getMinValue(rs, 0, Integer.MAX_VALUE);
                    float min = rs2 / rs1;
                    if (rs1 > 0)
                        min = rs2 / rs1;
                    LogUtils.d(TAG, "alco, rs=" + rs2 + "" + rs1 + ", min=" + min);
                    // The order here must match the indexes read in MyListAdapter.getView.
                    ArrayList result = new ArrayList();
                    result.add(min);
                    result.add(max);

                    // 配置R0的显示数据，最多7个数据
                    int r0Count = mR0ArrayList.size();
                    // Pads with 0 so every row has exactly 7 R0 slots; readings beyond 7 are not
                    // shown.
                    for (int i = 0; i < 7; i++) {
                        if (i < r0Count) {
                            result.add((float) mR0ArrayList.get(i));
                        } else {
                            result.add(0);
                        }
                    }

                    // 配置Rs的显示数据，最多4个数据
                    int rsCount = mRsArrayList.size();
                    // Pads with 0 so every row has exactly 4 Rs slots; readings beyond 4 are not
                    // shown.
                    for (int i = 0; i < 4; i++) {
                        if (i < rsCount) {
                            result.add((float) mRsArrayList.get(i));
                        } else {
                            result.add(0);
                        }
                    }

                    mResultList.add(result);

                    ((BaseAdapter) (mListView.getAdapter())).notifyDataSetChanged();

                    // Chains the next run, so runs repeat until mOneTestCount passes 10.
                    startOneTest();
                } catch (ResultGenerate.NoValidDataException e) {
                    LogUtils.e(TAG, e);
                }
            }
        }
    }

    /**
     * The start message is sent from a posted runnable, so the countdown begins on a later pass of
     * the main looper.
     */
    private void startOneDown() {
        mCountHandler.post(new Runnable() {
            @Override
            public void run() {
                Message.obtain(mCountHandler, MSG_START_DOWN).sendToTarget();
            }
        });
    }

    /**
     * Confirming moves from the R0 phase to the Rs phase by cancelling queued R0 tick messages and
     * scheduling the first Rs tick.
     */
    private Dialog createDialog() {
        return new AlertDialog.Builder(mContext)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle("")
                .setPositiveButton(R.string.text_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mTestRsStart = true;
                        mCountDownTime = 0;
                        mCountHandler.removeMessages(MSG_R0_ONE_DOWN);
                        countDownRSOnce();
                    }
                }).create();
    }

    /**
     * Removes any queued calculation message, then posts a runnable that sends a fresh one.
     */
    private void countDownWaiting() {
        mCountHandler.removeMessages(MSG_ON_WAITING);
        mCountHandler.post(new Runnable() {
            @Override
            public void run() {
                Message.obtain(mCountHandler, MSG_ON_WAITING).sendToTarget();
            }
        });
    }

    /**
     * Removes queued R0 tick messages, then posts a runnable that sends the next tick after 1000
     * ms.
     */
    private void countDownR0Once() {
        mCountHandler.removeMessages(MSG_R0_ONE_DOWN);
        mCountHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message.obtain(mCountHandler, MSG_R0_ONE_DOWN).sendToTarget();
            }
        }, 1000);
    }

    /**
     * Removes queued Rs tick messages, then posts a runnable that sends the next tick after 1000
     * ms.
     */
    private void countDownRSOnce() {
        mCountHandler.removeMessages(MSG_RS_ONE_DOWN);
        mCountHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message.obtain(mCountHandler, MSG_RS_ONE_DOWN).sendToTarget();
            }
        }, 1000);
    }

    /**
     * Clears all queued work on both handlers, shows the start button again and stops and
     * disconnects the device.
     */
    private void stopCountDown() {
        mCountHandler.removeCallbacksAndMessages(null);
        mOneTestHandler.removeCallbacksAndMessages(null);
        mTestButton.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
        if (mBTDevice != null) {
            mBTDevice.stopProtocalConnection();
            mBTDevice.disConnectDevice();
        }
    }
}
