/*
 * Shows a full-width dialog pinned to the top of the window that slides down, reads step records
 * either from a Bluetooth hub through BTDevice (entry 0) or from a watch app through broadcasts
 * (entry 1), shows progress, saves valid records through StepManager, then slides back up and
 * reports to a StepSyncCallBack. onStart calls doShow, and when the slide-in ends mShowListener
 * starts the chosen path. Hub frames reach mHandler as messages 22 and 23; watch replies arrive as
 * message 25. Both paths fill mStepRecords and end in MSG_SAVE_STEP_RESULT, which saves and shows
 * a result prompt whose delayed doHide ends in mHideListener, which dismisses the dialog and calls
 * the callback. One CheckRunnable watchdog, re-armed after each accepted step, turns a stall into
 * a timeout prompt. setStepSyncEntry and setUserId should be called before show.
 */
package com.zenlalio.android.health.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.zalrelor.BaseUserInfo;
import com.zenlalio.android.health.devices.BTDevice;
import com.zenlalio.android.health.devices.Cmd;
import com.zenlalio.android.health.devices.HubCommand;
import com.zenlalio.android.health.record.RecordManager;
import com.zenlalio.android.health.record.StepManager;
import com.zenlalio.android.health.record.StepRecord;
import com.zenlalio.android.health.util.LogUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class StepDialog extends Dialog{
    private static final String TAG = "StepDialog";
    private static final String COOL_WATCH_STEP_SYNC_ACTION = "yulong.android.CWatch.ACTION.SYNC_STEP";
    private static final String COOL_WATCH_STEP_RESULT_ACTION = "yulong.android.CWatch.ACTION.SYNC_STEP_RESULT";
    private static final String COOL_WATCH_STEP_REPLAY_ACTION = "yulong.android.CWatch.ACTION.REPLY_STEP";
    private static final String COOL_WATCH_STEP_ITEMS = "step_items";
    private static final String COOL_WATCH_STEP_START_TIME = "start_time";
    private static final String COOL_WATCH_STEP_END_TIME = "end_time";
    private static final String COOL_WATCH_STEP_VALUE = "step_value";
    private static final String COOL_WATCH_STEP_COST_TIME = "cost_time";
    /**
     * Per-record progress states for the hub path. Each record must pass through 1, 2, 4 and 8 in
     * that order, and a record may begin only from 0 or 8.
     */
    private static final int SYNC_START_TIME_SUCCESS = 1;
    private static final int SYNC_AIR_PRESSURE_SUCCESS = 2;
    private static final int SYNC_STEPS_SUCCESS = 4;
    private static final int SYNC_END_TIME_SUCCESS = 8;
    /**
     * Local handler codes, kept apart from the device codes 22, 23 and 25 that arrive on the same
     * handler.
     */
    private static final int MSG_SAVE_STEP_RESULT = 1000;
    private static final int MSG_SEND_ALCO_STEP_CMD = 2000;
    private static final int MSG_SEND_ALCO_STEP_SYNC_CMD = 2001;
    private static final int MSG_SEND_CLOSE_DEVICE_CMD = 3000;
    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final int ERROR_TYPE_SUCESS = 0;
    private static final int ERROR_TYPE_NO_AVAILD_DATA = 1;
    private static final int ERROR_TYPE_SYNC_TIMEOUT = 2;
    private static final int ERROR_TYPE_BT_BREAKOUT = 3;
    private static final int ERROR_TYPE_DATA_ERROR = 4;
    private static final int ERROR_TYPE_COOLWATCH_SYNC_FAILED = 5;
    /**
     * Prompt suggestion strings, indexed first by an ERROR_TYPE_* value and then by mStepEntry:
     * column 0 for the hub path, column 1 for the watch path.
     */
    private static final int[][] ERROR_STRING_ARRAY = { 
        {R.string.step_syncerror_sucess,R.string.step_syncerror_sucess},
        {R.string.step_syncerror_invalid_data_hub,R.string.step_syncerror_invalid_data_watch},
        {R.string.step_syncerror_timeout,R.string.step_syncerror_timeout},
        {R.string.step_syncerror_bt_break_hub,R.string.step_syncerror_bt_break_watch},
        {R.string.step_syncerror_data_error,R.string.step_syncerror_data_error},
        {R.string.text_start_cwatch,R.string.text_start_cwatch}
    };
       
    private TextView mErrorTypeView;
    private TextView mErrorSuggestionView;

    private BroadcastReceiver mCoolWatchReceiver;
    private IntentFilter mIntentFilter;

    private HubCommand protcol = new HubCommand();
    private Context mContext;
    private RecordManager mRecordManager;
    private String mSavedRecordId;
    private View mDialogView;     	
    /**
     * Set to false after the first slide-in starts a sync, so a later show-animation end does not
     * start another. It is set back to true on hide, timeout and Bluetooth loss.
     */
    private boolean mIsFirstShow = true;
    private boolean mIsSyncSuccess = false;
    /**
     * While true, hub command frames that arrive after the handshake are ignored. The cancel
     * button and the save step set it; onStart clears it.
     */
    private boolean mIsCanceled = false;
    private int mDialogHeight;
    private LayoutInflater mInflater;	
    private Animator mCurrentShowAnim;
    private StepSyncCallBack mCallback;
    private String mUserId;
    private ProgressBar mProgressView;
    private TextView mProgressHint;
    private StringBuilder mStartTimeBuilder = new StringBuilder();
    private StringBuilder mEndTimeBuilder = new StringBuilder();
    /**
     * Records buffered by either path until savaSyncData writes them. Each record holds "ap",
     * "step", "time_span" (whole minutes) and "start_time" (epoch millis).
     */
    private ArrayList<ContentValues> mStepRecords = new ArrayList<ContentValues>();
    /**
     * Connection mode mirrored into BTDevice. It is 3 once the hub answers the handshake, and
     * stopDevices sets it back to 0 so the handshake runs again on the next sync.
     */
    private int mMode = 0;
    private CheckRunnable mCheckRunnable;
    /**
     * Selects the sync path: 0 is the hub and 1 is the watch. It must be 0 or 1, because it is
     * also used as the column index of ERROR_STRING_ARRAY.
     */
    private int mStepEntry = 0;
    /**
     * Defaults used in the distance and calorie math when init finds no stored user weight or
     * stature.
     */
    private float weithtKg = 60f;
    private int statureIncm = 150;
    public interface StepSyncCallBack{
        void onSyncSuccess(String recordId);
        void onSyncFailed();
    }
   
    private BTDevice mBTDevice ;
	/**
	 * Builds the progress layout once, makes the dialog non-cancelable by back press, and sizes
	 * its window to full width at the fixed height R.dimen.sync_dialog_height, with top-left
	 * gravity. The slide animations move the view by this height.
	 */
	public StepDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
        mRecordManager = RecordManager.getInstance(null);
        mStepRecords.clear();
        mIsFirstShow = true;
        mIsSyncSuccess = false;
        mSavedRecordId = null;
        mBTDevice = BTDevice.getInstance();
        mDialogHeight = mContext.getResources().getDimensionPixelSize(R.dimen.sync_dialog_height);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	        
        mDialogView = mInflater.inflate(R.layout.step_sync, null, false);
        mProgressView = (ProgressBar)mDialogView.findViewById(R.id.progress);
        mProgressHint = (TextView)mDialogView.findViewById(R.id.progress_hint);
        setContentView(mDialogView);
        setCancelable(false);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.LEFT|Gravity.TOP);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; 
        lp.height = mDialogHeight; 
        window.setAttributes(lp);          
        Button cancel = (Button)mDialogView.findViewById(R.id.sync_btn);
    	cancel.setOnClickListener(new View.OnClickListener() {
			
			// Cancel drops all buffered records and stops the watchdog before hiding. Because
			// mIsSyncSuccess is false here, mHideListener reports onSyncFailed.
			@Override
			public void onClick(View v) {
                mStepRecords.clear();
			    mIsSyncSuccess = false;
			    mSavedRecordId = null;
			    mIsCanceled = true;
			    mDialogView.removeCallbacks(mCheckRunnable);
                doHide();
			}
		});	
    	init();
	}
	
	/**
	 * Replaces the default weight and stature only when a user exists and both values are present.
	 * The strings are parsed as a float and an int.
	 */
	private void init() {
		BaseUserInfo user = AppConfig.getBaseUserInfo(mContext);
		if (user != null) {
			String weitht = user.getWeight();
			String stature = user.getStature();
			if (weitht != null && stature != null) {
				weithtKg = Float.parseFloat(weitht);
				statureIncm = Integer.parseInt(stature);
			}
		}
	}
	
    public void setSyncCallBack(StepSyncCallBack callback){
    	mCallback = callback;
    }
    
    public void setUserId(String userId) {
    	mUserId = userId;
    	if (null == userId) {
			LogUtils.e(TAG, "setUserId() param is null!");
		}
    }

	/**
	 * Swaps the dialog content for the prompt layout and reassigns mDialogView, so the later
	 * doHide animates the prompt instead of the progress view. The prompt stays up for 500 ms on
	 * success, 1000 ms when there is no data, and 3000 ms for errors, and then it hides itself.
	 */
	private void showPromptUI(int type){
	    mDialogView = mInflater.inflate(R.layout.step_error_prompt_layout, null, false);
	    mErrorTypeView = (TextView)mDialogView.findViewById(R.id.result_tv);
	    mErrorSuggestionView = (TextView)mDialogView.findViewById(R.id.suggestion_tv);
	    setContentView(mDialogView);
	    long delayMS = 3000;
	    View imageView = mDialogView.findViewById(R.id.prompt_image);
	    if (type == ERROR_TYPE_SUCESS) {
	        mErrorTypeView.setText(R.string.step_sync_ok);
            imageView.setVisibility(View.GONE);
            delayMS = 500;
        }else if (ERROR_TYPE_NO_AVAILD_DATA == type) {
            mErrorTypeView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            delayMS = 1000;
        }else{
            mErrorTypeView.setText(R.string.step_sync_error);
            imageView.setVisibility(View.VISIBLE);
        }
	    // The suggestion text always comes from the table. The row is the error type and the
	    // column is the sync path.
	    mErrorSuggestionView.setText(ERROR_STRING_ARRAY[type][mStepEntry]);
	    mDialogView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
	    		doHide();
			}
		}, delayMS);		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		mIsCanceled = false;
		mProgressView.setProgress(0);
        mProgressHint.setTextColor(Color.rgb(0x1e, 0x8c, 0x00));
        mProgressHint.setText("0%");
		doShow();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
        if (mCoolWatchReceiver != null) {
            mContext.unregisterReceiver(mCoolWatchReceiver);
        }
	}
	
    /**
     * Slides the current view upward by the dialog height plus its top offset in the window, so it
     * ends fully off-screen. Any running animation is ended first so that only one animator owns
     * translationY.
     */
    private void doHide() {
        if (mCurrentShowAnim != null) {
            mCurrentShowAnim.end();
        }
        mDialogView.setAlpha(1f);
        float endingY = -mDialogHeight;
        int[] topLeft = {0, 0};
        mDialogView.getLocationInWindow(topLeft);
        endingY -= topLeft[1];
        ObjectAnimator anim = ObjectAnimator.ofFloat(mDialogView, "translationY", endingY);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.setDuration(500);
        anim.addListener(mHideListener);
        mCurrentShowAnim = anim;
        anim.start();
    }
    /**
     * Places the view above the window by the same amount doHide uses, then animates translationY
     * back to 0 over 500 ms. Translation is cleared before getLocationInWindow so the measured
     * offset is the resting position.
     */
    private void doShow(){
        if (mCurrentShowAnim != null) {
          mCurrentShowAnim.end();
      }
      mDialogView.setVisibility(View.VISIBLE ); 	
      mDialogView.setTranslationY(0f);
      float startingY = -mDialogHeight;
      int[] topLeft = {0, 0};
      mDialogView.getLocationInWindow(topLeft);
      startingY -= topLeft[1];
      mDialogView.setTranslationY(startingY);
      ObjectAnimator anim = ObjectAnimator.ofFloat(mDialogView, "translationY", 0f);
      anim.setInterpolator(new AccelerateDecelerateInterpolator());
      anim.setDuration(500);
      anim.addListener(mShowListener);
      mCurrentShowAnim = anim;
      anim.start();
    }
    /**
     * After the slide-out, stops the device, resets the view for the next show and dismisses the
     * dialog. It then calls onSyncSuccess only if mIsSyncSuccess is set, and onSyncFailed in every
     * other case.
     */
    final Animator.AnimatorListener mHideListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            stopDevices();
            mIsFirstShow = true;
            mDialogView.setTranslationY(0f);
            mDialogView.setVisibility(View.GONE);
            mCurrentShowAnim = null;
            dismiss();
            if (mCallback != null) {
                if (mIsSyncSuccess) {
                    mCallback.onSyncSuccess(mSavedRecordId);
                    mIsSyncSuccess = false;
                    mSavedRecordId = null;
                }else {
                    mCallback.onSyncFailed();
                }   
            }
        }
    };
    
    /**
     * Runs once per show cycle. For the hub it starts the protocol connection, queues the opening
     * commands and arms an 8 s watchdog. For the watch it broadcasts the sync request, which arms
     * a 10 s watchdog.
     */
    final Animator.AnimatorListener mShowListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
        	LogUtils.d(TAG, "step, onAnimationEnd, mStepEntry=" + mStepEntry);
            mCurrentShowAnim = null;
            mDialogView.requestLayout();
            if (mIsFirstShow) {
                if (mStepEntry == 0) {
                	mBTDevice.startProtocalConnection(3, mHandler);
                	mHandler.sendEmptyMessage(MSG_SEND_ALCO_STEP_CMD);
                	checkSyncState(8000);
				} else if (mStepEntry == 1) {
					startSyncCoolWatch();
				}
				mIsFirstShow = false;
            }
        }
    };

    /**
     * Runs on the thread that created the dialog, so device callbacks, watch replies and the
     * delayed internal messages all change the shared fields in order. The private fields below
     * build one hub record at a time and keep their values across messages.
     */
    private Handler mHandler = new Handler() {

        private float	mAirPressure	= 0.0f;
        private int		mSteps			= 0;
        private int		mStepsCount		= 0;
        private int		mSaveStepCount	= 0;
        private int		mTimeCost		= 0;
        private long	mMilliSeconds	= 0;
        private int		mSyncState		= 0;

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // bluetooth connection broken
                case 22: {
                    mDialogView.removeCallbacks(mCheckRunnable);
                    stopDevices();
                    mIsSyncSuccess = false;
                    mIsFirstShow = true;
                    mStepRecords.clear();
                    showPromptUI(ERROR_TYPE_BT_BREAKOUT);
                    break;
                }
                // command received from the hub
                case 23: {
                    Cmd cmd = (Cmd) msg.obj;
                    if (null == cmd) {
                        break;
                    }
                    
                    // Until the hub replies with type 3, every other frame re-sends the opening
                    // commands after 200 ms. A type 3 reply switches to mode 3, clears the count
                    // and requests the sync 200 ms later.
                    if (mMode != 3) {
						if (cmd.type == 3) {
							mStepsCount = 0;
							mMode = 3;
		                    mBTDevice.setConnectionMode(mMode);
							mHandler.sendEmptyMessageDelayed(MSG_SEND_ALCO_STEP_SYNC_CMD, 200);
						} else {
							mHandler.sendEmptyMessageDelayed(MSG_SEND_ALCO_STEP_CMD, 200);
						}
						break;
                    }else {
                    	LogUtils.d(TAG, "step, mIsCanceled=" + mIsCanceled);
                        if (mIsCanceled) {
                        	break;
						}
                        // step record count
                        if (cmd.type == 14) {
                            if (0 == mStepsCount) {
                                mStepsCount = (cmd.data[0] & 0xFF) << 24 | (cmd.data[1] & 0xFF) << 16 | (cmd.data[2] & 0xFF) << 8 | (cmd.data[3] & 0xFF);
                                mSaveStepCount = mStepsCount;
                                LogUtils.d(TAG, "step, mStepsCount=" + mStepsCount);
                                mProgressView.setProgress(10);
                                mProgressHint.setTextColor(Color.rgb(0x1e, 0x8c, 0x00));
                                mProgressHint.setText("10%");
                                // Each accepted frame re-arms the watchdog, so the 8 s limit
                                // measures the silence between frames rather than the whole
                                // transfer.
                                checkSyncState(8000);
                            } else {
                                LogUtils.e(TAG, "receive step count cmd. but step count now is not 0!");
                            }
                        // record start time
                        }else if (cmd.type == 15) {
                            if (mStepsCount > 0) {
                                if (mSyncState == 0 || mSyncState == SYNC_END_TIME_SUCCESS) {
                                    mSyncState = SYNC_START_TIME_SUCCESS;
                                }else {
                                    LogUtils.e(TAG, "cmd is HUB_STEP_START_TIME_REACHED, but mSyncState is not SYNC_END_TIME_SUCCESS!");
                                    break;
                                }
                                int year = (cmd.data[0] & 0xFF) << 8 | cmd.data[1] & 0xFF;
                                int month = cmd.data[2] & 0xFF;
                                int day = cmd.data[3] & 0xFF;
                                int hour = cmd.data[4] & 0xFF;
                                int minute = cmd.data[5] & 0xFF;
                                int second = cmd.data[6] & 0xFF;
                                mStartTimeBuilder.delete(0, mStartTimeBuilder.length());
                                mStartTimeBuilder.append(year).append("-").append(month).append("-").append(day);
                                mStartTimeBuilder.append(" ").append(hour).append(":").append(minute).append(":").append(second);
                                LogUtils.d(TAG, "step, start time, year=" + year + ", month=" + month + ", day=" + day + ", hour=" + hour + ", minute=" + minute + ", second=" + second);
								// Progress spans 10 to 100, with each record worth
								// 90/mSaveStepCount points, split into quarters by its four
								// frames. With 4 records and none finished: (0 + 0.25) * 90 / 4 =
								// 5.625, truncated to 5, plus 10 gives 15%.
								int progress = (int) ((mSaveStepCount - mStepsCount + 0.25f) * 90f / mSaveStepCount) + 10;
                                LogUtils.d(TAG, "step, progress=" + progress);
                                mProgressView.setProgress(progress);
                                // Below 50% the percentage text is green, and from 50% it is
                                // white. The same rule is repeated at every progress update.
                                if (progress < 50) {
                                	mProgressHint.setTextColor(Color.rgb(0x1e, 0x8c, 0x00));
								}else {
		                        	mProgressHint.setTextColor(Color.WHITE);
								}
                                mProgressHint.setText(progress + "%");
                                checkSyncState(8000);
                            }
                        // air pressure data
                        }else if (cmd.type == 17) {
                            if (mStepsCount > 0) {
                                if (mSyncState == SYNC_START_TIME_SUCCESS) {
                                    mSyncState = SYNC_AIR_PRESSURE_SUCCESS;
                                }else {
                                    LogUtils.e(TAG, "cmd is HUB_AIR_PRESSURE_DATA_REACHED, but mSyncState is not SYNC_START_TIME_SUCCESS!");
                                    break;
                                }
                                // The first word is divided by 10 as an integer before being
                                // converted to float, and the second word is divided by 1000. For
                                // example, words 1013 and 500 give a = 101 and b = 0.5, so
                                // mAirPressure is 101.5.
                                float a = ((cmd.data[0] & 0xFF) << 8 | cmd.data[1] & 0xFF) / 10;
                                float b = (cmd.data[2] & 0xFF) << 8 | (cmd.data[3] & 0xFF);
                                b = b / 1000;
                                mAirPressure =(a + b);
                                LogUtils.d(TAG, "step, mAirPressure=" + mAirPressure + ", a=" + a + ", b=" + b);
								int progress = (int) ((mSaveStepCount - mStepsCount + 0.5f) * 90f / mSaveStepCount) + 10;
                                mProgressView.setProgress(progress);
                                if (progress < 50) {
                                	mProgressHint.setTextColor(Color.rgb(0x1e, 0x8c, 0x00));
								}else {
		                        	mProgressHint.setTextColor(Color.WHITE);
								}
                                mProgressHint.setText(progress + "%");
                                checkSyncState(8000);
                            }
                        // step data
                        }else if (cmd.type == 13) {
                            if (mStepsCount > 0) {
                                if (mSyncState == SYNC_AIR_PRESSURE_SUCCESS) {
                                    mSyncState = SYNC_STEPS_SUCCESS;
                                }else {
                                    LogUtils.e(TAG, "cmd is HUB_STEP_DATA_REACHED, but mSyncState is not SYNC_AIR_PRESSURE_SUCCESS!");
                                    break;
                                }
                                mSteps = (cmd.data[0] & 0xFF) << 24 | (cmd.data[1] & 0xFF) << 16 | (cmd.data[2] & 0xFF) << 8 | (cmd.data[3] & 0xFF);
                                LogUtils.d(TAG, "step, mSteps="+mSteps);
								int progress = (int) ((mSaveStepCount - mStepsCount + 0.75f) * 90f / mSaveStepCount) + 10;
                                mProgressView.setProgress(progress);
                                if (progress < 50) {
                                	mProgressHint.setTextColor(Color.rgb(0x1e, 0x8c, 0x00));
								}else {
		                        	mProgressHint.setTextColor(Color.WHITE);
								}
                                mProgressHint.setText(progress + "%");
                                checkSyncState(8000);
                            }
                        // record end time
                        }else if (cmd.type == 16) {
                            if (mStepsCount > 0) {
                                if (mSyncState == SYNC_STEPS_SUCCESS) {
                                    mSyncState = SYNC_END_TIME_SUCCESS;
                                }else {
                                    LogUtils.e(TAG, "cmd is HUB_STEP_END_TIME_REACHED, but mSyncState is not SYNC_STEPS_SUCCESS!");
                                    break;
                                }
                                int year = (cmd.data[0] & 0xFF) << 8 | cmd.data[1] & 0xFF;
                                int month = cmd.data[2] & 0xFF;
                                int day = cmd.data[3] & 0xFF;
                                int hour = cmd.data[4] & 0xFF;
                                int minute = cmd.data[5] & 0xFF;
                                int second = cmd.data[6] & 0xFF;
								// At the end frame the record counts as finished. With 4 records
								// and this the last one (mStepsCount 1), (3 + 1) * 90 / 4 + 10
								// gives 100%.
								int progress = (int) ((mSaveStepCount - mStepsCount + 1) * 90f / mSaveStepCount) + 10;
                                mProgressView.setProgress(progress);
                                if (progress < 50) {
                                	mProgressHint.setTextColor(Color.rgb(0x1e, 0x8c, 0x00));
								}else {
		                        	mProgressHint.setTextColor(Color.WHITE);
								}
                                mProgressHint.setText(progress + "%");
                                mEndTimeBuilder.delete(0, mEndTimeBuilder.length());
                                mEndTimeBuilder.append(year).append("-").append(month).append("-").append(day);
                                mEndTimeBuilder.append(" ").append(hour).append(":").append(minute).append(":").append(second);
                                LogUtils.d(TAG, "step, end time, year=" + year + ", month=" + month + ", day=" + day + ", hour=" + hour + ", minute=" + minute + ", second=" + second);
                                // Both timestamps use the unpadded year-month-day
                                // hour:minute:second text built above, which the shared yyyy-MM-dd
                                // HH:mm:ss parser reads back. The span is in whole minutes and the
                                // start is in epoch millis.
                                String startTime = mStartTimeBuilder.toString();
                                String endTime = mEndTimeBuilder.toString();
                                mTimeCost = getTimeCost(startTime, endTime);
                                mMilliSeconds = getTime(startTime);
                                //save data				                                
                                ContentValues value = new ContentValues();
                                value.put("ap", mAirPressure);
                                value.put("step", mSteps);
                                value.put("time_span", mTimeCost);
                                value.put("start_time", mMilliSeconds);
                                mStepRecords.add(value);
                                // The per-record accumulators are cleared so the next record
                                // starts from zero.
                                mAirPressure = 0;
                                mSteps = 0;
                                mTimeCost = 0;
                                mMilliSeconds = 0;
                                mStepsCount--;
                                // When the last record arrives, saving runs 500 ms later. The
                                // watchdog armed just below stays pending until the save handler
                                // removes it.
                                if (mStepsCount == 0) {
                                    sendEmptyMessageDelayed(MSG_SAVE_STEP_RESULT,500);
                                }
                                checkSyncState(8000);
                            }
                        }
                    }
                    break;
                }

                case MSG_SAVE_STEP_RESULT: {
                    // Finishes at 100%, and on the hub path writes two closing command frames
                    // before saving. savaSyncData stops the device and, if a user id is set, shows
                    // the result prompt.
                    mDialogView.removeCallbacks(mCheckRunnable);
                    mProgressView.setProgress(100);
                    mProgressHint.setTextColor(Color.WHITE);
                    mProgressHint.setText("100%");
                	if (mStepEntry == 0) {
					    byte[] setTimeCmd = protcol.encodeCmd(12, null);
					    mBTDevice.writeData(setTimeCmd, 0, setTimeCmd.length);
	                    byte[] endSyncCmd = protcol.encodeCmd(8);
	                    mBTDevice.writeData(endSyncCmd, 0, endSyncCmd.length);
					}
                    savaSyncData();
                    mStepRecords.clear();
                    mIsSyncSuccess = false;
                    mSavedRecordId = null;
                    // Setting mIsCanceled makes any late hub frames ignored. The watchdog is
                    // removed again after saving, because the save path can post new work.
                    mIsCanceled = true;
                    mDialogView.removeCallbacks(mCheckRunnable);
                    // Without a user id savaSyncData returns before showing any prompt, so the
                    // dialog is hidden directly here.
                    if (mUserId == null) {
                        doHide();
                    }
                    break;
                }
                
                case MSG_SEND_ALCO_STEP_CMD : {
                    // Opens the hub exchange with two command frames and asks BTDevice to watch
                    // for a connection timeout. The handshake in case 23 repeats this message
                    // until the hub answers with type 3.
                    byte[] syncStartCmd = protcol.encodeCmd(5);
                    mBTDevice.writeData(syncStartCmd, 0, syncStartCmd.length);
                    byte[] getVersionCmd = protcol.encodeCmd(0);
                    mBTDevice.writeData(getVersionCmd, 0, getVersionCmd.length);
                    mBTDevice.startMonitorConnectTimeOut();
					break;
				}
                
                case MSG_SEND_ALCO_STEP_SYNC_CMD : {
				    byte[] syncCmd = protcol.encodeCmd(7);
				    mBTDevice.writeData(syncCmd, 0, syncCmd.length);
					break;
				}

                // step data received from the watch
                case 25: {
                    Bundle bundle = (Bundle) msg.obj;
                    getStepData(bundle);
                    break;
                }
                // Posted by stopDevices 1 s after prepareDisconnectDevice, so the disconnect
                // always follows the prepare step.
                case MSG_SEND_CLOSE_DEVICE_CMD:{
                    if(mBTDevice != null) {
                    	mBTDevice.disConnectDevice();
                    }
                    break;
                }
            }
        }
    };


    /**
     * Stores the path. For entry 1 it builds the reply receiver once and registers it on every
     * call, to pair with the unregister in onStop.
     */
    public void setStepSyncEntry(int entry) {
        LogUtils.d(TAG, "step, setStepSyncEntry, entry=" + entry);
        mStepEntry = entry;
        if (mStepEntry == 1) {
            if (mCoolWatchReceiver == null) {
                mCoolWatchReceiver = new BroadcastReceiver(){
                    @Override
                    public void onReceive(Context context,Intent intent){
                        LogUtils.d(TAG, "step, coolwatch, onReceive");
                        Log.i("devtrace","the broadreseive of coolhealth receive");
                        // Only REPLY_STEP intents are forwarded. Their extras travel as message 25
                        // so that parsing and UI updates run on the handler's thread.
                        if(intent.getAction().equals(COOL_WATCH_STEP_REPLAY_ACTION)){
                            Bundle bundle = intent.getExtras();
                            if (mHandler != null) {
                                Message msg = mHandler.obtainMessage(25);
                                msg.obj = bundle;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                };
                mIntentFilter = new IntentFilter(COOL_WATCH_STEP_REPLAY_ACTION);
            }
            mContext.registerReceiver(mCoolWatchReceiver, mIntentFilter);
        }
    }
    
    private void startSyncCoolWatch() {
        LogUtils.d(TAG, "step, startSyncCoolWatch");
        Intent intent = new Intent();
        // FLAG_INCLUDE_STOPPED_PACKAGES lets the request reach apps in the stopped state, which by
        // default do not receive broadcasts.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(COOL_WATCH_STEP_SYNC_ACTION);
        mContext.sendBroadcast(intent);
        Log.i("devtrace","the broadreseive of coolhealth send");
        checkSyncState(10000);
    }
    
    /**
     * Broadcasts an outcome code under "sync_result". The watchdog sends -1, and savaSyncData
     * sends 0 for each record it rejects.
     */
    private void sendCoolWatchSyncResult(int result) {
        LogUtils.d(TAG, "step, sendCoolWatchSyncResult"); 
        Intent intent = new Intent();
        intent.setAction(COOL_WATCH_STEP_RESULT_ACTION);
        intent.putExtra("sync_result", result);
        mContext.sendBroadcast(intent);
    }
    
    /**
     * Converts the watch's list of string maps into records with air pressure 0. An empty or
     * missing list changes nothing, so the 10 s watchdog from startSyncCoolWatch ends the sync.
     * The step value is parsed with Integer.valueOf, which throws NumberFormatException for
     * non-numeric text.
     */
    private void getStepData(Bundle bundle) {
        LogUtils.d(TAG, "step, getStepData");
        if (bundle == null) {
            return;
        }
        Serializable data = bundle.getSerializable(COOL_WATCH_STEP_ITEMS);
        if (data != null) {
            ArrayList<HashMap<String, String>> items = (ArrayList<HashMap<String, String>>) data;
            int size = items.size();
            if (size > 0) {
                mStepRecords.clear();
                for (int i = 0; i < size; i++) {
                    String startTime = items.get(i).get(COOL_WATCH_STEP_START_TIME);
                    String stepValue = items.get(i).get(COOL_WATCH_STEP_VALUE);
                    String endTime = items.get(i).get(COOL_WATCH_STEP_END_TIME);
                    int steps = Integer.valueOf(stepValue);
					// Progress here runs from 0 upward by item index. With 4 items it shows 0, 25,
					// 50 and 75%, and the save handler then sets 100%.
					int progress = (int) ((i / (float) size) * 100);
                    LogUtils.d(TAG, "step, progress=" + progress);
                    mProgressView.setProgress(progress);
                    if (progress < 50) {
                    	mProgressHint.setTextColor(Color.rgb(0x1e, 0x8c, 0x00));
					}else {
                    	mProgressHint.setTextColor(Color.WHITE);
					}
                    mProgressHint.setText(progress + "%");
                    long startMilliSeconds = getTime(startTime);
                    int timeCost = getTimeCost(startTime, endTime);
                    ContentValues contentValue = new ContentValues();
                    contentValue.put("ap", 0.0f);
                    contentValue.put("step", steps);
                    contentValue.put("time_span", timeCost);
                    contentValue.put("start_time", startMilliSeconds);

                    mStepRecords.add(contentValue);
                }
                // The save is posted after 500 ms rather than run directly, matching the hub
                // path's delay. It is the save handler that cancels the watchdog.
                mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						Message.obtain(mHandler, MSG_SAVE_STEP_RESULT).sendToTarget();
					}
				}, 500);
            }
        }
    }

	/**
	 * Always stops the device first. A record is stored only if it has more than 30 steps, a span
	 * above 0 and no more than 43200, and a non-zero start time. For example, 29 steps or a start
	 * time that failed to parse (0) is skipped with a result broadcast of 0.
	 */
	private void savaSyncData() {
    	stopDevices();
    	if(mUserId == null) {
    	    LogUtils.d(TAG, "savaSyncData, mUserId is null");
    	    return;
    	}
		int count = mStepRecords.size();
		LogUtils.d(TAG, "savaSyncData, count=" + count);
		if (count != 0) {
		    Log.i("devtrace","savaSyncData mStepRecords:"+ mStepRecords.toString());
		    for(int i=0;i<count;i++) {
                ContentValues value = mStepRecords.get(i);
                int step = (Integer) value.get("step");
                int time = (Integer) value.get("time_span");
                long milliseconds = (Long) value.get("start_time");
                if (step > 30 && time > 0 && milliseconds != 0 && time <= 12*60*60) {
	                // Distance comes from StepManager's helper in metres and is divided by 1000.
	                // Calories use that distance with the stored weight, so the defaults 60 and
	                // 150 apply when no profile values were loaded.
	                float mkilometer = StepRecord.getMileages(step, statureIncm)/ 1000f;
	                float calories = (float)StepRecord.getCalories(1, mkilometer, weithtKg);
	                StepRecord curOLRecord = new StepRecord();
	                curOLRecord.setUserId(mUserId);
	                curOLRecord.setStartTime(milliseconds);
	                // time_span is in minutes, so the end time is the start time plus time * 60000
	                // ms. For example, a 30-minute span adds 1800000 ms.
	                curOLRecord.setEndTime(milliseconds + time * 60 * 1000L);
	                curOLRecord.setTimeCost(time);
	                curOLRecord.setStepType(2);
	                curOLRecord.setMkilometer(mkilometer);
	                curOLRecord.setCalorie(calories);
	                curOLRecord.setTargetPercent(AppConfig.getStepAmountOfDay(mContext));
	                StepManager.getInstance(mContext).addOLRecord(curOLRecord);
				}else {
		            sendCoolWatchSyncResult(0);
				}
            }
		    
            mStepRecords.clear();
        }
		
            // The success prompt is shown whenever a user id is set, including when every record
            // was filtered out.
            int errtype = ERROR_TYPE_SUCESS;
            showPromptUI(errtype);
    }
    
    /**
     * Returns the whole minutes between two parsed timestamps, truncated toward zero: 90 s apart
     * gives 1. It returns 0 for a null or empty string or a parse failure, and savaSyncData then
     * rejects the record because its span is not above 0.
     */
    private int getTimeCost(String startTime, String endTime) {
        int time = 0;
        if (startTime != null && endTime != null && !startTime.isEmpty() && !endTime.isEmpty()) {
            SimpleDateFormat sd = mDateFormat;
            long minimum = 1000L * 60;
            try {
                long diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime();
                time = (int) (diff / minimum);
                LogUtils.d(TAG, "step, time=" + time);
            } catch (ParseException e) {
                LogUtils.e(TAG, e);
            }
        }
        return time;
    }
    
    /**
     * Returns epoch millis for a timestamp, or 0 when parsing fails. savaSyncData treats a start
     * time of 0 as invalid.
     */
    private long getTime(String time) {
        long tick = 0;
        SimpleDateFormat sd = mDateFormat;
        try {
            tick = sd.parse(time).getTime();
        } catch (ParseException e) {
            LogUtils.e(TAG, e);
        }
        return tick;
    }
    
	/**
	 * Sets the mode back to 0 first, so any later hub frame goes through the handshake branch of
	 * case 23, and schedules the disconnect 1 s later through MSG_SEND_CLOSE_DEVICE_CMD.
	 */
	private void stopDevices(){
	    mMode = 0;
	    mBTDevice.setConnectionMode(mMode);
	    mBTDevice.prepareDisconnectDevice();
	    mHandler.sendEmptyMessageDelayed(MSG_SEND_CLOSE_DEVICE_CMD,1000);
	}
	
    /**
     * Keeps at most one pending watchdog: the single CheckRunnable is removed and posted again
     * with the new delay, so each call pushes the deadline forward instead of adding a timer.
     */
    private void checkSyncState(int dalay) {
        if (mCheckRunnable != null) {
            mDialogView.removeCallbacks(mCheckRunnable);
        }
        if (null == mCheckRunnable) {
            mCheckRunnable = new CheckRunnable();
        }
        mDialogView.postDelayed(mCheckRunnable, dalay);
    }
    
    private class CheckRunnable implements Runnable{

        /**
         * On the watch path it shows the start-the-watch prompt and broadcasts -1. On the hub path
         * it stops the device, drops partial records and shows the timeout prompt. Either prompt
         * hides the dialog after 3 s, and the callback gets onSyncFailed.
         */
        @Override
        public void run() {
        	if (mStepEntry == 1) {
        		showPromptUI(ERROR_TYPE_COOLWATCH_SYNC_FAILED);
        		sendCoolWatchSyncResult(-1);
			} else {
	            stopDevices();
	            mIsSyncSuccess = false;
	            mIsFirstShow = true;
	            mStepRecords.clear();
	            showPromptUI(ERROR_TYPE_SYNC_TIMEOUT);
			}
        }
    }
}
