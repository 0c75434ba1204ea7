/*
 * Runs a workout session as a background service: broadcasts start, stop or discard the session, a
 * one-second handler tick advances the elapsed time, and either filtered GPS fixes or the step
 * sensor feed the distance total. GPS fixes from GPSEngine pass through MyGPSCallBack's coordinate
 * transform into onLocationChanged, which filters them through a small buffer before promoting one
 * to curPoint and, in GPS mode, adding the leg from lastPoint. In sensor mode, the step count
 * times a step length gives the distance. Each new distance goes through calculateStepParams,
 * which broadcasts distance, speed, calories and pace to the screens, and kiloProcess, which
 * speaks and saves a split per whole kilometer. The isStart flag, set by the start broadcast
 * through resetData, gates the timer, sensor counting and record writes; the stop broadcast builds
 * the session record, saves it when valid, and stops the service.
 */
package com.zenlalio.android.health.record;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.core.AMapLocException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.iflytek.client.speech.config.VaMscConfig;
import com.iflytek.client.speech.impl.SpeechRecognizer;
import com.iflytek.client.speech.impl.SpeechSynthesizer;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.activities.StepMainStart;
import com.zenlalio.android.health.activities.StepMapMainStart;
import com.zenlalio.android.health.activities.StepStart;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.app.AppContext;
import com.zenlalio.android.health.component.ComponentFactory;
import com.zenlalio.android.health.zalrelor.BaseUserInfo;
import com.zenlalio.android.health.util.DateUtils;
import com.zenlalio.android.health.util.GPSCorrectUtils;
import com.zenlalio.android.health.util.LocationUtils;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.SensorUtils;
import com.zenlalio.android.health.util.UIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as the listener for the step sensor chosen in initStepSensor, so
 * onSensorChanged runs on this object until onDestroy unregisters it.
 */
public class StepService extends Service implements SensorEventListener {
	private static final String TAG = "StepService";
	private static final boolean IS_TEST = false;

	private AppContext mAppContext;

	// --------------------common-----------------
	// user weight, unit kg
	private float weithtKg = 60;

	/**
	 * Default log file names; initParams replaces all three with names carrying the creation time,
	 * so each service instance appends to fresh files.
	 */
	private String oriPtsFile = "ori.txt";
	private String filterPtFile = "filter.txt";
	private String gpsStatusFile = "gpsstatus.txt";
	/**
	 * step mode from App Setting: 0 = by phone (GPS), 1 = by sensor
	 */
	private int stepMode = 0;

	/**
	 * running from App Setting or Step start page
	 */
	private int stepType = 0;

	/**
	 * True from a start broadcast until the session is stopped or discarded; the timer tick,
	 * sensor counting, track point saving, kilometer splits and the session save do nothing while
	 * it is false.
	 */
	private boolean isStart = false;
	/** Save the step count when the sensor boot ,by sensor */
	private int mStepCountSinceBoot = 0, mRelativeStepOffset = 0,
			mRelativeStepCount = 0;
	/**
	 * Set to false on the first counted sensor event and never set back in this class, so the
	 * offset reset it triggers happens once per service instance.
	 */
	private boolean isStepBoot = true;

	// ---------------------GPS model----------------------
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * Recent accepted fixes awaiting filtering; onLocationChanged acts only once it holds three,
	 * then drops one point when the validity check returns 1 or 2.
	 */
	private List<AMapLocation> locPointsBuffer;

	/**
	 * Meters per step for sensor-mode distance; initStepMode sets 0.78 for step type 0 and 1.01
	 * for type 1, and any other type keeps the current value.
	 */
	private double mStepLength = 1.010;

	// --------------------TimeReceiver--------------------

	private long stepMinutes = 0, stepSeconds = 0, locationChangeSeconds = 0;

	// --------------------GPS model-----------------------
	private GPSEngine gpsEngine;
	/**
	 * Receives fixes from gpsEngine and forwards them, transformed, to onLocationChanged.
	 */
	private MyGPSCallBack gpsCallBack;
	/**
	 * 最新Gps点坐标——MyAMapLocation
	 */
	private AMapLocation curPoint = null, lastPoint = null;;

	private GpsStatus.Listener mGpsStatusListener = null;;

	/**
	 * Total session distance in meters: summed straight-line legs in GPS mode, or recomputed as
	 * steps times step length in sensor mode; zeroed by resetData.
	 */
	private double sumDistance = 0;
	/**
	 * steps distance
	 */
	private int disInt = 0;

	/**
	 * mean speed since start step
	 */
	private float meanSpeed = 0;

	// ----------------------------Sensor model---------------------------
	/**
	 * Sensor Manager
	 */
	private SensorManager mSensorManager;
	/**
	 * Counter Sensor
	 */
	private Sensor mCounter;
	// ----------------------------Timer model---------------------------
	private Handler mTimer = new Handler();

