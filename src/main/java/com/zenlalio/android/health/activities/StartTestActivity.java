/*
 * Shows a user-selection screen before a health test and, for the alcohol test, also runs a
 * calibration of the Bluetooth sensor. The intent's test type picks the title, the animation, the
 * button text and where the start button leads: the cardiograph screen, the alcohol screen or a
 * step sync dialog. Calibration is a message-driven state machine in CalibrateHandler. A menu item
 * or the action bar image posts the open command, device replies arrive as messages carrying a
 * Cmd, and readings are collected until they are steady; their average is then written back to the
 * device before it is closed and the result shown. Two runnables posted on the content view act as
 * timeouts, and mIsCalibrate, mMode and mCalibrateEnd are shared by the activity and the handler,
 * all running on the main looper.
 */
package com.zenlalio.android.health.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.bottombar.PopupMenu;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.devices.BTDevice;
import com.zenlalio.android.health.devices.Cmd;
import com.zenlalio.android.health.devices.HubCommand;
import com.zenlalio.android.health.usage.UsageManager;
import com.zenlalio.android.health.user.UserManager;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.widget.GIFView;
import com.zenlalio.android.health.widget.UserChooserView;
import com.zenlalio.android.health.widget.adapter.RoleAdapter;

import java.util.ArrayList;

public class StartTestActivity extends BaseActivity{

    private static final String TAG = "StartTestActivity";
    /**
     * The wake lock is acquired in onResume and released in onPause, so the screen is only kept on
     * while this screen is in the foreground.
     */
    private PowerManager mPowerManager = null;
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * Read from the "start_test_entry" extra, defaulting to 0. Types 0, 1 and 2 choose the title
     * and the start target, and 5 and 6 are also matched when picking the animation and the
     * prompt.
     */
    private int mTestType;
    /**
     * Only assigned when mTestType is 2, where the extra defaults to 1; for every other type it
     * keeps the field default 0.
     */
    private int mStepEntry;
    private Context mContext;
    private UserManager mUserManager;
    private View mContentView;
    private UserChooserView mUserChooserView;
    private Button mStartTestButton;
    private GIFView mGifView;
    private RoleAdapter mRoleAdapter;
    /**
     * Bundle key under which initViews looks for the user id that was selected before a restart.
     */
    private static final String KEY_CURRENT_SELETED_USER = "CurrentSeletedUserId";
    private DataSetObserver mUserDataObserver;
    private PopupWindow popupWindow;
    private Runnable mShowPromptPopWnd;
    private StepDialog mStepDialog;
    private AlertDialog mPromptDialog;
    /**
     * A result carrying this code reopens the user chooser instead of reaching the base class.
     */
    private static final int REQUEST_CODE = 909;
    // 设备
    private int mMode = 0;
    private BTDevice mBTDevice;
    private HubCommand protcol = new HubCommand();
    /**
     * Guards the action bar image and the restart menu item so that a second tap while calibrating
     * does not send another open command; cleared by MSG_CALIBRATE_END.
     */
    private boolean mIsCalibrate = false;
    private CalibrateHandler calibrateHandler = new CalibrateHandler();
    /**
     * Set by CalibarateRunnable after the 120 s window runs out, which forces the next full sample
     * window to be written even if it is not steady.
     */
    private boolean mCalibrateEnd = false;
    private TopProgressDialog mDialog;
    private MenuBuilder menu;
    private ImageView mActionBarView;
    private CalibarateRunnable mCalibrateRunnable;
    /**
     * These handler codes share one switch with the small codes 10 to 23, so they must not collide
     * with them.
     */
    private final static int MSG_SEND_ALCO_OPEN_CMD = 2000;
    private final static int MSG_GET_PAIRED_DEVICE = 2004;
    private final static int MSG_CONNECT_PAIRED_DEVICE = 2005;
    private final static int MSG_CONNECT_SEARCH_DEVICE = 2006;
    private final static int MSG_CALIBRATE_END = 2007;
    private final static int MSG_SEND_ALCO_CALIBRATE_CMD = 2010;
    private final static int MSG_ALCO_PREPARED_CMD = 2020;
    private final static int MSG_SEND_ALCO_CLOSE_CMD = 2030;
    private CheckRunnable mCheckRunnable;
    private final static int MENU_ITEM_ID_RESTART = 4000;

