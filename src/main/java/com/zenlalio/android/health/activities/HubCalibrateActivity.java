/*
 * Runs a Bluetooth chip-calibration session from one button. A click starts a chain of handler
 * messages: connect to the first paired device, or scan and try the found devices in order; open
 * alco mode; request calibration data; collect readings. Once 150 positive readings are held, the
 * window average is written back as the calibration value. This happens when their spread-to-mean
 * ratio falls below 0.015, or after a two-minute timer has fired. Two runnables posted on the
 * content view act as timers. MSG_CALIBRATE_END resets the handler flags, disconnects and restores
 * the button, and the last success time is kept in shared preferences.
 */
package com.zenlalio.android.health.activities;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.menu.ActionBar.OnUpCallback;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.devices.BTDevice;
import com.zenlalio.android.health.devices.Cmd;
import com.zenlalio.android.health.devices.HubCommand;
import com.zenlalio.android.health.usage.UsageManager;
import com.zenlalio.android.health.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HubCalibrateActivity extends BaseActivity {
	private static final String TAG = "HubCalibrateActivity";
	/**
	 * Turns the stored last-calibration millis into the text appended after the label, both at
	 * startup and after a successful write.
	 */
	private static SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Builds the byte frames written to the device; the numeric argument picks the command, as
	 * noted at each call.
	 */
	private HubCommand protcol = new HubCommand();
	/**
	 * Codes 2000 to 2007 are the handler's own steps and sit apart from the small device-event
	 * codes (10 to 23) handled in the same switch.
	 */
	private static final int MSG_SEND_ALCO_OPEN_CMD = 2000;
	private static final int MSG_SEND_ALCO_CALIBRATE_CMD = 2001;
	private static final int MSG_SEND_ALCO_CLOSE_CMD = 2003;

	private static final int MSG_ALCO_PREPARED_CMD = 2002;

	private static final int MSG_GET_PAIRED_DEVICE = 2004;
	private static final int MSG_CONNECT_PAIRED_DEVICE = 2005;
	private static final int MSG_CONNECT_SEARCH_DEVICE = 2006;
	private static final int MSG_CALIBRATE_END = 2007;

	// 0 = default mode, 2 = calibrate mode
	private int mMode = 0;

	private CheckRunnable mCheckRunnable;
	private CalibarateRunnable mCalibrateRunnable;
	private BTDevice mBTDevice;
	private View mContentView;
	private Context mContext;
	private TextView mLastCalibrateTv;
	private TextView mHintTv;
	/**
	 * Paired candidates; a failed connection removes the head, so index 0 is always the next
	 * device to try.
	 */
	private ArrayList<BluetoothDevice> mNonSearchDevices;
	/**
	 * Devices found by a scan, consumed from the head the same way as the paired list.
	 */
	private ArrayList<BluetoothDevice> mSearchedDevice;
	
	private AnimationDrawable mCorrectAnimationDrawable;
	private ImageView mCorrectProgress;
	private View mOperationBtn;
	private TextView mStateTv;
	
	/**
	 * Blocks a second click while a session is running; only MSG_CALIBRATE_END clears it.
	 */
	private boolean mIsCalibrate = false;
	private Resources mResources;
	@Override
	public void onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mContext = this;
		setTitle(getString(R.string.chip_calibration));
		mContentView = inflater.inflate(R.layout.hub_calibrate_layout,
				container);
		mLastCalibrateTv = (TextView) mContentView
				.findViewById(R.id.last_time_tv);
		mOperationBtn = mContentView.findViewById(R.id.do_calibrate_btn);
		mStateTv = (TextView) mContentView.findViewById(R.id.calibrate_state_tv);
		mCorrectProgress = (ImageView) mContentView.findViewById(R.id.calibrate_progress);
		mHintTv = (TextView) mContentView.findViewById(R.id.btn_text_tv);
		mCorrectAnimationDrawable = (AnimationDrawable) mCorrectProgress.getBackground();
		// A stored value of 0 means no calibration has ever been saved, so the label keeps its
		// layout text.
		long lastTime = getLastCalibrateTimeFromPreference();
		if (lastTime > 0) {
			Date date = new Date(lastTime);
			String timestring = mDateFormat.format(date);
			mLastCalibrateTv.setText(mContext.getResources().getString(R.string.last_calibrate_time));
			mLastCalibrateTv
					.append(timestring);
		}
		
		mBTDevice = BTDevice.getInstance();
		// Device events come back through this handler until onDestroy detaches it.
		mBTDevice.setHandler(mHandler);

		mOperationBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!mIsCalibrate) {
					mIsCalibrate = true;
					mCorrectProgress.setVisibility(View.VISIBLE);
					mCorrectAnimationDrawable.start();
					mOperationBtn.setBackgroundResource(R.drawable.correct_progress_bg);
					mHintTv.setText(mContext.getResources().getString(R.string.calibrate_waiting));
					mHintTv.setTextColor(0xff14a000);
					mStateTv.setText("");
					mHandler.sendEmptyMessage(MSG_GET_PAIRED_DEVICE);
				}
			}

		});

	}

	
	@Override
	public void onBindActionBar() {
		super.onBindActionBar();
		setIcon(null);
		setUpCallback(new OnUpCallback() {

			@Override
			public void onClick() {
				backToConnect();
			}
		});

	}

	/**
	 * Disconnects and cancels both timers before closing, so no posted runnable fires after the
	 * activity is gone.
	 */
	private void backToConnect() {
			
			stopDevices();
			finish();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBTDevice.setHandler(null);
	}

	private Handler mHandler = new Handler() {
		// Size of the sliding window of readings; no calibration decision is made until it is
		// full.
		private static final int CALIBRATE_VALUE_NUMBER = 150;
		private ArrayList<Integer> mR0ArrayList = new ArrayList<Integer>();
		// Acceptance limit for standard deviation divided by mean, e.g. mean 1000 and deviation 10
		// give 0.01, which passes.
		private float mCalibrateValue = (float) 0.015;
		// The calibration value sent to the device, high byte first.
		private byte mR0Data[] = new byte[2];
		private boolean mAlcoPrepared = false;
		private boolean mAlcoDataReceived = false;
		private boolean mCalibrateSuccess = false;
		
		@Override
		public void handleMessage(Message msg) {
			int calibValue = 0;
			switch (msg.what) {
			case MSG_GET_PAIRED_DEVICE :
				LogUtils.d(TAG, "calibrate, get paired devices");
				// Paired devices are tried before any scan; a scan is started only when this list
				// is empty.
				mNonSearchDevices = mBTDevice.getNonSearchDevices();
				if (mNonSearchDevices.size() > 0) {
					sendEmptyMessage(MSG_CONNECT_PAIRED_DEVICE);
				} else {
					if (mBTDevice != null) {
						// Connection continues from case 11 once the scan finishes.
						mBTDevice.searchDevices();
					}
				}
				break;
			case MSG_CONNECT_PAIRED_DEVICE:
				LogUtils.d(TAG, "calibrate, connect paired device");
				  if (mNonSearchDevices != null) {
					  int size = mNonSearchDevices.size();
					  if (size > 0) {
						  mBTDevice.connectDevice(mNonSearchDevices.get(0));
					  }
				  
				  }
				break;
			case MSG_CONNECT_SEARCH_DEVICE:
				LogUtils.d(TAG, "calibrate, connect search device");
				  if (mSearchedDevice != null) {
					  int size = mSearchedDevice.size();
					  if (size > 0) {
						  mBTDevice.connectDevice(mSearchedDevice.get(0));
					  } else {
						  // Nothing was found, so the session ends after a two-second pause.
						  sendEmptyMessageDelayed(MSG_CALIBRATE_END, 2000);
					  }
				  
				  }
				break;
			case MSG_SEND_ALCO_OPEN_CMD :
				LogUtils.d(TAG, "calibrate, send open cmd");
				// Drops any delayed retry still queued from case 23, so at most one open command
				// runs per pass.
				removeMessages(MSG_SEND_ALCO_OPEN_CMD);
				// 1 = open command
				byte[] openCmd = protcol.encodeCmd(1);
					mBTDevice
							.writeData(openCmd, 0, openCmd.length);
					// 0 = query command
					byte[] queryCmd = protcol.encodeCmd(0);
					mBTDevice.writeData(queryCmd, 0, queryCmd.length);
					mBTDevice.startMonitorConnectTimeOut();
					// If no data arrives within 8 seconds, CheckRunnable sends the close command
					// and ends the session.
					checkSyncState(8000);
				break;
			case MSG_SEND_ALCO_CALIBRATE_CMD :
				LogUtils.d(TAG, "calibrate, send data cmd");
				removeMessages(MSG_SEND_ALCO_CALIBRATE_CMD);
				// 17 = request data command
				byte[] alcoCaliCmd = protcol.encodeCmd(17);
				mBTDevice
				.writeData(alcoCaliCmd, 0, alcoCaliCmd.length);
				// Same timer with a shorter window while waiting for the first data packet.
				checkSyncState(3000);
				break;
				
			case MSG_ALCO_PREPARED_CMD :
				LogUtils.d(TAG, "calibrate, alco prepared");
				removeMessages(MSG_ALCO_PREPARED_CMD);
				// Sampling starts only now, five seconds after the first data packet; readings
				// that arrived earlier were not counted.
				mAlcoPrepared = true;
				if (mCheckRunnable != null) {
					mContentView.removeCallbacks(mCheckRunnable);
				}
				// Starts the two-minute limit after which the next full window is accepted
				// whatever its ratio.
				checkCalibrateState(120000);
				break;
			case MSG_SEND_ALCO_CLOSE_CMD :
				LogUtils.d(TAG, "calibrate, send close cmd");
				removeMessages(MSG_SEND_ALCO_CLOSE_CMD);
				// 2 = close command
				byte cdata[] = protcol.encodeCmd(2);
				mBTDevice
						.writeData(cdata, 0, cdata.length);
				// Closing always ends the session, whether it came from success or from a timer.
				mHandler.sendEmptyMessage(MSG_CALIBRATE_END);
				break;
			case MSG_CALIBRATE_END :
				LogUtils.d(TAG, "calibrate end");
				mAlcoPrepared = false;
				mAlcoDataReceived = false;
				mIsCalibrate = false;
				// Cleared here so a new session starts with the full ratio test again.
				mCalibrateEnd = false;
				mR0ArrayList.clear();
				stopDevices();
				mCorrectAnimationDrawable.stop();
				mOperationBtn.setBackgroundResource(R.drawable.btn_bg_purple);
				mHintTv.setTextColor(0xffffffff);
				mCorrectProgress.setVisibility(View.GONE);
				// The success flag is read before being reset so the button text shows the outcome
				// of this session.
				if (mCalibrateSuccess) {
					mHintTv.setText(mContext.getResources().getString(R.string.start_calibrate));
					mStateTv.setText("");
				} else {
					mHintTv.setText(mContext.getResources().getString(R.string.restart_calibrate));
					mStateTv.setText(mContext.getResources().getString(R.string.calibrate_failed));
				}
				mCalibrateSuccess = false;
				break;
			case 10: // scan started
				LogUtils.d(TAG, "calibrate, scanning...");
				break;

			case 11: // scan finished
				LogUtils.d(TAG, "calibrate, scan finished");
				mSearchedDevice = mBTDevice.getSearchedDevices();
				// A scan only runs when no paired device was left, so this branch connects to the
				// scan results.
				if (!(mNonSearchDevices != null && mNonSearchDevices.size() > 0)) {
					sendEmptyMessage(MSG_CONNECT_SEARCH_DEVICE);
				} else {
					LogUtils.d(TAG, "hub, non search device, size=" + mNonSearchDevices.size());
				}
				break;
			case 12: // pairing
				LogUtils.d(TAG, "calibrate, pare...");
				break;
			case 14: // device connected
				LogUtils.d(TAG, "calibrate, device connected");
				mBTDevice.startProtocalConnection(3, mHandler);
				mHandler.sendEmptyMessage(MSG_SEND_ALCO_OPEN_CMD);
				break;
			case 15: // device connect failed
				LogUtils.d(TAG, "calibrate, device connect failed");
				// Drops the device that just failed; paired devices are exhausted before the
				// searched list is tried.
				if (mNonSearchDevices != null && mNonSearchDevices.size() > 0) {
					mNonSearchDevices.remove(0);
					if (mNonSearchDevices.size() > 0) {
						sendEmptyMessage(MSG_CONNECT_PAIRED_DEVICE);
						break;
					} 
				}
				
				// With no searched device left to try, the session ends as failed.
				if (mSearchedDevice != null) {
					if (mSearchedDevice.size() > 0) {
						mSearchedDevice.remove(0);
						if (mSearchedDevice.size() > 0) {
							sendEmptyMessage(MSG_CONNECT_SEARCH_DEVICE);
						} else {
							sendEmptyMessage(MSG_CALIBRATE_END);
						}
						
					} else {
						sendEmptyMessage(MSG_CALIBRATE_END);
					}
				} else {
					sendEmptyMessage(MSG_CALIBRATE_END);
				}
				

				break;
			case 22: // protocol disconnected
				LogUtils.d(TAG, "calibrate, protocal disconnected");
				removeMessages(22);
				Toast.makeText(mContext, R.string.text_bt_device_disconnected,
						Toast.LENGTH_LONG).show();
				sendEmptyMessage(MSG_CALIBRATE_END);
				break;
			case 23: // command received from the device
				Cmd cmd = (Cmd) msg.obj;
				if (cmd != null) {
					// Until the device reports type 2 the open command is retried every 200 ms;
					// after that, data is requested.
					if (mMode != 2) {
						// 2 = current mode is alco mode
						if (cmd.type == 2) {
							LogUtils.d(TAG, "calibrate, current mode is alco mode");
							mMode = 2;
							mBTDevice.setConnectionMode(mMode);
							sendEmptyMessageDelayed(
									MSG_SEND_ALCO_CALIBRATE_CMD, 200);
						} else {
							LogUtils.d(TAG, "calibrate, try to open alco mode");
							sendEmptyMessageDelayed(MSG_SEND_ALCO_OPEN_CMD, 200);
						}
					} else {
						// 10 = calibration data
						if (cmd.type == 10) {
							
							// The first data packet arms the five-second warm-up and resets the
							// 8-second timer.
							if (!mAlcoDataReceived) {
								sendEmptyMessageDelayed(MSG_ALCO_PREPARED_CMD, 5000);
								mAlcoDataReceived = true;
								checkSyncState(8000);
							}
							if (mAlcoPrepared) {
							// Big-endian 16-bit reading, e.g. bytes 0x03, 0xE8 give 1000; the
							// result is never negative.
							calibValue = (cmd.data[0] & 0xFF) << 8
									| (cmd.data[1] & 0xFF);
							// Zero readings are ignored and do not enter the window.
							if (calibValue > 0) {
								int size = mR0ArrayList.size();
								// Removing the oldest reading keeps the window at 150 entries.
								if (size >= CALIBRATE_VALUE_NUMBER) {
									mR0ArrayList.remove(0);
								} 
								mR0ArrayList.add(calibValue);
								LogUtils.d(TAG, "calibrate, data=" + calibValue);
								size = mR0ArrayList.size();
								if (size >= CALIBRATE_VALUE_NUMBER) {
									double vari = getVariance(mR0ArrayList);
									double average = getAverage(mR0ArrayList);
									double ratio = vari/average;
									LogUtils.d(TAG, "calibarate, vari=" + vari + ", avergae=" + average
											+ ", ratio=" + ratio + ", mCalibrateEnd=" + mCalibrateEnd);
									// Accepts a steady window, or any full window once the time
									// limit passed; the success flag stops a second write before
									// the session ends.
									if ((ratio < mCalibrateValue || mCalibrateEnd) && !mCalibrateSuccess) {
										// The average is truncated to int first, e.g. 1000.7
										// becomes 1000, sent as 0x03 then 0xE8.
										mR0Data[0] = (byte) (((int) average & 0xff00) >> 8);
										mR0Data[1] = (byte) ((int) average & 0xff);
										// 15 = set calibration value command
										byte caliCmd[] = protcol.encodeCmd(15,
												mR0Data);
										mBTDevice.writeData(caliCmd, 0, caliCmd.length);
										// Records the success time before the label below is
										// refreshed from the same preference.
										setCalibrateTimeToPreference(System.currentTimeMillis());
										mHandler.sendEmptyMessage(MSG_SEND_ALCO_CLOSE_CMD);
										long lastTime = getLastCalibrateTimeFromPreference();
										if (lastTime > 0) {
											Date date = new Date(lastTime);
											String timestring = mDateFormat.format(date);
											mLastCalibrateTv.setText(mContext.getResources().getString(R.string.last_calibrate_time));
											mLastCalibrateTv
													.append(timestring);
										}
										// Both timers are cancelled, so only the close command
										// queued above ends the session.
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
			default:
				break;
			}
		}
	};
	/**
	 * Set by CalibarateRunnable after two minutes and read in the data branch; reset in
	 * MSG_CALIBRATE_END.
	 */
	private boolean mCalibrateEnd = false;

	private void stopDevices() {
		if (mCheckRunnable != null) {
			mContentView.removeCallbacks(mCheckRunnable);
		}

		if (mCalibrateRunnable != null) {
			mContentView.removeCallbacks(mCalibrateRunnable);
		}
		
		// Resets the mode so the next session starts from the open-command step.
		mMode = 0;
		mBTDevice.setConnectionMode(mMode);
		if (mBTDevice != null) {
			mBTDevice.prepareDisconnectDevice();
			mBTDevice.disConnectDevice();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean res;
		// Only a completed, tracked back press triggers cleanup; other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking()
				&& !event.isCanceled()) {
			backToConnect();
			res = true;
		} else {
			res = super.onKeyUp(keyCode, event);
		}
		return res;
	}

	@Override
	protected void onStart() {
		super.onStart();
		UsageManager.getInstance(this).setActivityStart(HubCalibrateActivity.class.getSimpleName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		UsageManager.getInstance(this).setActivityStop(HubCalibrateActivity.class.getSimpleName());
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

	/**
	 * Returns 0 when no calibration time was ever stored.
	 */
	private long getLastCalibrateTimeFromPreference() {
		SharedPreferences sp = getSharedPreferences("Calibrate",
				Context.MODE_PRIVATE);
		return sp.getLong("LastTime", 0);
	}

	/**
	 * commit writes synchronously and reports success; the caller ignores the result.
	 */
	private boolean setCalibrateTimeToPreference(long time) {

		SharedPreferences sp = getSharedPreferences("Calibrate",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putLong("LastTime", time);
		return editor.commit();
	}

	/**
	 * Arithmetic mean; an empty list would give 0/0, but the caller only passes a full window.
	 */
	private double getAverage(ArrayList<Integer> data) {
		double average = 0;
		int size = data.size();
		for (int i = 0; i < size; i++) {
			average = average + data.get(i);
		}

		return average / size;
	}

	/**
	 * Returns the square root of the mean squared deviation, a population standard deviation,
	 * which the caller divides by the mean.
	 */
	private double getVariance(ArrayList<Integer> data) {
		double average = getAverage(data);

		double square = 0;
		int size = data.size();
		for (int i = 0; i < size; i++) {
			square = square + Math.pow((data.get(i) - average), 2);
		}
		return Math.sqrt(square / size);
	}

	/**
	 * Replaces any pending check with a new one, reusing a single runnable so only one is ever
	 * queued.
	 */
	private void checkSyncState(int delay) {
		if (mCheckRunnable != null) {
			mContentView.removeCallbacks(mCheckRunnable);
		}
		if (mCheckRunnable == null) {
			mCheckRunnable = new CheckRunnable();
		}
		mContentView.postDelayed(mCheckRunnable, delay);
	}

	/**
	 * Same rescheduling pattern for the two-minute time limit.
	 */
	private void checkCalibrateState(int delay) {
		if (mCalibrateRunnable != null) {
			mContentView.removeCallbacks(mCalibrateRunnable);
		}
		if (mCalibrateRunnable == null) {
			mCalibrateRunnable = new CalibarateRunnable();
		}
		mContentView.postDelayed(mCalibrateRunnable, delay);
	}

	/**
	 * Fires when the set time passes without the timer being reset or cancelled, and turns that
	 * into a close command.
	 */
	private class CheckRunnable implements Runnable {

		@Override
		public void run() {
			LogUtils.d(TAG, "CheckRunnable, calibarate, run");
			mHandler.sendEmptyMessage(MSG_SEND_ALCO_CLOSE_CMD);
		}

	}

	/**
	 * Only raises the flag; the next full window of readings acts on it.
	 */
	private class CalibarateRunnable implements Runnable {

		@Override
		public void run() {
			LogUtils.d(TAG, "CalibarateRunnable, calibarate, run");
			mCalibrateEnd = true;
		}

	}

}
