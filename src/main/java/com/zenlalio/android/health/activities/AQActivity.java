/*
 * Runs a live air-quality test against a Bluetooth device. It opens a protocol session, switches
 * the device into its sensor mode, and reads a sensor value and a reference value. Once a second
 * it turns their ratio into a needle angle, a three-level grade and result texts. All work passes
 * through one Handler on the main thread: timer tasks, device replies and delayed retries post
 * messages to it, and its cases share the mode, reading and alarm fields. A five-reading grade
 * history decides when a grade change is announced with a sound and a hub command, which is resent
 * every 1.5 seconds until the hub acknowledges it. The stop button also shuts the device down,
 * while the up and back paths only stop the timers and finish.
 */
package com.zenlalio.android.health.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.bottombar.PopupMenu;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.common.ui.widget.CustomProgressDialog;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.devices.BTDevice;
import com.zenlalio.android.health.devices.Cmd;
import com.zenlalio.android.health.devices.HubCommand;
import com.zenlalio.android.health.usage.UsageManager;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.ShareUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AQActivity extends BaseActivity {

    private static final String TAG = "AQActivity";

    private static final int MENU_ITEM_ID_SHARE = 1;

    private static final int MSG_START_COUNTDOWN = 1000;

    /**
     * Handler message codes. The device side posts the bare values 22, 23 and 26 handled in
     * mHandler, so new codes must not collide with those.
     */
    private static final int MSG_SEND_ALCO_OPEN_CMD = 2000;
    private static final int MSG_SEND_ALCO_DATA_CMD = 2002;
    private static final int MSG_AQ_SHOW_POINT = 2011;
    private static final int MSG_AQ_SHOW_TIME = 2012;

    /**
     * Alarm cycle: SEND_HUB writes the alarm once, NO_RESPONSE rewrites it every 1.5 s until it is
     * acknowledged, and REPEAT resends the serious alarm from a one-minute timer.
     */
    private static final int MSG_AQ_ALARM_SEND_HUB = 2013;
    private static final int MSG_AQ_HUB_ALARM_NO_RESPONSE = 2015;
    private static final int MSG_AQ_HUB_ALARM_REPEAT = 2016;
    private static final int MSG_SEND_CLOSE_DEVICE_CMD = 3000;

    /**
     * Shared formatter for the clock line. It is used only in mHandler, so the single instance is
     * never touched by two threads at once.
     */
    private static SimpleDateFormat mAQDateFormat =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Grades from getAQGradeTag, ordered from best (1) to worst (3). getAlarmTag tests their sum
     * over five readings.
     */
    private static final int AQ_GRADE_GOOD = 1;
    private static final int AQ_GRADE_LITTLE_BAD = 2;
    private static final int AQ_GRADE_BAD = 3;

    /**
     * Alarm kinds returned by getAlarmTag and stored in mCurrentAQAlarmType. They reuse the values
     * 1 to 3 but mean grade changes, not grades, so they must not be compared with the grade
     * constants.
     */
    private static final int AQ_GRADE_LITTLE_WORSE = 1;
    private static final int AQ_GRADE_SERIOYS_WORSE = 2;
    private static final int AQ_GRADE_LITTLE_BETTER = 3;

    /**
     * Grade of the last five-reading run that was all one grade, 0 until the first such run.
     * getAlarmTag compares each new uniform run against it, and the one-minute repeat keeps
     * sending the serious alarm only while it is 3.
     */
    private int mAQGradeFiveTimes = 0;
    /**
     * Set false when an alarm is sent and true when the hub acknowledges it (message 26). The
     * no-response loop keeps resending while it is false.
     */
    private boolean mCurrentAQAlarmState = false;
    private int mCurrentAQAlarmType;
    private int mCurrentAQGrade;
    /**
     * Sliding window of the latest valid grades, at most five, oldest first.
     */
    private ArrayList<Integer> tempGrade = new ArrayList<Integer>();
    private HubCommand protcol = new HubCommand();

    // content view
    private View mContentView;
    private MenuBuilder menu;
    private Context mContext;
    private PowerManager mPowerManager = null;
    private PowerManager.WakeLock mWakeLock = null;
    private BTDevice mBTDevice;

    /**
     * Becomes true on the first sensor reading. Until then, each device reply triggers another
     * data request.
     */
    private boolean mAlcoData = false;
    /**
     * Reference value that readings are divided by. 450 is used until the device sends its own
     * value in a type 11 reply.
     */
    private float mAlcoR0 = 450;
    /**
     * Latest sensor reading. While it is 0 the computed ratio is 0, so the needle and grade are
     * not updated.
     */
    private float mAlcoRs = 0;

    /**
     * 0 while the session is being opened and 4 once the device reports the sensor mode. Replies
     * are read as values only in mode 4.
     */
    private int mMode = 0;

    private RotateAnimation mRotateAnimation = null;
    private ImageView mAnimationImageView;
    /**
     * Start and end angles of the needle's last rotation. Each new rotation starts where the
     * previous one ended.
     */
    private float oldDegrees = 0;
    private float degrees = 0;

    // Scroll view captured for sharing
    private ScrollView mAqScrollView = null;

    // Timer
    private Timer mAnimationTimer = null;
    private Timer mAQTimeTimer = null;
    private Timer mAQAlarmTimer = null;

    // UI
    private TextView mAQTimeTextView = null;
    private TextView mResultTextView = null;
    private TextView mProposeTextView = null;
    private TextView mAQStateTextView = null;
    private TextView mAQStageTextView = null;
    private ImageView mAQLightImageView = null;
    private AnimationDrawable mAQLightAnimationDrawable;
    private Button mButton;

    private CustomProgressDialog progressDialog;
    /**
     * Starts as an idle player so isPlaying() can be called before any alarm has sounded. Each
     * alarm replaces it with a player for that alarm's sound.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();

    /**
     * Adds the single share entry. setUpBarView calls this to fill the action bar menu.
     */
    @Override
    public boolean onCreateMenu(Menu menu) {
        menu.add(0, MENU_ITEM_ID_SHARE, 0, R.string.text_test_share)
                .setIcon(R.drawable.bottombar_icon_share);
        return true;
    }

    /**
     * Saves the scroll view as a PNG and opens a chooser for it. The file name carries the current
     * second, so two shares within the same second produce the same name.
     */
    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ITEM_ID_SHARE:
                String filename = "AQ" + new SimpleDateFormat("yyyyMMddHHmmss")
                        .format(new Date()) + ".png";

                // A null path means the image file could not be created, as the log below reports.
                // The user then gets only a toast.
                String fullfilepath = ShareUtils.prepareSharedScroll(mAqScrollView, filename, 6);

                if (fullfilepath != null) {
                    Intent intent = ShareUtils.createShareIntent(fullfilepath);
                    startActivity(Intent.createChooser(intent, getString(R.string.text_test_result_share)));
                } else {
                    LogUtils.e(TAG, "create share image file failed!");
                    Toast.makeText(this, R.string.text_create_image_error, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Inflates the layout and looks up the views, then starts three things in order: the session
     * open request, a clock tick every second starting now, and a needle update every second
     * starting after one second. The wake lock is only created here; onResume acquires it.
     */
    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = AQActivity.this;
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen on while held. It is acquired in onResume and released
        // in onPause, and because wake locks are reference-counted by default those two calls must
        // stay paired.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "My Lock");
        mBTDevice = BTDevice.getInstance();
        mContentView = inflater.inflate(R.layout.aq_test, container);
        mAqScrollView = (ScrollView) (mContentView.findViewById(R.id.aq_scrollview));
        mAnimationImageView = (ImageView) mContentView.findViewById(R.id.aq_test_show_point_img);

        mAQTimeTextView = (TextView) mContentView.findViewById(R.id.aq_test_time_text);
        mResultTextView = (TextView) mContentView.findViewById(R.id.aq_test_result);
        mProposeTextView = (TextView) mContentView.findViewById(R.id.aq_test_propose);
        mAQStateTextView = (TextView) mContentView.findViewById(R.id.aq_test_show_text_state);
        mAQStageTextView = (TextView) mContentView.findViewById(R.id.aq_test_show_text_stage);
        mAQLightImageView = (ImageView) mContentView.findViewById(R.id.aq_test_point_light);

        mButton = (Button) mContentView.findViewById(R.id.aq_test_stop_btn);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                backToConnect();
            }
        });

        // Start AQ Test
        mHandler.sendEmptyMessage(MSG_SEND_ALCO_OPEN_CMD);

        // Start time
        if (mAQTimeTimer != null) {
            mAQTimeTimer.cancel();
        }

        // Timer tasks run on the timer's own thread, so they only post messages. The clock text
        // itself is updated in mHandler on the main thread.
        mAQTimeTimer = new Timer();
        mAQTimeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_AQ_SHOW_TIME));
            }
        }, 0, 1000);

        if (mAnimationTimer != null) {
            mAnimationTimer.cancel();
        }

        // The needle update first fires after one second and then every second, matching the
        // one-second rotation length set in rotateAnimationByRso.
        mAnimationTimer = new Timer();
        mAnimationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendMessage(mHandler.obtainMessage(MSG_AQ_SHOW_POINT));
            }
        }, 1000, 1000);
    }

    /**
     * Maps a ratio in 0..1 to a needle angle with two linear pieces that meet at 0.6. For example,
     * 0.5 gives 270 - 150 = 120 degrees, 0.6 gives 90 from either formula, 0.8 gives 225 - 180 =
     * 45, and 1 gives 0. A negative ratio returns without building a new animation. A ratio above
     * 1 leaves the end angle unchanged, so the animation holds still. This method only builds the
     * animation; startRadarAnimation plays it.
     */
    private void rotateAnimationByRso(float ratio) {
        if (ratio < 0) {
            return;
        }

        oldDegrees = degrees;
        if (ratio <= 0.6) {
            degrees = 270 - (300 * ratio);
        } else if (ratio <= 1) {
            degrees = 225 - (225 * ratio);
        }

        // Rotates around the view's centre from the previous end angle, over the one-second tick
        // interval, at constant speed.
        mRotateAnimation = new RotateAnimation(oldDegrees, degrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateAnimation.setDuration(1000);
        mRotateAnimation.setInterpolator(this, android.R.anim.linear_interpolator);
    }

    /**
     * Replaces any running animation with the last one built. onResume calls this too, which
     * replays the last rotation when the screen returns.
     */
    private void startRadarAnimation() {
        if (mAnimationImageView != null && mRotateAnimation != null) {
            if (mAnimationImageView.getAnimation() != null) {
                mAnimationImageView.clearAnimation();
            }
            mAnimationImageView.startAnimation(mRotateAnimation);
        }
    }

    /**
     * Called from onPause. The next needle tick or onResume starts the animation again.
     */
    private void stopRadarAnimation() {
        if (mAnimationImageView != null) {
            if (mAnimationImageView.getAnimation() != null) {
                mAnimationImageView.clearAnimation();
            }
        }
    }

    /**
     * Sets the title and the menu. The up button stops the timers and finishes, without the device
     * stop command that the stop button sends.
     */
    @Override
    public void onBindActionBar() {
        super.onBindActionBar();
        setTitle(getString(R.string.function_aqi));
        setUpBarView();
        setUpCallback(new ActionBar.OnUpCallback() {

            @Override
            public void onClick() {
                stopAllTimer();
                finish();
            }
        });
    }

    /**
     * Choosing an item from this popup grabs the visible window as a bitmap on the main thread. It
     * then hands the file writing and sharing to ShareAsyncTask.
     */
    private void setUpBarView() {
        menu = new MenuBuilder(this);
        onCreateMenu(menu);
        setMenu(menu, new PopupMenu.PopupMenuListener() {

            @Override
            public boolean onMenuItemSelected(MenuItem parentMenuItem,
                                              MenuItem subMenuItem) {
                Bitmap bitmap = ShareUtils.getWindowVisibleDisplayFrameBitmap(AQActivity.this);

                (new ShareAsyncTask(bitmap)).execute(bitmap);
                return true;
            }
        });
    }

    /**
     * Stop-button path. Timers stop first so no further ticks run, then the device stop and
     * disconnect are sent, then the activity closes.
     */
    private void backToConnect() {
        stopAllTimer();
        stopDevices();
        finish();
    }

    /**
     * Only a completed back press (tracked and not cancelled) is consumed. It stops the timers and
     * finishes without the device stop sequence.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            stopAllTimer();
            finish();
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Stops the needle and releases the wake lock acquired in onResume. The analytics pause call
     * pairs with the one in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopRadarAnimation();
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        MobclickAgent.onPause(this);
    }

    /**
     * Relies on onCreateContentView having created mWakeLock. The acquire here pairs with the
     * release in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mWakeLock.acquire();
        startRadarAnimation();
        MobclickAgent.onResume(this);
    }

    /**
     * Ensures the share directory exists before any share, and records the screen as started for
     * usage tracking, paired with onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ShareUtils.createShareDirIfNeed();
        UsageManager.getInstance(this).setActivityStart(AQActivity.class.getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageManager.getInstance(this).setActivityStop(AQActivity.class.getSimpleName());
    }

    /**
     * Stops the timers and drops any pending alarm sends, retries and repeats, so none of them
     * writes to the device after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAllTimer();
        mHandler.removeMessages(MSG_AQ_ALARM_SEND_HUB);
        mHandler.removeMessages(MSG_AQ_HUB_ALARM_NO_RESPONSE);
        mHandler.removeMessages(MSG_AQ_HUB_ALARM_REPEAT);
    }

    /**
     * Cancels and clears the clock, needle and alarm timers. Nulling them lets the null checks
     * elsewhere treat them as stopped, and calling this twice does nothing extra.
     */
    private void stopAllTimer() {
        if (mAnimationTimer != null) {
            mAnimationTimer.cancel();
            mAnimationTimer = null;
        }
        if (mAQTimeTimer != null) {
            mAQTimeTimer.cancel();
            mAQTimeTimer = null;
        }
        if (mAQAlarmTimer != null) {
            mAQAlarmTimer.cancel();
            mAQAlarmTimer = null;
        }
    }

    /**
     * Shows the texts, opaque ARGB colour and light for a grade: 3 is red, 2 amber, 1 green. Any
     * other value, such as -1 or 0, shows the waiting texts and a gray light.
     */
    private void setResultText(int grade) {
        if (grade == AQ_GRADE_BAD) {
            mResultTextView.setText(R.string.text_aq_result_dangerous);
            mProposeTextView.setText(R.string.text_aq_propose_dangerous);
            mAQStateTextView.setText(R.string.aq_value_dangerous);
            mAQStateTextView.setTextColor(0xFFFF2800);
            mAQStageTextView.setText(R.string.aq_value_testing);
            mAQLightImageView.setBackgroundResource(R.drawable.aq_red_light_bg);
            // The light backgrounds set here are cast to AnimationDrawable, so those drawables
            // must be frame animations. The previous animation is stopped first so that only one
            // runs.
            if (mAQLightAnimationDrawable != null) {
                mAQLightAnimationDrawable.stop();
                mAQLightAnimationDrawable = null;
            }
            mAQLightAnimationDrawable = (AnimationDrawable) mAQLightImageView.getBackground();
            mAQLightAnimationDrawable.start();
        } else if (grade == AQ_GRADE_LITTLE_BAD) {
            mResultTextView.setText(R.string.text_aq_result_bad);
            mProposeTextView.setText(R.string.text_aq_propose_bad);
            mAQStateTextView.setText(R.string.aq_value_bad);
            mAQStateTextView.setTextColor(0xFFFFA000);
            mAQStageTextView.setText(R.string.aq_value_testing);
            mAQLightImageView.setBackgroundResource(R.drawable.aq_yellow_light_bg);
            if (mAQLightAnimationDrawable != null) {
                mAQLightAnimationDrawable.stop();
                mAQLightAnimationDrawable = null;
            }
            mAQLightAnimationDrawable = (AnimationDrawable) mAQLightImageView.getBackground();
            mAQLightAnimationDrawable.start();
        } else if (grade == AQ_GRADE_GOOD) {
            mResultTextView.setText(R.string.text_aq_result_good);
            mProposeTextView.setText(R.string.text_aq_propose_good);
            mAQStateTextView.setText(R.string.aq_value_good);
            mAQStateTextView.setTextColor(0xFF50B400);
            mAQStageTextView.setText(R.string.aq_value_testing);
            mAQLightImageView.setBackgroundResource(R.drawable.aq_green_light_bg);
            if (mAQLightAnimationDrawable != null) {
                mAQLightAnimationDrawable.stop();
                mAQLightAnimationDrawable = null;
            }
            mAQLightAnimationDrawable = (AnimationDrawable) mAQLightImageView.getBackground();
            mAQLightAnimationDrawable.start();
        } else {
            // A -1 from getAQGradeTag lands here. The state and stage texts keep whatever the last
            // valid grade set.
            mResultTextView.setText(R.string.text_aq_result_wait);
            mProposeTextView.setText(R.string.text_aq_propose_wait);
            mAQLightImageView.setBackgroundResource(R.drawable.aq_gray_light);
        }
    }

    /**
     * Keeps the last five valid grades and returns an alarm only when all five are equal and
     * differ from the previous uniform run held in mAQGradeFiveTimes. Because grades are 1 to 3, a
     * sum of 15 means five 3s and a sum of 5 means five 1s. A sum of 10 with the first four equal
     * to 2 means five 2s. Example: five 1s from state 0 set state 1 silently. Five 2s then return
     * LITTLE_WORSE and set 2, and five 3s after that return SERIOUS and set 3. It returns 0
     * otherwise.
     */
    private int getAlarmTag(Integer grade) {
        int count = tempGrade.size();
        int sum = 0;
        int alarmTag = 0;
        Log.d(TAG, "count = " + count);
        // The oldest grade is dropped before the new one is checked. An out-of-range grade
        // therefore still shortens the window, and no check runs until a valid grade refills it.
        if (count >= 5) {
            tempGrade.remove(0);
        }
        if (grade < 4 && grade > 0) {
            tempGrade.add(grade);
        }
        count = tempGrade.size();
        if (count > 4) {
            sum = tempGrade.get(0) + tempGrade.get(1) + tempGrade.get(2)
                    + tempGrade.get(3) + tempGrade.get(4);
            LogUtils.d(TAG, "getAlarmTag(grade): sum = " + sum);
            // Five 3s raise a serious alarm when coming from state 1 or 2. From 0 (the first run)
            // or 3 (already reported), they only record state 3.
            if (sum == 15) {
                if (mAQGradeFiveTimes == 3 || mAQGradeFiveTimes == 0) {
                    mAQGradeFiveTimes = 3;
                } else {
                    LogUtils.d(TAG, "getAlarmTag(grade): getAlarmTag = 2");
                    mAQGradeFiveTimes = 3;
                    alarmTag = AQ_GRADE_SERIOYS_WORSE;
                    return alarmTag;
                }

            }

            // Five 2s raise an alarm only when coming from state 1. Coming from 3 or 0, they
            // record 2 without an alarm, so a change from 3 to 2 is silent.
            if (sum == 10 && tempGrade.get(0) == 2 && tempGrade.get(1) == 2
                    && tempGrade.get(2) == 2 && tempGrade.get(3) == 2) {
                if (mAQGradeFiveTimes == 1) {
                    LogUtils.d(TAG, "getAlarmTag(grade): getAlarmTag = 1");
                    mAQGradeFiveTimes = 2;
                    alarmTag = AQ_GRADE_LITTLE_WORSE;
                    return alarmTag;
                } else {
                    mAQGradeFiveTimes = 2;
                }
            }

            // Five 1s coming from state 2 or 3 announce an improvement. From 0 they only record 1,
            // and from 1 nothing changes.
            if (sum == 5 && mAQGradeFiveTimes != 1) {
                if (mAQGradeFiveTimes != 0) {
                    LogUtils.d(TAG, "getAlarmTag(grade): getAlarmTag = 3");
                    mAQGradeFiveTimes = 1;
                    alarmTag = AQ_GRADE_LITTLE_BETTER;
                    return alarmTag;
                } else {
                    mAQGradeFiveTimes = 1;
                }

            }
        } else {
            LogUtils.d(TAG, "getAlarmTag(grade): count = " + count
                    + "; return!");
        }
        return alarmTag;
    }

    /**
     * Grades the ratio: below 0.3 is 3, from 0.3 to below 0.6 is 2, and from 0.6 up to 1 is 1, so
     * 0.5 gives 2. A ratio outside 0..1 gives -1, which setResultText shows as waiting and
     * getAlarmTag does not store.
     */
    private int getAQGradeTag(float angle) {
        int gradeTag = 0;
        if ((angle < 0) || (angle > 1)) {
            LogUtils.d(TAG, "getAQGradeTag(angle): AQ test angle is out!");
            return -1;
        }
        if (angle < 0.3) {
            gradeTag = AQ_GRADE_BAD;
        } else if (angle < 0.6) {
            gradeTag = AQ_GRADE_LITTLE_BAD;
        } else {
            gradeTag = AQ_GRADE_GOOD;
        }
        return gradeTag;
    }

    /**
     * Switches the device back to mode 0, writes command code 19 and prepares the disconnect. The
     * actual disconnect is posted for one second later through MSG_SEND_CLOSE_DEVICE_CMD, so it
     * runs after the write.
     */
    private void stopDevices() {
        LogUtils.d(TAG, "aq, stopCountDown");
        mMode = 0;
        mBTDevice.setConnectionMode(mMode);
        if (mBTDevice != null) {
            byte[] cdata = protcol.encodeCmd(19);
            mBTDevice.writeData(cdata, 0, cdata.length);
            mBTDevice.prepareDisconnectDevice();
            mHandler.sendEmptyMessageDelayed(MSG_SEND_CLOSE_DEVICE_CMD, 1000);
        }
    }

    /**
     * Runs on ShareAsyncTask's worker thread. It writes the bitmap to a file named with the
     * current milliseconds, then passes the path to the share helper with empty text.
     */
    private void shareStepDetail(Bitmap bitmap) {
        final String filename = "alcohol_result_" + System.currentTimeMillis() + ".png";

        String fullfilepath = ShareUtils.prepareSharedMap(bitmap, filename);

        ShareUtils.shareContents(this, fullfilepath, "");
    }

    /**
     * Single dispatcher for timer ticks, device replies and delayed retries. Every case runs on
     * the main thread, so the activity fields it shares are never touched concurrently.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 23: {
                    // protocol data read from the device
                    Cmd data = (Cmd) msg.obj;
                    if (data != null) {
                        LogUtils.d(TAG, "BT_ALCOHOL_PROTOCAL_READ_MSG: mMode = " + mMode);
                        // Before mode 4, every reply is part of the handshake. A type 4 reply
                        // confirms the sensor mode and asks for data 200 ms later; anything else
                        // resends the open request 200 ms later. The return keeps handshake
                        // replies from being read as values.
                        if (mMode != 4) {
                            if (data.type == 4) {
                                LogUtils.e(TAG, "aq, current mode is alco mode");
                                mMode = 4;
                                mBTDevice.setConnectionMode(mMode);
                                mHandler.sendEmptyMessageDelayed(
                                        MSG_SEND_ALCO_DATA_CMD, 200);
                            } else {
                                LogUtils.d(TAG, "BT_ALCOHOL_PROTOCAL_READ_MSG: aq, try to open alco mode");
                                mHandler.sendEmptyMessageDelayed(
                                        MSG_SEND_ALCO_OPEN_CMD, 200);
                            }
                            return;
                        }
                        if (data.type == 10) {
                            if (!mAlcoData) {
                                LogUtils.d(TAG, "BT_ALCOHOL_PROTOCAL_READ_MSG: aq, receive alco data");
                                mAlcoData = true;
                                mHandler.sendEmptyMessage(MSG_START_COUNTDOWN);
                            }
                            // The payload's first two bytes form an unsigned big-endian 16-bit
                            // value; for example, 0x01 and 0xC2 give 450.
                            int data1 = (data.data[0] & 0xFF) << 8 | data.data[1] & 0xFF;
                            mAlcoRs = (float) data1;
                            LogUtils.d(TAG, "BT_ALCOHOL_PROTOCAL_READ_MSG: aq, mAlcoRs=" + mAlcoRs);
                        } else if (data.type == 11) {
                            LogUtils.d(TAG, "BT_ALCOHOL_PROTOCAL_READ_MSG: aq, receive alco param");
                            // Same two-byte decoding for the reference value, which replaces the
                            // 450 default used in the ratio.
                            mAlcoR0 = (float) ((data.data[0] & 0xFF) << 8 | data.data[1] & 0xFF);
                            LogUtils.d(TAG, "BT_ALCOHOL_PROTOCAL_READ_MSG: mAlcoR0=" + mAlcoR0);
                        }
                        // Data is requested again 200 ms after each reply until the first reading
                        // arrives. After that, no further request is sent from here.
                        if (!mAlcoData) {
                            LogUtils.d(TAG, "BT_ALCOHOL_PROTOCAL_READ_MSG: aq, send alco data cmd");
                            mHandler.sendEmptyMessageDelayed(MSG_SEND_ALCO_DATA_CMD, 200);
                        }
                        LogUtils.d(TAG, "BT_ALCOHOL_PROTOCAL_READ_MSG: aq, mAlcoR0=" + mAlcoR0);
                    }
                }
                break;
                case 22:
                    // device disconnected
                    stopDevices();
                    Toast.makeText(mContext, R.string.text_bt_device_disconnected, Toast.LENGTH_LONG).show();
                    // mContext is this activity, so the cast is to itself. finish is skipped if
                    // the activity is already closing.
                    if (mContext != null && !((AQActivity) mContext).isFinishing()) {
                        finish();
                    }
                    break;
                // Clears the acknowledgement flag, then writes the command for the current alarm
                // kind: code 22 for little worse, 21 for serious and 23 for little better. Only
                // the serious alarm also starts a timer that posts a repeat after one minute and
                // every minute after that.
                case MSG_AQ_ALARM_SEND_HUB: {
                    mHandler.removeMessages(MSG_AQ_ALARM_SEND_HUB);
                    mCurrentAQAlarmState = false;

                    if (mCurrentAQAlarmType == AQ_GRADE_LITTLE_WORSE) {
                        byte[] alcocmd = protcol
                                .encodeCmd(22);
                        mBTDevice.writeData(alcocmd, 0, alcocmd.length);
                    } else if (mCurrentAQAlarmType == AQ_GRADE_SERIOYS_WORSE) {
                        byte[] alcocmd = protcol
                                .encodeCmd(21);
                        mBTDevice.writeData(alcocmd, 0, alcocmd.length);
                        // Any earlier repeat timer is cancelled first, so at most one runs.
                        if (mAQAlarmTimer != null) {
                            mAQAlarmTimer.cancel();
                            mAQAlarmTimer = null;
                        }
                        mAQAlarmTimer = new Timer();
                        mAQAlarmTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                mHandler.sendMessage(mHandler.obtainMessage(MSG_AQ_HUB_ALARM_REPEAT));
                            }
                        }, 60000, 60000);
                    } else if (mCurrentAQAlarmType == AQ_GRADE_LITTLE_BETTER) {
                        byte[] alcocmd = protcol
                                .encodeCmd(23);
                        mBTDevice.writeData(alcocmd, 0, alcocmd.length);
                    }
                    break;
                }
                // Resend loop. While no acknowledgement has come, it rewrites the same command and
                // checks again 1.5 s later. Message 26 sets the flag, which ends the loop at its
                // next check.
                case MSG_AQ_HUB_ALARM_NO_RESPONSE: {
                    mHandler.removeMessages(MSG_AQ_HUB_ALARM_NO_RESPONSE);
                    if (mCurrentAQAlarmState == false) {
                        if (mCurrentAQAlarmType == AQ_GRADE_LITTLE_WORSE) {
                            byte[] alcocmd = protcol
                                    .encodeCmd(22);
                            mBTDevice.writeData(alcocmd, 0, alcocmd.length);
                        } else if (mCurrentAQAlarmType == AQ_GRADE_SERIOYS_WORSE) {
                            byte[] alcocmd = protcol
                                    .encodeCmd(21);
                            mBTDevice.writeData(alcocmd, 0, alcocmd.length);
                        } else if (mCurrentAQAlarmType == AQ_GRADE_LITTLE_BETTER) {
                            byte[] alcocmd = protcol
                                    .encodeCmd(23);
                            mBTDevice.writeData(alcocmd, 0, alcocmd.length);
                        }
                        mHandler.sendEmptyMessageDelayed(
                                MSG_AQ_HUB_ALARM_NO_RESPONSE, 1500);
                    }
                    break;
                }
                // Keeps sending the serious command each minute while the last uniform run is
                // still all 3. Once the level changes, the timer is cancelled from here.
                case MSG_AQ_HUB_ALARM_REPEAT: {
                    mHandler.removeMessages(MSG_AQ_HUB_ALARM_REPEAT);
                    if (mAQGradeFiveTimes == 3) {
                        byte[] alcocmd = protcol
                                .encodeCmd(21);
                        mBTDevice.writeData(alcocmd, 0, alcocmd.length);
                    } else if (mAQAlarmTimer != null) {
                        mAQAlarmTimer.cancel();
                    }
                    break;
                }
                // Clock tick: shows the current time in the shared format every second.
                case MSG_AQ_SHOW_TIME:
                    mAQTimeTextView.setText(mAQDateFormat.format(System
                            .currentTimeMillis()) + "");
                    break;
                case MSG_AQ_SHOW_POINT:
                    // Ratio of reading to reference, which reduces to mAlcoRs / mAlcoR0; for
                    // example, 225 over 450 gives 0.5. Values above 1 are clamped, so a zero
                    // reference with a positive reading (an infinite ratio) becomes 1.
                    float angle = (mAlcoRs * 10000 / mAlcoR0) / 10000;
                    if (angle > 1) {
                        angle = 1;
                    }
                    Log.d(TAG, "MSG_AQ_SHOW_POINT: angle = " + angle
                            + "; mAlcoRs = " + mAlcoRs + "; mAlcoR0 = "
                            + mAlcoR0);

                    // A ratio of 0 (no reading yet) skips the update. Otherwise the needle turns
                    // and the grade and texts refresh. An alarm from getAlarmTag plays its sound,
                    // sends its command at once and starts the 1.5 s no-response check.
                    if (angle > 0) {
                        rotateAnimationByRso(angle);
                        startRadarAnimation();
                        mCurrentAQGrade = getAQGradeTag(angle);
                        LogUtils.d(TAG, "MSG_AQ_SHOW_POINT: mCurrentAQGrade = "
                                + mCurrentAQGrade);
                        setResultText(mCurrentAQGrade);
                        int alarmType = getAlarmTag(mCurrentAQGrade);
                        LogUtils.d(TAG,
                                "MSG_AQ_SHOW_POINT: alarmType = " + alarmType
                                        + "; mCurrentAQGrade = "
                                        + mCurrentAQGrade);
                        if (alarmType == AQ_GRADE_LITTLE_WORSE) {
                            LogUtils.d(TAG, "MSG_AQ_SHOW_POINT: it is bad alarm");
                            mCurrentAQAlarmType = AQ_GRADE_LITTLE_WORSE;
                            // A sound that is still playing is stopped before the player for this
                            // alarm replaces it.
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                            }
                            mMediaPlayer = MediaPlayer.create(AQActivity.this, R.raw.little_worse);
                            mMediaPlayer.start();
                            mHandler.sendEmptyMessage(MSG_AQ_ALARM_SEND_HUB);
                            mHandler.sendEmptyMessageDelayed(
                                    MSG_AQ_HUB_ALARM_NO_RESPONSE, 1500);
                        } else if (alarmType == AQ_GRADE_SERIOYS_WORSE) {
                            LogUtils.d(TAG, "MSG_AQ_SHOW_POINT: it is worse alarm");
                            mCurrentAQAlarmType = AQ_GRADE_SERIOYS_WORSE;
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                            }
                            mMediaPlayer = MediaPlayer.create(AQActivity.this, R.raw.serious_worse);
                            mMediaPlayer.start();
                            mHandler.sendEmptyMessage(MSG_AQ_ALARM_SEND_HUB);
                            mHandler.sendEmptyMessageDelayed(
                                    MSG_AQ_HUB_ALARM_NO_RESPONSE, 1500);
                        } else if (alarmType == AQ_GRADE_LITTLE_BETTER) {
                            LogUtils.d(TAG, "MSG_AQ_SHOW_POINT: it is good alarm");
                            mCurrentAQAlarmType = AQ_GRADE_LITTLE_BETTER;
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                            }
                            mMediaPlayer = MediaPlayer.create(AQActivity.this, R.raw.little_better);
                            mMediaPlayer.start();
                            mHandler.sendEmptyMessage(MSG_AQ_ALARM_SEND_HUB);
                            mHandler.sendEmptyMessageDelayed(
                                    MSG_AQ_HUB_ALARM_NO_RESPONSE, 1500);
                        }
                    }
                    break;
                // Opens the protocol session with this handler, resets the mode to 0, and writes
                // command code 18 and then code 0. The connection timeout watch is stopped during
                // the writes and restarted after them.
                case MSG_SEND_ALCO_OPEN_CMD:
                    LogUtils.d(TAG, "aq, MSG_SEND_ALCO_OPEN_CMD");
                    mHandler.removeMessages(MSG_SEND_ALCO_OPEN_CMD);
                    mBTDevice.startProtocalConnection(3, mHandler);
                    mMode = 0;
                    mBTDevice.setConnectionMode(mMode);
                    mBTDevice.stopMonitorConnectTimeOut();
                    byte[] cmd = protcol.encodeCmd(18);
                    mBTDevice.writeData(cmd, 0, cmd.length);
                    byte[] cmd2 = protcol.encodeCmd(0);
                    mBTDevice.writeData(cmd2, 0, cmd2.length);
                    mBTDevice.startMonitorConnectTimeOut();
                    break;
                // Asks the device for a reading with command code 20. Pending copies are removed
                // first, so several quick replies lead to only one queued request.
                case MSG_SEND_ALCO_DATA_CMD:
                    mHandler.removeMessages(MSG_SEND_ALCO_DATA_CMD);
                    byte[] datacmd = protcol
                            .encodeCmd(20);
                    mBTDevice.writeData(datacmd, 0, datacmd.length);
                    break;
                case 26:
                    // the hub acknowledged the alarm, stop resending it
                    mHandler.removeMessages(26);
                    mCurrentAQAlarmState = true;
                    break;
                // Second half of stopDevices: the disconnect that was delayed by one second.
                case MSG_SEND_CLOSE_DEVICE_CMD:
                    mBTDevice.disConnectDevice();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the progress dialog when constructed on the main thread, writes and shares the bitmap
     * in the background, then dismisses the dialog on the main thread. It uses the bitmap given to
     * the constructor, not the execute argument.
     */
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

    /**
     * Creates the dialog lazily and shows it. stopProgressDialog clears the field, so each share
     * builds a fresh dialog.
     */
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
}