    @Override
    public boolean onCreateMenu(Menu menu) {
        menu.add(0, MENU_ITEM_ID_RESTART, 0, R.string.chip_calibration);
        return true;
    }

    private void setUpBarView() {
        // Only called for the alcohol test from onBindActionBar. The listener below ignores which
        // item was picked and always shows the progress dialog and posts the open command.
        menu = new MenuBuilder(this); //显示于底边的popupWindow.
        onCreateMenu(menu);
        setMenu(menu, new PopupMenu.PopupMenuListener() {
            @Override
            public boolean onMenuItemSelected(MenuItem parentMenuItem, MenuItem subMenuItem) {
                showProgressDialog();
                calibrateHandler.sendEmptyMessage(MSG_SEND_ALCO_OPEN_CMD);
                return true;
            }
        });
    }
    
    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = this;
        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Created here but only acquired in onResume; the tag is only a label for the lock.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");

        Intent intent = getIntent();
        if (intent != null) {
            mTestType = intent.getIntExtra("start_test_entry", 0);
            LogUtils.d(TAG, "startTest, onCreateContentView, mTestType=" + mTestType);
            if (mTestType == 2) {
                // A missing "step_entry" extra means entry 1, which switchToTestActivty treats
                // like 0 and answers with the step dialog.
                mStepEntry = intent.getIntExtra("step_entry", 1);
            }
        }

        mUserManager = UserManager.getInstance(this);
        if (mUserManager.getUserCount() == 0) {
            LogUtils.d(TAG, "getUserCount=0");
        }