	// -----------------------entity model----------------------------
	private StepRecord curOLRecord, curDBRecord, curTBRecord;
	/**
	 * Read from AppConfig in initStep and copied onto the split and track records there, and onto
	 * the session record at stop.
	 */
	private String mUserID;

	// -----------------------Speech model----------------------------
	// 识别对象
	private SpeechRecognizer mRecognizer;
	// 合成对象
	private SpeechSynthesizer mTts;
	// ----------------------------------------------------------------
	private ScreenStatusReceiver mScreenStatusReceiver;

	// Registration Service------------
	@Override
	public void onCreate() {

		// Order matters: initParams sets mAppContext, which initLocation hands to the GPS engine,
		// and creates the records and buffer that the later steps and callbacks use.
		LogUtils.i(TAG, "onCreate(), isstart=" + isStart);
		super.onCreate();

		initParams();
		initLocation();
		initRegisters();
		initVoiceSystem();
		initStepSensor();
		initWeitht();
		initTimer();
	}

	/**
	 * Promotes the service to the foreground with a notification whose tap opens StepMainStart;
	 * called from the start broadcast handler.
	 */
	private void setForegroud() {
		Notification notification = new Notification(
				R.drawable.ic_step_timeline_walk, getText(R.string.function_step),
				System.currentTimeMillis());
		PendingIntent p_intent = PendingIntent.getActivity(this, 0,
				new Intent(this, StepMainStart.class), 0);
		notification.setLatestEventInfo(this, getText(R.string.function_step),
				getText(R.string.notification_step_running), p_intent);
		startForeground(6530, notification);
	}

	/**
	 * Fixes flow from the engine into gpsCallBack right after startWork, whether or not a session
	 * is running, so the map position can update before start.
	 */
	private void initLocation() {
		gpsEngine = new GPSEngine();
		gpsEngine.init(mAppContext);
		gpsCallBack = new MyGPSCallBack();
		gpsEngine.registerGPSCallBack(gpsCallBack);
		gpsEngine.startWork();
	}

	/**
	 * The four session actions handled by receiver; both receivers are unregistered in onDestroy.
	 */
	private void initRegisters() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenlalio.android.health.action.STEP_START_ACTION");
		filter.addAction("com.zenlalio.android.health.action.STEP_STOP_ACTION");
		filter.addAction("com.zenlalio.android.health.action.STEP_UNSAVE_ACTION");
		filter.addAction("com.zenlalio.android.health.action.STEP_START_MAP_ACTION");