        // The content view must be inflated before initViews and before any runnable is posted,
        // because every timeout below posts on mContentView.
        mContentView = inflater.inflate(R.layout.role_select, container);
        initViews(savedInstanceState);
        // When the user list changes, the first user (index 0) becomes the selection and the
        // adapter redraws; on invalidation it only forwards the invalidation.
        mUserDataObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                mRoleAdapter.setSelectedUser(mUserManager.getUserId(0));
                mRoleAdapter.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                mRoleAdapter.notifyDataSetInvalidated();
            }
        };
        mBTDevice =  BTDevice.getInstance();
        
        mActionBarView = new ImageView(this);
        mActionBarView.setBackgroundResource(R.drawable.item_background_holo_dark);
        mActionBarView.setImageResource(R.drawable.ic_calibration);
        mActionBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap starts calibration. Later taps just reshow the progress
                // dialog while the running calibration continues.
                if (!mIsCalibrate) {
                    mIsCalibrate = true;
                    calibrateHandler.sendEmptyMessage(MSG_SEND_ALCO_OPEN_CMD);
                }
                showProgressDialog();
            }
        });


        // Registered only after the observer exists; onDestroy unregisters it so the manager stops
        // calling into a finished activity.
        mUserManager.registerDataSetObserver(mUserDataObserver);
        // Posted 500 ms after resume for the alcohol types. It checks whether this activity is
        // still the top of the running task before acting, and onPause removes it.
        mShowPromptPopWnd = new Runnable() {
            @Override
            public void run() {
                ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.RunningTaskInfo info = am.getRunningTasks(1).get(0);
                if (info.topActivity.getShortClassName().equals(".activities.StartTestActivity")) {
                }
            }
        };

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This code is used for a screen started from here, so its return only reopens the
        // chooser; every other code goes to the base class.
        if (requestCode == REQUEST_CODE) {
            LogUtils.d(TAG, "onActivityResult().");
            mUserChooserView.showUserChooser();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBindActionBar() {
        super.onBindActionBar();
        // Types without their own title, including 5 and 6, keep this generic title.
        int resId = R.string.function_test_title;
        switch (mTestType) {
            case 0:
                resId = R.string.function_ecg_spo2;
                break;
            case 1:
                resId = R.string.function_alcohol;
                // Only the alcohol test gets the bottom menu with the calibration entry.
                setUpBarView();
                break;
            case 2:
                resId = R.string.function_step;
                break;
            default:
                break;
        }
        setTitle(getString(resId));
        // The up arrow just finishes, returning to whichever screen started this one.
        setUpCallback(new ActionBar.OnUpCallback() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    private void switchToTestActivty() {
        Intent intent = new Intent();
        String userId = "1010004";
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("user_id", userId);
        // Types 0 and 1 start their test screen by explicit class name and finish this one, so
        // Back skips the chooser. Type 2 stays here and opens the step dialog. Any other type does
        // nothing.
        switch (mTestType) {
            case 0:
                intent.setClassName("com.zenlalio.android.health", "com.zenlalio.android.health.activities.CardiographActivity");
                startActivity(intent);
                this.finish();
                break;
            case 1:
                intent.setClassName("com.zenlalio.android.health", "com.zenlalio.android.health.activities.AlcoholActivity");
                startActivity(intent);
                this.finish();
                break;
            case 2:
                // With the defaults above, a step entry of 2 is the only value that does not open
                // the dialog.
                if (mStepEntry == 1
                        || mStepEntry == 0) {
                    showStepDialog();
                }
                break;
        }
    }

    private void showStepDialog() {
        // The dialog and its callback are built once and reused. A successful or a failed sync
        // both finish this activity.
        if (mStepDialog == null) {
            mStepDialog = new StepDialog(mContext, R.style.SyncDialogTheme);
            mStepDialog.setSyncCallBack(new StepDialog.StepSyncCallBack() {
                @Override
                public void onSyncSuccess(String dateStr) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    mContext.startActivity(intent);
                    StartTestActivity.this.finish();
                }

                @Override
                public void onSyncFailed() {
                    StartTestActivity.this.finish();
                }
            });
        }
        // Entry and user id are set on every call, so a reused dialog gets current values. The
        // user id comes from the stored location info, not from the chooser selection.
        mStepDialog.setStepSyncEntry(mStepEntry);
        mStepDialog.show();
        String userId = AppConfig.getUserInfoLocation(this).mUserID;
        mStepDialog.setUserId(userId);
    }

    private void initViews(Bundle savedInstanceState) {

        String initialUser = null;
        // Anonymous adapter backed by UserManager: the count and the index of a user id come from
        // the manager, each item is just its position, and name, sex and photo are left empty.
        mRoleAdapter = new RoleAdapter(mContext) {

            @Override
            public int getCount() {
                return mUserManager.getUserCount();
            }

            @Override
            public Object getItem(int position) {
                return Integer.valueOf(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public String getUserName(int position) {
                return null;
            }

            @Override
            public int getUserPosition(String userId) {
                return mUserManager.getUserIndex(userId);
            }

            @Override
            public int getUserSex(int position) {
                return 0;
            }

            @Override
            public Bitmap getPhoto(int position) {
                return null;
            }
        };
        // Without saved state the selection stays null until the data observer picks the first
        // user.
        if (savedInstanceState != null) {
            initialUser = savedInstanceState.getString(KEY_CURRENT_SELETED_USER, initialUser);
        }
        mRoleAdapter.setSelectedUser(initialUser);

        mStartTestButton = (Button) mContentView.findViewById(R.id.start_test);
        // Type 2 shows the sync label; every other type keeps the layout's default text.
        if(mTestType == 2) {
            mStartTestButton.setText(getResources().getString(R.string.text_start_sync));
        }else if (mStepEntry == 2) {
            mStartTestButton.setText(getResources().getString(R.string.text_start_step_counter));
        }
        mStartTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchToTestActivty();
            }
        });

        // Tapping either the chooser or the animation opens the user chooser.
        mUserChooserView = (UserChooserView) mContentView.findViewById(R.id.user_chooser);
        mUserChooserView.setPhotoAdapter(mRoleAdapter, true);
        mUserChooserView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mUserChooserView.showUserChooser();
            }
        });

        mGifView = (GIFView) mContentView.findViewById(R.id.gif_show);

        // Only the ECG/SpO2 types (0, 5) and the alcohol types (1, 6) load an animation; the
        // others leave the view without a resource.
        switch (mTestType) {
            case 0:
            case 5:
                mGifView.setGifResourece(R.raw.spo_test, false);
                break;
            case 1:
            case 6:
                mGifView.setGifResourece(R.raw.air_test, false);
                break;
            default:
                break;
        }
        
        
        mGifView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mUserChooserView.showUserChooser();
            }
        });

    }

    @Override
    protected void onResume() {
        // Acquired before super.onResume and released after super.onPause, so the lock covers the
        // whole resumed period.
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
        super.onResume();
        if (mGifView != null) {
            mGifView.startPlay();
        }
        // Re-enables auto-hide and restarts its countdown each time the screen comes back.
        mUserChooserView.setAutoHideUserChooserEnable(true);
        mUserChooserView.resetHideUserChooser();
        
        // Only the alcohol types schedule the prompt check; onPause removes it, so it never runs
        // after the screen has left.
        switch (mTestType) {
            case 1:
            case 6:
                mContentView.postDelayed(mShowPromptPopWnd, 500);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        if (mGifView != null) {
            mGifView.stopPlay();
        }
        // Removing the pending prompt runnable stops it from firing once the activity is no longer
        // in front.
        if (mContentView != null) {
            mContentView.removeCallbacks(mShowPromptPopWnd);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start and stop are reported under the same simple class name so the usage manager can
        // pair them.
        UsageManager.getInstance(this).setActivityStart(StartTestActivity.class.getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        UsageManager.getInstance(this).setActivityStop(StartTestActivity.class.getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mStepDialog != null && mStepDialog.isShowing()) {
            mStepDialog.dismiss();
            mStepDialog = null;
        }
        if (mPromptDialog != null && mPromptDialog.isShowing()) {
            mPromptDialog.dismiss();
            mPromptDialog = null;
        }
        if (mGifView != null) {
            mGifView.destroy();
        }
        if (mUserDataObserver != null) {
            mUserManager.unregisterDataSetObserver(mUserDataObserver);
            mUserDataObserver = null;
        }
       
        if(mDialog != null && mDialog.isShowing()) {
        	mDialog.dismiss();
        	mDialog = null;
        }
        if(popupWindow != null && popupWindow.isShowing()) {
        	popupWindow.dismiss();
        	popupWindow = null;
        }
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        switch (item.getItemId()) {
            //重新校正
            case MENU_ITEM_ID_RESTART:
                // Same guard as the action bar image: while a calibration is running the open
                // command is not sent again, though the dialog is still shown.
                if (!mIsCalibrate) {
                    mIsCalibrate = true;
                    calibrateHandler.sendEmptyMessage(MSG_SEND_ALCO_OPEN_CMD);
                }
                showProgressDialog();
                break;
            // Returns to the main screen filtered by the current test type. CLEAR_TOP drops any
            // screens above an existing instance, and this one finishes.
            case R.id.action_flow:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.zenlalio.android.health", "com.zenlalio.android.health.activities.MainActivity");
                intent.putExtra("filter_type_ids", mTestType);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
    
            default:
                break;
        }

        // Returns false for every item, including the two handled above.
        return false;
    }
       
    /**
     * Lazily creates the top dialog. Text colour and message are reset on every call because the
     * failure path turns the text red. The dialog is shown non-cancelable, so only the handler's
     * delayed dismiss closes it.
     */
    private void showProgressDialog() {
        if(mDialog == null) {
            mDialog = new TopProgressDialog(this);
            mDialog.setCancelable(true);
        }
        mDialog.setMessage(getText(R.string.calibrate_information));
        mDialog.setTextColor(Color.BLACK);
        mDialog.setCancelable(false);
        mDialog.show(true, null);
    }
    
    /**
     * Drops the dialog after dismissing it, so the next showProgressDialog builds a new one.
     */
    private void dismissProgressDialog() {
        if(mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
      
    /**
     * Created as a field with the no-argument constructor, so it is bound to the main looper. It
     * handles both device events (small codes, with a Cmd in msg.obj for 23) and its own step
     * messages.
     */
    class CalibrateHandler extends Handler {
        /**
         * Size of the sliding sample window: once full, each new sample drops the oldest, so the
         * window stays at 150 readings.
         */
        private final static int CALIBRATE_VALUE_NUMBER = 150;
        private ArrayList<Integer> mR0ArrayList = new ArrayList<Integer>();
        /**
         * Steadiness threshold. A window counts as steady when its standard deviation divided by
         * its mean is below 0.015; for example a mean of 300 with a deviation of 4 gives 0.0133
         * and passes, while a deviation of 6 gives 0.02 and fails.
         */
        private float mCalibrateValue = 0.015f;
        /**
         * Two-byte buffer holding the rounded average in big-endian order for the write command.
         */
        private byte[] mR0Data = new byte[2];
        
        /**
         * Samples are only collected after the 5 s prepare delay has passed. mAlcoDataReceived
         * makes sure that delay is scheduled only once per run, and mCalibrateSuccess stops a
         * second write before the run ends.
         */
        private boolean mAlcoPrepared = false;
        private boolean mAlcoDataReceived = false;
        private boolean mCalibrateSuccess = false;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Codes 10 to 14 are only logged; they do not move the calibration forward.
                case 10:
                    LogUtils.d(TAG, "calibrate, scanning...");
                    break;
                case 11:
                    LogUtils.d(TAG, "calibrate, DEVICE_SCAN_FINISHED...");
                    break;
                case 12:
                    LogUtils.d(TAG, "calibrate, pare...");
                    break;
                case 14:
                    LogUtils.d(TAG, "calibrate, device connected");
                    break;
                case 23:
                    Cmd cmd = (Cmd) msg.obj;
                    if (cmd != null) {
                        // Before mode 2, a reply of type 2 switches the connection mode and asks
                        // for data 200 ms later. Any other reply retries the open command after
                        // 200 ms, so the run loops until the device reports type 2 or the 8 s
                        // timeout closes it.
                        if (mMode != 2) {
                            if (cmd.type == 2) {
                                LogUtils.d(TAG, "calibrate, current mode is alco mode");
                                mMode = 2;
                                mBTDevice.setConnectionMode(mMode);
                                calibrateHandler.sendEmptyMessageDelayed(MSG_SEND_ALCO_CALIBRATE_CMD, 200);
                            } else {
                                LogUtils.d(TAG, "calibrate, try to open alco mode");
                                calibrateHandler.sendEmptyMessageDelayed(MSG_SEND_ALCO_OPEN_CMD, 200);
                            }
                        } else {
                            if (cmd.type == 10) {
                                // The first type 10 reply starts the 5 s prepare delay and
                                // replaces the 3 s timeout with an 8 s one, which
                                // MSG_ALCO_PREPARED_CMD later cancels.
                                if (!mAlcoDataReceived) {
                                    calibrateHandler.sendEmptyMessageDelayed(MSG_ALCO_PREPARED_CMD, 5000);
                                    mAlcoDataReceived = true;
                                    checkSyncState(8 * 1000);
                                }
                                if (mAlcoPrepared) {
                                    // Joins two payload bytes big-endian. Masking with 0xFF stops
                                    // sign extension, so bytes 0x01 and 0x2C give 300, and 0x90
                                    // counts as 144 rather than -112.
                                    int data = ((cmd.data[0] & 0xFF) << 8) | (cmd.data[1] & 0xFF);
                                    // Zero readings never enter the window.
                                    if (data > 0) {
                                        int size = mR0ArrayList.size();
                                        // Drops the oldest sample before adding, so the list never
                                        // grows past 150.
                                        if (size >= CALIBRATE_VALUE_NUMBER) {
                                            mR0ArrayList.remove(0);
                                        }
                                        mR0ArrayList.add(data);
                                        LogUtils.d(TAG, "calibrate, data=" + data);
                                        size = mR0ArrayList.size();
                                        // Statistics are only taken on a full window, which also
                                        // keeps getAverage from dividing by zero.
                                        if (size >= CALIBRATE_VALUE_NUMBER) {
                                            double vari = getVariance(mR0ArrayList);
                                            double average = getAverage(mR0ArrayList);
                                            double ratio = vari / average;
                                            LogUtils.d(TAG, "calibarate, vari=" + vari
                                                    + ", avergae=" + average + ", ratio=" + ratio
                                                    + ", mCalibrateEnd=" + mCalibrateEnd);
                                            // Writes once, either when the window is steady or
                                            // when the 120 s limit has passed. The average is
                                            // truncated to an int; for example 300.7 becomes 300,
                                            // stored as high byte 0x01 and low byte 0x2C, and sent
                                            // with command code 15.
                                            if (!mCalibrateSuccess && (ratio < mCalibrateValue || mCalibrateEnd)) {
                                                mR0Data[0] = (byte) (((int) average & 0xff00) >> 8);
                                                mR0Data[1] = (byte) ((int) average & 0x00ff);
                                                byte[] caliCmd = protcol.encodeCmd(15, mR0Data);
                                                mBTDevice.writeData(caliCmd, 0, caliCmd.length);
                                                LogUtils.d(
                                                        TAG,
                                                        "CalibrateR0 was written to Hub, The value is average = "
                                                                + (int) average);
                                                // Both timeouts are cancelled so that neither can
                                                // post another close or mark the end after this
                                                // success.
                                                calibrateHandler.sendEmptyMessage(MSG_SEND_ALCO_CLOSE_CMD);
                                                if (mCheckRunnable != null) {
						    mContentView.removeCallbacks(mCheckRunnable);
						}
						if (mCalibrateRunnable != null) {
						    mContentView.removeCallbacks(mCalibrateRunnable);
						}
                                                mCalibrateSuccess = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Clears queued retries first so that repeated replies cannot pile up open
                // commands. It binds the device protocol to this handler, resets the mode to 0,
                // and writes commands 1 and 0 while connection-timeout monitoring is paused, then
                // restarts it.
                case MSG_SEND_ALCO_OPEN_CMD:
                    LogUtils.d(TAG, "calibrate, send open cmd");
                    removeMessages(MSG_SEND_ALCO_OPEN_CMD);
                    mBTDevice.startProtocalConnection(3, calibrateHandler);
                    mMode = 0;
                    mBTDevice.setConnectionMode(mMode);
                    mBTDevice.stopMonitorConnectTimeOut();
                    byte[] cmd1 = protcol.encodeCmd(1);
                    mBTDevice.writeData(cmd1, 0, cmd1.length);
                    byte[] cmd2 = protcol.encodeCmd(0);
                    mBTDevice.writeData(cmd2, 0, cmd2.length);
                    mBTDevice.startMonitorConnectTimeOut();
                    // If no progress replaces this timeout within 8 s, CheckRunnable closes the
                    // run and it ends as failed.
                    checkSyncState(8 * 1000);
                    break;
                case MSG_SEND_ALCO_CALIBRATE_CMD:
                    LogUtils.d(TAG, "calibrate, send data cmd");
                    removeMessages(MSG_SEND_ALCO_CALIBRATE_CMD);
                    byte[] cmd3 = protcol.encodeCmd(17);
                    mBTDevice.writeData(cmd3, 0, cmd3.length);
                    // The device has 3 s to start sending data before the close timeout fires.
                    checkSyncState(3 * 1000);
                    break;
                // Samples start being collected from here. The close timeout is cancelled and
                // replaced by the 120 s limit, after which the next full window is written
                // regardless of steadiness.
                case MSG_ALCO_PREPARED_CMD:
                    LogUtils.d(TAG, "calibrate, alco prepared");
                    removeMessages(MSG_ALCO_PREPARED_CMD);
                    mAlcoPrepared = true;
                    if (mCheckRunnable != null) {
                        mContentView.removeCallbacks(mCheckRunnable);
                    }
                    checkCalibrateState(120 * 1000);
                    break;
                case MSG_SEND_ALCO_CLOSE_CMD:
                    LogUtils.d(TAG, "calibrate, send close cmd");
                    removeMessages(MSG_SEND_ALCO_CLOSE_CMD);
                    // Writes the close command (code 2) and stops the timeout monitor, then always
                    // goes on to MSG_CALIBRATE_END, so every close, including those from a
                    // timeout, ends in a result message.
                    byte[] cdata = protcol.encodeCmd(2);
                    mBTDevice.writeData(cdata, 0, cdata.length);
                    if(mBTDevice != null) {
                        mBTDevice.stopMonitorConnectTimeOut();
		    }
                    calibrateHandler.sendEmptyMessage(MSG_CALIBRATE_END);
                    break;
                // Resets all per-run state so the next open starts clean. mMode is left as is
                // because the next open command resets it.
                case MSG_CALIBRATE_END:
                    LogUtils.d(TAG, "calibrate end");
                    mAlcoPrepared = false;
		    mAlcoDataReceived = false;
		    mIsCalibrate = false;
		    mR0ArrayList.clear();
		    mCalibrateEnd = false;
		    if (mCalibrateRunnable != null) {
		        mContentView.removeCallbacks(mCalibrateRunnable);
		    }
		    // Success shows its message for 2 s; otherwise the text turns red for 3 s. Both then
		    // dismiss the dialog through the activity.
		    if (mDialog != null && mCalibrateSuccess) {
		        mDialog.stopAnimation();
		        mDialog.setMessage(getText(R.string.calibrate_successed));
                        Runnable mShowCalbrateWnd = new Runnable() {
                            public void run() {
                                if (StartTestActivity.this != null) {
                                    dismissProgressDialog();
                                }
                            }
                        };
                        postDelayed(mShowCalbrateWnd, 2000);
		    } else if (mDialog != null) {
		        mDialog.stopAnimation();
		        mDialog.setMessage(getText(R.string.calibrate_failed));
		        mDialog.setTextColor(Color.RED);
		        Runnable mShowCalbratefaileWnd = new Runnable() {
                            public void run() {
                                if (StartTestActivity.this != null) {
                                    dismissProgressDialog();
                                }
                            }
                        };
                        postDelayed(mShowCalbratefaileWnd, 3000);
		    }
		    // Cleared only after the result has been picked, so the next run starts unsuccessful.
		    mCalibrateSuccess = false;
		    break;
                // Code 22, logged as a protocol disconnect, ends the run at once. Because no write
                // set mCalibrateSuccess, it is reported as failed.
                case 22:
                    LogUtils.d(TAG, "calibrate, protocal disconnected");
                    removeMessages(22);
                    calibrateHandler.sendEmptyMessage(MSG_CALIBRATE_END);
                    break;
                default:
                    break;
            }
        }
        
        /**
         * Arithmetic mean. An empty list would give NaN, but the only caller waits for a full
         * window.
         */
        private double getAverage(ArrayList<Integer> a) {
            double aver = 0;
            int size = a.size();
            for (int i = 0; i < size; ++i) {
                aver += a.get(i);
            }
            aver /= size;
            return aver;
        }

        // standard deviation of the samples
        private double getVariance(ArrayList<Integer> a) {
            // Population form: the squared deviations are divided by size, not size minus one,
            // before taking the square root.
            double aver = getAverage(a);
            double sum = 0;
            int size = a.size();
            for (int i = 0; i < size; ++i) {
                sum += Math.pow((a.get(i) - aver), 2);
            }
            sum /= size;
            return Math.sqrt(sum);
        }
    };

    /**
     * Timeout action that closes the run through the handler; it is posted only through
     * checkSyncState.
     */
    private class CheckRunnable implements Runnable {
        @Override
        public void run() {
            LogUtils.d(TAG, "CheckRunnable, calibarate, run");
            calibrateHandler.sendEmptyMessage(MSG_SEND_ALCO_CLOSE_CMD);
        }
    };

    /**
     * Only raises mCalibrateEnd. The write itself still waits for the next full window in message
     * 23.
     */
    private class CalibarateRunnable implements Runnable {
        @Override
        public void run() {
            LogUtils.d(TAG, "CalibarateRunnable, calibarate, run");
            mCalibrateEnd = true;
        }
    };
    
    /**
     * Only one close timeout is ever pending: a new call cancels the old one and reposts the same
     * instance. For example, the 8 s timeout from the open command is replaced by a 3 s one when
     * the data request is sent.
     */
    private void checkSyncState(int delayTime) {
        if (mCheckRunnable != null) {
            mContentView.removeCallbacks(mCheckRunnable);
        }
        if (mCheckRunnable == null) {
            mCheckRunnable = new CheckRunnable();
        }
        mContentView.postDelayed(mCheckRunnable, delayTime);
    }

    /**
     * Same cancel-and-repost pattern for the single 120 s calibration limit, so a restart begins a
     * fresh window.
     */
    private void checkCalibrateState(int delaTime) {
        if (mCalibrateRunnable != null) {
            mContentView.removeCallbacks(mCalibrateRunnable);
        }
        if (mCalibrateRunnable == null) {
            mCalibrateRunnable = new CalibarateRunnable();
        }
        mContentView.postDelayed(mCalibrateRunnable, delaTime);
    }
}