		registerReceiver(receiver, filter);
		registSreenStatusReceiver();
	}

	private void registSreenStatusReceiver() {
		mScreenStatusReceiver = new ScreenStatusReceiver();
		IntentFilter screenStatusIF = new IntentFilter();
		screenStatusIF.addAction(Intent.ACTION_SCREEN_ON);
		screenStatusIF.addAction(Intent.ACTION_SCREEN_OFF);

		registerReceiver(mScreenStatusReceiver, screenStatusIF);
	}

	/**
	 * Builds per-instance log file names and fresh session, split and track records; initStep
	 * later resets and links these records.
	 */
	private void initParams() {
		mAppContext = (AppContext) getApplicationContext();

		oriPtsFile = "ori_" + System.currentTimeMillis() + ".txt";
		filterPtFile = "filter_" + System.currentTimeMillis() + ".txt";
		gpsStatusFile = "gps_" + System.currentTimeMillis() + ".txt";

		locPointsBuffer = new ArrayList<AMapLocation>();

		curOLRecord = new StepRecord();
		curDBRecord = new StepRecord();
		curTBRecord = new StepRecord();
	}

	/**
	 * Creates the recognizer and the synthesizer; mTts speaks the per-kilometer message from
	 * kiloProcess, and both are released in onDestroy.
	 */
	private void initVoiceSystem() {
		// set AitalkConfig
		mRecognizer = SpeechRecognizer.createInstance(getApplicationContext());
		mRecognizer.initAitalk(4);
		mRecognizer.initMsc("YOUR_APP_ID", 15000);
		VaMscConfig.getInstance().setVaPos("Example City");
		VaMscConfig.getInstance().setVaStreet("Example office park");
		VaMscConfig.getInstance().setVaUserId("phone_example_No1");

		// 初始化合成对象
		mTts = SpeechSynthesizer.getInstance(getApplicationContext());
	}

	/**
	 * SensorUtils picks the step sensor type; onSensorChanged asks it again to decide how to read
	 * each event, so both calls must agree.
	 */
	private void initStepSensor() {
		int sensorType = SensorUtils.getSurportStepSensorType(this);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mCounter = mSensorManager.getDefaultSensor(sensorType);

		mSensorManager.registerListener(this, mCounter,
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	private void initTimer() {
		// one tick a second on the main looper, until onDestroy
		mTimer.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Reposting first keeps the tick going even when the GPS-mode check below returns
				// early.
				mTimer.postDelayed(this, 1000);
				if (isStart) {
					if (curPoint == null) {
						Intent it = new Intent();
						it.setAction("com.zenlalio.android.health.action.STEP_GPS_NO_POINT_ACTION");
						StepService.this.sendBroadcast(it);
						// GPS mode needs a point before the time runs
						if (stepMode == 0) {
							return;
						}
					}

					// Example: at 0 min 59 s the next tick makes seconds 60, which rolls over to 1
					// min 0 s.
					stepSeconds++;
					if (stepSeconds >= 60) {
						stepSeconds = 0;
						stepMinutes++;
					}

					// Screens receive the elapsed time once per counted second.
					Intent it = new Intent();
					it.setAction("com.zenlalio.android.health.action.UPDATE_STEP_TIME_ACTION");
					it.putExtra("update_time_minutes", stepMinutes);
					it.putExtra("update_time_seconds", stepSeconds);
					StepService.this.sendBroadcast(it);
				}
			}
		}, 1000);
	}

	/**
	 * Overrides the 60 kg default with the stored weight when one exists; a non-numeric string
	 * makes Float.parseFloat throw NumberFormatException.
	 */
	private void initWeitht() {
		BaseUserInfo mBaseUserInfo = AppConfig.getBaseUserInfo(this);
		if (mBaseUserInfo != null) {
			String weitht = mBaseUserInfo.getWeight();
			if (weitht != null) {
				weithtKg = Float.parseFloat(weitht);
				LogUtils.d(TAG, "user weight is \ufffd\ufffd" + weithtKg + "kg");
			}
		}
	}

	/**
	 * Clears the three records and gives the split and track records the session record's id and
	 * the current user, so rows saved later are linked to this session.
	 */
	private void initStep() {
		mUserID = AppConfig.getUserInfoLocation(this).mUserID;
		if (curOLRecord != null) {
			curOLRecord.resetParams();
			curOLRecord.recycle();
		}
		if (curDBRecord != null) {
			curDBRecord.resetParams();
			curDBRecord.recycle();

			if (curOLRecord != null) {
				curDBRecord.setmRecordId(curOLRecord.getRecordId());
				curDBRecord.setUserId(mUserID);
			}

		}

		if (curTBRecord != null) {
			curTBRecord.resetParams();
			curTBRecord.recycle();

			if (curOLRecord != null) {
				curTBRecord.setmRecordId(curOLRecord.getRecordId());
				curTBRecord.setUserId(mUserID);
			}
		}
	}

	/**
	 * Each startService call lands here; outside a session it prepares fresh records.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		LogUtils.i(TAG, "onStart()");
		// a start during a workout keeps the running record
		if (!isStart) {
			initStep();
		}
		super.onStart(intent, startId);

	}

	/**
	 * Returning null makes this a started-only service; it is driven through broadcasts, not
	 * binding.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.i(TAG, "onBind()");
		return null;
	}

	/**
	 * Undoes each registration made in onCreate; clearing mTimer's callbacks is what stops the
	 * self-reposting tick.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.i(TAG, "onDestroy()");

		unregisterReceiver(receiver);
		unregisterReceiver(mScreenStatusReceiver);
		gpsEngine.unRegistGPSCallBack();
		gpsEngine.stopWork();
		mSensorManager.unregisterListener(this);
		mRecognizer.destory();
		mTts.stopSpeak(null);
		mTts.destory();
		mTimer.removeCallbacksAndMessages(null);
	}

	// BroadcastReceiver----------------
	BroadcastReceiver receiver = new BroadcastReceiver() {

		// Runs on the main thread, like the timer tick, so the session fields it changes are not
		// raced by the tick.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.i(TAG, "BC Receive, action= " + action);
			// Start: initStepMode reads mode, type and step length from settings; resetData(true)
			// sets isStart, zeroes the counters and rebases the step offset; notifyLocPointChanged
			// then stores the current fix, if any, as the first track point.
			if (action.equals("com.zenlalio.android.health.action.STEP_START_ACTION")) {// start
				if (isStart) {
					LogUtils.w(TAG, "Step is already start!");
				} else {
					isStart = true;
					setForegroud();
					initStepMode();
					resetData(true);
					notifyLocPointChanged();
					AppConfig.setCurrentStepRecord(context,
							curOLRecord.getRecordId());
					curOLRecord.setStartTime(System.currentTimeMillis());
					curDBRecord.setmKmStartTime(System.currentTimeMillis());
				}

			} else if (action.equals("com.zenlalio.android.health.action.STEP_UNSAVE_ACTION")) {
				// stop service
				resetData(false);
				// Discard: counters are zeroed and isStart cleared without writing any record,
				// then the service stops.
				stopSelf();

			} else if (action.equals("com.zenlalio.android.health.action.STEP_STOP_ACTION")) {
				// Stop: the step type is read again from settings, shadowing the field, and
				// distance is turned into kilometers before the calorie formula.
				int stepType = AppConfig.getStepType(getApplicationContext());
				float dayOfCalGoal = AppConfig.getStepAmountOfDay(context);
				float sumKil = (float) (sumDistance / 1000.0d);
				float calories = (float) StepRecord.getCalories(stepType,
						sumKil, weithtKg);

				// save step records
				curOLRecord.setEndTime(System.currentTimeMillis());
				curOLRecord.setStepType(stepType);
				curOLRecord.setMkilometer(sumKil);
				curOLRecord.setCalorie(calories);
				curOLRecord.setTargetPercent((int) dayOfCalGoal);
				curOLRecord.setUserId(mUserID);
				// Cost is wall-clock milliseconds from start to now, unlike stepMinutes and
				// stepSeconds, which do not advance in GPS mode while no fix is known.
				long cost = curOLRecord.getEndTime() - curOLRecord.getStartTime();

				curOLRecord.setTimeCost(DateUtils.getAllMinutes(cost));

				// show the new record (the longest workout yet) first, else step detail
				StepManager stepManager = StepManager.getInstance(getApplicationContext());
				// Example: a valid 40-minute session against a stored best of 30 minutes, both in
				// milliseconds, sets the new-record flag and stores both values.
				stepManager.setIsNewRecord(isOLRecordValid() && cost > AppConfig.getStepNewRecord(context));
				if (stepManager.isNewRecord()) {
					stepManager.setOldRecord(AppConfig.getStepNewRecord(context));
					stepManager.setNewRecord(cost);
					stepManager.addNewRecord();
					UIHelper.showStepNewRecord(StepService.this);
				} else {
					UIHelper.showStepDetail(StepService.this);
				}

				// set current detail item
				mAppContext.setCurrentDetailItem(curOLRecord);

				// 1.update data to local and server if data is valid
				// 2.not update local data if data is unvalid
				if (isOLRecordValid()) {
					LogUtils.i(TAG, "STEP_STOP_ACTION, isOLRecordValid=true, update data to local and server");
					// isOLRecordValid reads the calorie and time cost set above, so it must run
					// after them; updatOLRecord saves only while isStart is still true, so this
					// branch must come before resetData(false).
					updatOLRecord();
					ComponentFactory.getUserManager(getApplicationContext())
							.updateStepRecordToServer(curOLRecord);
					Toast.makeText(mAppContext, R.string.text_step_good_data,Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(mAppContext, R.string.text_step_unvalid_data,Toast.LENGTH_LONG).show();
				}

				// Clearing isStart before stopSelf stops the tick and sensor updates from touching
				// the finished session.
				resetData(false);
				stopSelf();

			} else if (action.equals("com.zenlalio.android.health.action.STEP_START_MAP_ACTION")) {
				// Opens the map screen only during a GPS-mode session with a known fix, passing
				// kilometers and pace in milliseconds per kilometer, then rebroadcasts the current
				// totals.
				if (isStart && (curPoint != null)
						&& (stepMode == 0)) {
					Intent mainMapStartIntent = new Intent(context,
							StepMapMainStart.class);
					mainMapStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// putting values to map activity
					mainMapStartIntent
							.putExtra("kilo", (float) (sumDistance / 1000.0d));
					mainMapStartIntent.putExtra("pace", calculateMeanPace());
					context.startActivity(mainMapStartIntent);
					calculateStepParams();
				}

			}

		}

	};

	/**
	 * Called only at session start, so changing the mode or type in settings mid-session leaves
	 * the running session's mode and step length unchanged.
	 */
	private void initStepMode() {

		stepMode = AppConfig.getStepMode(this);
		stepType = AppConfig.getStepType(this);

		LogUtils.i(TAG, "initStepMode(), stepmode= " + stepMode + "; type= " + stepType);

		if (stepType == 0) {
			mStepLength = 0.78;
		} else if (stepType == 1) {
			mStepLength = 1.01;
		}
	}

	/**
	 * The parameter shadows the field; resetSensorData sets the offset to the latest since-boot
	 * count, so step counting restarts from zero.
	 */
	private void resetData(boolean isStart) {
		this.isStart = isStart;
		locationChangeSeconds = 0;
		stepMinutes = 0;
		stepSeconds = 0;
		sumDistance = 0;
		disInt = 0;
		resetSensorData();
	}

	/**
	 * a record is valid only with more than 1 calorie, at least 1 minute and at least 0.01 meters.
	 */
	private boolean isOLRecordValid() {
		LogUtils.d(TAG, "isOLRecordValid()Id:" + curOLRecord.getRecordId() + "; Cal= " + curOLRecord.getCalorie()
				+ "; Dis= " + (float) (sumDistance / 1000.0d) + "; Timecost= " + curOLRecord.getTimeCost());
		// sumDistance is in meters here. Example: 1.0 calories fails, while 1.5 calories, 3
		// minutes and 200 meters passes.
		return !((curOLRecord.getCalorie() <= 1)
				|| (curOLRecord.getTimeCost() < 1)
				|| (sumDistance < 0.01));
	}

	private void updatOLRecord() {

		// Does nothing outside a session; sumKil is captured on the calling thread, while the
		// worker reads curOLRecord when it runs.
		if (isStart) {
			final float sumKil = (float) (sumDistance / 1000.0d);
			new Thread(new Runnable() {
				@Override
				public void run() {

					LogUtils.d(
							TAG,
							"updatOLRecordTime="
									+ DateUtils.getDate(getApplicationContext(),
											curOLRecord.getStartTime()) + "; cal= "
									+ curOLRecord.getCalorie() + "; Dis= "
									+ curOLRecord.getMkilometer() + "; Comp= "
									+ curOLRecord.getTargetPercent() + "%; id:"
									+ curOLRecord.getRecordId());
					StepManager.getInstance(getApplicationContext())
							.addOLRecord(curOLRecord);
					AppConfig.setStepTimes(getApplicationContext());
					AppConfig.setStepDistance(getApplicationContext(), sumKil);
				}
			}).start();
		}
	}

	// GPS model-----------
	public void onLocationChanged(AMapLocation aLocation) {
		// Null fixes and fixes with a nonzero error code are only logged to the status file; each
		// good fix is appended to the raw file before filtering.
		if (aLocation == null) {
			LogUtils.w(TAG, "onLocationChanged return null...");
			LocationUtils.writeFileToSD(
					gpsStatusFile,
					new Date(System.currentTimeMillis()).toLocaleString()
							+ "CONTENT: loc is null ;\r\n");
			return;
		}

		// Zeroed for error fixes too, since it runs before the error check.
		locationChangeSeconds = 0;// reset 0 by change
		AMapLocException ex = aLocation.getAMapException();
		if (ex.getErrorCode() != 0) {
			LogUtils.w(TAG,
					"onLocationChanged, err, code = " + ex.getErrorCode()
							+ "; msg = " + ex.getMessage());
			LocationUtils.writeFileToSD(gpsStatusFile,
					new Date(System.currentTimeMillis()).toLocaleString()
							+ "CONTENT: code= " + ex.getErrorCode()
							+ "; msg = " + ex.getMessage() + ";\r\n");
		} else {
			LogUtils.d(TAG,
					"onLocationChanged, AMapLocation PARAMS\ufffd\ufffd"
							+ " Accuracy=" + aLocation.getAccuracy()
							+ "; Altitude=" + aLocation.getAltitude()
							+ "; Lat=" + aLocation.getLatitude() + "; lng="
							+ aLocation.getLongitude() + "; speed="
							+ aLocation.getSpeed() + ";");
			LocationUtils.writeFileToSD(
					oriPtsFile,
					aLocation.getLatitude() + ","
							+ aLocation.getLongitude() + ","
							+ aLocation.getAccuracy() + ","
							+ aLocation.getAltitude() + ","
							+ aLocation.getSpeed() + ","
							+ aLocation.getTime() + "," + isStart
							+ ","
							+ new Date(aLocation.getTime()).toLocaleString()
							+ ";\r\n");

			// Rejected points, and duplicates that replaced a buffered point in place, stop here
			// without changing curPoint.
			if (!addLocation2Buffer(aLocation)) {
				LogUtils.d(TAG, "onLocationChanged, unvilid point!");
				return;
			}

			// wait until the buffer holds 3 points
			if (locPointsBuffer.size() < 3) {
				LogUtils.d(TAG,
						"onLocationChanged, buffer is not full = "
								+ locPointsBuffer.size());
				return;
			}

			// Flag 2 drops the point at index 1 and waits for more; flag 1 promotes the oldest
			// point to curPoint and shifts the window; any other value leaves the buffer as it is.
			int speedValidFlag = LocationUtils.isLocPointValid(locPointsBuffer);
			if (speedValidFlag == 2) {
				locPointsBuffer.remove(1);
				return;
			} else if (speedValidFlag == 1) {
				// lastPoint must take the old curPoint before it is replaced, since the GPS
				// distance adds the leg between them.
				lastPoint = curPoint;
				curPoint = locPointsBuffer.get(0);
				locPointsBuffer.remove(0);

				LocationUtils.writeFileToSD(
						oriPtsFile,
						aLocation.getLatitude() + ","
								+ aLocation.getLongitude() + ","
								+ aLocation.getAccuracy() + ","
								+ aLocation.getAltitude() + ","
								+ aLocation.getSpeed() + ","
								+ aLocation.getTime() + "," + isStart
								+ ","
								+ new Date(aLocation.getTime())
										.toLocaleString() + ";\r\n");
				onMyLocPointChanged();
				return;
			}

		}
	}

	/**
	 * add location to buffer only when the accuracy is within 200 meters;
	 * a point already in the buffer replaces the old one and returns false
	 */
	private boolean addLocation2Buffer(AMapLocation aLocation) {
		// Example: into an empty buffer, a fix with 50 m accuracy is added, becomes curPoint at
		// once so the map can show it, and returns true; the caller then waits since the buffer
		// holds one point.
		boolean result = true;

		if (locPointsBuffer == null) {
			locPointsBuffer = new ArrayList<AMapLocation>();
		}

		// Accuracy in meters of this location
		if ((aLocation == null) || (aLocation.getLatitude() <= 1)
				|| (aLocation.getLongitude() <= 1)
				|| (aLocation.getAccuracy() > 200)) {
			// Coordinates at or below 1 and accuracy worse than 200 m are rejected without
			// touching the buffer.
			return false;
		}

		if (locPointsBuffer.size() != 0) {
			for (int i = 0; i < locPointsBuffer.size(); i++) {
				AMapLocation point = locPointsBuffer.get(i);
				if ((point.getLatitude() == aLocation.getLatitude())
						&& (point.getLongitude() == aLocation.getLongitude())) {
					// Same latitude and longitude: the newer fix replaces the buffered one,
					// keeping the buffer size unchanged.
					locPointsBuffer.set(i, aLocation);
					result = false;
					break;
				}
			}
			if (result) {
				locPointsBuffer.add(aLocation);
			}
		} else {
			locPointsBuffer.add(aLocation);
			LogUtils.i(TAG, "addLocation2Buffer, init curPoint");
			curPoint = aLocation;
			notifyLocPointChanged();
		}
		return result;
	}

	/**
	 * Distance is added only in GPS mode and only once two points exist; in sensor mode a new fix
	 * just moves the map and track.
	 */
	private void onMyLocPointChanged() {
		if (curPoint == null) {
			LogUtils.d(TAG, "onMyLocPointChanged, cur pointis null!");
			return;
		}

		notifyLocPointChanged();

		// GPS mode
		if ((stepMode == 0) && (lastPoint != null)) {
			stepCalculateByGps();
			kiloProcess();
		}
	}

	/**
	 * Broadcasts the current position to the map screen on every call; only during a session is it
	 * also copied into curDBRecord and saved as a track point.
	 */
	private void notifyLocPointChanged() {
		if (curPoint == null) {
			LogUtils.d(TAG, "notifyLocPointChanged, curPoint is null!");
			return;
		}
		LogUtils.d(TAG, "notifyLocPointChanged, isStart=" + isStart
				+ "; Sent BC to View update Loc, longitude=" + curPoint.getLatitude());

		// update map position
		Intent it = new Intent();
		it.setAction("com.zenlalio.android.health.action.MAP_LOCATION_UPDATE_ACTION");
		it.putExtra("longitude", curPoint.getLongitude());
		it.putExtra("latitude", curPoint.getLatitude());
		this.sendBroadcast(it);

		// update track point
		if (isStart) {
			curDBRecord.setmLatitude(curPoint.getLatitude());
			curDBRecord.setmLongitude(curPoint.getLongitude());
			updateTPRecord();
		}
	}

	/**
	 * update trace point record to database
	 */
	private void updateTPRecord() {
		// The worker reads curDBRecord when it runs, so it saves whatever coordinates the record
		// holds then; updateDBRecord's worker also changes this record.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtils.d(TAG,
						"updateTPRecord(), Latitude="
								+ curDBRecord.getmLatitude() + " Longitude="
								+ curDBRecord.getmLongitude());
				StepManager.getInstance(getApplicationContext()).addTPRecord(
						curDBRecord);
			}
		}).start();
	}

	/**
	 * Required by SensorEventListener; accuracy changes are ignored.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * A detector event reports the steps detected in that event, so values are added; a counter
	 * event reports the total since boot, so it replaces the count. Events outside a session are
	 * ignored.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		boolean sensorflag = false;
		int stepSensor = SensorUtils.getSurportStepSensorType(this);
		if ((stepSensor == Sensor.TYPE_STEP_COUNTER)
				|| (stepSensor == Sensor.TYPE_STEP_DETECTOR)) {
			sensorflag = true;
		}

		// check sensor valid
		if (sensorflag && isStart) {
			if (stepSensor == Sensor.TYPE_STEP_DETECTOR) {
				// For the detector the offset is rebased before adding, so the first step counts.
				if (isStepBoot) {
					isStepBoot = false;
					resetSensorData();
				}
				mStepCountSinceBoot += (int) event.values[0];
			} else {
				mStepCountSinceBoot = (int) event.values[0];
			}

			// For the counter this rebase runs after assigning, so the first reading becomes the
			// zero baseline. Example: a first reading of 5000 gives offset 5000 and 0 steps, and a
			// later 5012 gives 12.
			if (isStepBoot) {
				isStepBoot = false;
				resetSensorData();
			}

			getStepCount();
			LogUtils.d(TAG,
					"Step count since sensor boot = "
							+ String.valueOf(mStepCountSinceBoot));
			LogUtils.d(TAG,
					"Step count since start step = "
							+ String.valueOf(mRelativeStepCount) + "; isStart= "
							+ isStart);
			// Screens get the relative step count on every event in a session, in both modes.
			Intent it = new Intent();
			it.setAction("com.zenlalio.android.health.action.STEP_COUNTS_UPDATE_ACTION");
			it.putExtra("stepcounts", mRelativeStepCount);
			this.sendBroadcast(it);
			
			// sensor mode
			if (stepMode == 1) {
				// Only sensor mode turns steps into distance; GPS mode shows the steps but takes
				// distance from fixes.
				stepCalculateBySensor();
				kiloProcess();
			}

		}
	}
	
	/**
	 * Clamped at zero, so a since-boot count below the offset gives 0 steps rather than a negative
	 * value.
	 */
	private void getStepCount(){
		mRelativeStepCount =  Math.max(0, mStepCountSinceBoot
				- mRelativeStepOffset);
	}
	
	private void resetSensorData(){
		mRelativeStepOffset = mStepCountSinceBoot;
		mRelativeStepCount = 0;
	}

	/**
	 * Recomputes the total rather than adding to it: 1000 steps at 0.78 m give 780 m.
	 */
	private void stepCalculateBySensor() {
		sumDistance = mRelativeStepCount * mStepLength;
		LogUtils.d(TAG, "calculateDistanceBySensor(), sumDistance="
				+ sumDistance);
		calculateStepParams();
	}

	private void stepCalculateByGps() {
		LatLng pointSrc = new LatLng(curPoint.getLatitude(),curPoint.getLongitude());
		LatLng pointDes = new LatLng(lastPoint.getLatitude(),lastPoint.getLongitude());
		// Straight-line meters between the previous and current point, added to the running total.
		double distance = AMapUtils.calculateLineDistance(pointSrc, pointDes);
		
		sumDistance += distance;
		LogUtils.d(TAG, "calculateDistanceByGps(), sumDistance=" + sumDistance);
		calculateStepParams();

	}

	private void calculateStepParams() {
		// Hours come from the timer counters. Example: 2 km after 15 min gives 0.25 h and a mean
		// speed of 8 km/h; at 0 h the previous speed is kept.
		float hours = (stepMinutes * 60.0f + stepSeconds) / 3600.0f;
		float disKil = (float) (sumDistance / 1000.0d);
		if (hours != 0) {
			meanSpeed = disKil / hours;
		}
		long pace = calculateMeanPace();
		// Step type is read from settings on each call, not from the field set at start.
		int stepType = AppConfig.getStepType(getApplicationContext());
		float calories = (float) StepRecord.getCalories(stepType, disKil,
				weithtKg);

		LogUtils.i(TAG, "stepCalculate and send to view, Dis=" + disKil
				+ "; speed=" + meanSpeed + "; cal=" + calories + "; stepMode="
				+ stepMode + "; pace=" + pace);
		Intent it = new Intent();
		it.setAction("com.zenlalio.android.health.action.UPDATE_STEP_EXPEND_ACTION");
		it.putExtra("total_distance", disKil);
		it.putExtra("total_speed", meanSpeed);
		it.putExtra("total_calio", calories);
		it.putExtra("total_pace", pace);
		this.sendBroadcast(it);
	}

	/**
	 * @return mean pace in milliseconds per kilometer, 0 up to 10 meters
	 */
	private long calculateMeanPace() {
		if (sumDistance <= 10) {
			return 0;
		}else{
		long dis = (long) (sumDistance);

		long time = stepMinutes * 60 * 1000 + stepSeconds * 1000;

		// Example: 10 minutes is 600000 ms over 2000 m, giving 600000 * 1000 / 2000 = 300000 ms,
		// five minutes per kilometer; the distance is truncated to whole meters first.
		return time * 1000 / dis;
	}
	}

	/**
	 * calculate kilo and send sound
	 */
	public void kiloProcess() {
		// Whole kilometers, truncated: 1.9 km gives 1.
		int dis = (int) (sumDistance / 1000.0d);

		// Fires once per new whole kilometer: at 1.2 km with disInt 0 it speaks and sets disInt to
		// 1, and at 1.9 km it does nothing.
		if (isStart && (dis >= 1) && (dis > disInt)) {
			curDBRecord.setStartTime(curOLRecord.getStartTime());
			// The split end time must be set before getSpeak, which measures the latest split from
			// it.
			curDBRecord.setmKmEndTime(System.currentTimeMillis());
			mTts.speak(getSpeak(), null, null);
			disInt = dis;
			LogUtils.d(TAG, "Start to Voice per Kilometers");
			updateDBRecord();
		}

	}

	/**
	 * update record to database
	 */
	private void updateDBRecord() {
		if (isStart) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					LogUtils.d(
							TAG,
							"updateDBRecord(), Start="
									+ DateUtils.getTime(curDBRecord
											.getmKmStartTime()) + "; End="
									+ DateUtils.getTime(curDBRecord
											.getmKmEndTime()));
					StepManager.getInstance(getApplicationContext())
							.addDBRecord(curDBRecord);
					// After saving, the record is recycled and the next split starts at the
					// worker's current time, not at the moment the kilometer was reached.
					curDBRecord.recycle();
					curDBRecord.setmKmStartTime(System.currentTimeMillis());
				}
			}).start();
		}
	}

	/**
	 * Builds a template whose %1$s is the total elapsed time from the timer and %2$s the latest
	 * split's duration, each as minutes and seconds with hours prepended only when at least one.
	 */
	private String getSpeak() {
		String text = getString(R.string.text_tts_speak_1)
				+ (int) (sumDistance / 1000.0d) + getString(R.string.step_km)
				+ getString(R.string.text_tts_speak_2) + "%1$s"
				+ getString(R.string.text_tts_speak_3) + "%2$s";
		long recentTimeCost = curDBRecord.getmKmEndTime()
				- curDBRecord.getmKmStartTime();
		long totalTimeCost = stepMinutes * 60 * 1000 + stepSeconds * 1000;

		int tatalHour = (int) DateUtils.getLongHours(totalTimeCost);
		int recentHour = (int) DateUtils.getLongHours(recentTimeCost);

		String tatalMin = DateUtils.getRealMinutes(totalTimeCost);
		String recentMin = DateUtils.getRealMinutes(recentTimeCost);
		String tatalSec = DateUtils.getSeconds(totalTimeCost);
		String recentSec = DateUtils.getSeconds(recentTimeCost);

		String totalText = tatalMin + getString(R.string.time_minute)
				+ tatalSec + getString(R.string.time_second);
		String recentText = recentMin + getString(R.string.time_minute)
				+ recentSec + getString(R.string.time_second);

		if (tatalHour >= 1) {
			totalText = tatalHour + getString(R.string.time_hour) + totalText;
		}

		if (recentHour >= 1) {
			recentText = recentHour + getString(R.string.time_hour)
					+ recentText;
		}

		return String.format(text, totalText, recentText);

	}

	/**
	 * Bridges the GPS engine to onLocationChanged: raw coordinates are transformed by
	 * GPSCorrectUtils into ori and written back onto the Location before it is wrapped; network
	 * fixes are ignored.
	 */
	class MyGPSCallBack implements GPSEngine.GPSCallBack {

		@Override
		public void onLocationChanged(Location location, int locType) {
			
			double[] ori = new double[2];
			ori[0] = location.getLatitude();
			ori[1] = location.getLongitude();
			GPSCorrectUtils.transform(
					location.getLatitude(),
					location.getLongitude(), ori);
			location.setLatitude(ori[0]);
			location.setLongitude(ori[1]);
			StepService.this.onLocationChanged(new AMapLocation(location));
		}

		@Override
		public void onNetLocationChaged(Location location, int locType) {
		}

	}

	/**
	 * GpsStatusListener---------------------------------
	 */
	class GPSStatusListener implements android.location.GpsStatus.Listener {

		@Override
		public void onGpsStatusChanged(int event) {

			// When mAMapLocationManager is null it calls initLocation instead of logging;
			// otherwise GPS start and stop events are appended to the status file.
			if (mAMapLocationManager == null) {
				initLocation();
			} else if (event == GpsStatus.GPS_EVENT_STARTED) {
				LogUtils.w(TAG, "gpsStatusListener, GPS_EVENT_STARTED");
				LocationUtils.writeFileToSD(
						gpsStatusFile,
						new Date(System.currentTimeMillis()).toLocaleString()
								+ "GPS_EVENT_STARTED;\r\n");
			} else if (event == GpsStatus.GPS_EVENT_STOPPED) {
				LogUtils.w(TAG, "gpsStatusListener, GPS_EVENT_STOPPED");
				LocationUtils.writeFileToSD(
						gpsStatusFile,
						new Date(System.currentTimeMillis()).toLocaleString()
								+ "GPS_EVENT_STOPPED;\r\n");
			}
		}

	}

	/**
	 * BroadcastReceiver for screen on/off event
	 * */
	class ScreenStatusReceiver extends BroadcastReceiver {

		/**
		 * Same strings as Intent.ACTION_SCREEN_ON and Intent.ACTION_SCREEN_OFF used in the filter.
		 */
		String SCREEN_ON = "android.intent.action.SCREEN_ON";
		String SCREEN_OFF = "android.intent.action.SCREEN_OFF";

		/**
		 * On screen on, opens the running screen during a session, else the start page;
		 * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's context.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (SCREEN_ON.equals(intent.getAction())) {
				if (isStart) {
					Intent mainStartIntent = new Intent(context,
							StepMainStart.class);
					mainStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mainStartIntent);
				} else {
					Intent stepStartIntent = new Intent(context, StepStart.class);
					stepStartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(stepStartIntent);
				}
				LogUtils.i(TAG, SCREEN_ON);
			} else if (SCREEN_OFF.equals(intent.getAction())) {
				LogUtils.i(TAG, SCREEN_OFF);
			}
		}
	}

}
