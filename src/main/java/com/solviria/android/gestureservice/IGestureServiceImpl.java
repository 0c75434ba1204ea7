/*
 * Binder service that lets callers holding the GESTURE permission calibrate a sensor library, pick
 * an operating mode and receive gesture or heart-rate callbacks. setMode first stops any worker
 * threads and puts the library in mode 0. It then writes a register file for the chosen mode,
 * starts a polling thread (plus an orientation thread for modes 1 to 3), and records the mode only
 * if the library accepts it. The polling thread reads events from the library, filters them by the
 * recorded mode and delivers them to every listener under the listeners lock. Listeners leave
 * through unregister, a failed callback or binder death.
 */
package com.solviria.android.gestureservice;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.solviria.android.lib.gesture.Event;
import com.solviria.android.lib.gesture.LibGesture;
import com.solviria.android.lib.gesture.LibGestureException;
import com.solviria.android.service.gesture.Configuration;
import com.solviria.android.service.gesture.GestureEvent;
import com.solviria.android.service.gesture.IGestureListener;
import com.solviria.android.service.gesture.IGestureService;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Implementation of the IGestureService aidl for the Android
 * Gesture service.
 */
class IGestureServiceImpl extends IGestureService.Stub
{
	private static final String TAG =
			"IGestureServiceImpl";
	/**
	 * Register file written before gesture modes 1 to 3; HEARTRATE_DEVICE_CONFIG plays the same
	 * role for mode 5.
	 */
	private static final String GESTURE_DEVICE_CONFIG =
			"/system/etc/adux1020_Default.dcfg";
	private static final String HEARTRATE_DEVICE_CONFIG =
			"/system/etc/adux1020_HeartBeat.dcfg";
	private static final String CONFIG_GESTURE =
			"/system/etc/adux1020_gesture.cfg";
	/**
	 * Milliseconds the polling thread sleeps after the library throws LibGestureException, before
	 * polling again.
	 */
	private static final int INCREMENTAL_TIMEOUT =
			1000;
	/**
	 * Heart-rate status codes compared with the event's gestureReserved field in mode 5; only
	 * HB_PULSE_AVAILABLE passes a reading on, and the other three send heartRate 0.
	 */
	private static final int FINGER_DETECTED_NO_STABLE_DATA=
			1;
	private static final int FINGER_SETTLED_MEASUREMENT_PROGRESS=
			2;
	private static final int NO_FINGER_ON_SENSOR=
			0;
	private static final int HB_PULSE_AVAILABLE=
			3;
	private final Context context;
	/**
	 * Keyed by the listener's binder, so registering the same remote listener twice stores it
	 * once; every access synchronizes on this map.
	 */
	private final Map<IBinder, ListenerTracker> listeners;
	protected final LibGesture mLibGesture;
	private GestureServiceThread mServiceThread;

	/**
	 * Last mode the library accepted; the polling thread reads it to choose which fields and
	 * callback to use.
	 */
	private int mMode;

	private int ret=0;
	/**
	 * Stays false until a calibration thread gets a 0 result from the library.
	 */
	private Boolean mCalibrated;
	/**
	 * Scratch state for deviceConfiguration; being static, it is shared by every instance and
	 * call.
	 */
	private static BufferedReader brObj;
	private static char[] cInit;
	private static String sThisLine;
	private static int addr=0;
	private static int val=0;

	private boolean Orientationchanged=false;
	/**
	 * Transpose and invert flags chosen by OrientationControlThread from sCurrentOrientation.
	 */
	private static int mAlgTranposeXY=0;
	private static int mAlgInvertX=0;
	private static int mAlgInvertY=0;
	/**
	 * Static, so one orientation thread is tracked across all instances.
	 */
	private static transient OrientationControlThread sOrientatiion;
	/**
	 * Starts at -1 so the orientation thread's first pass always counts as a change.
	 */
	public static int sCurrentOrientation = -1;
	private static Context mContext;

	/**
	 * Only creates the library wrapper; no thread runs and no register is written until setMode is
	 * called.
	 */
	IGestureServiceImpl(Context context)
	{
		this.listeners = new HashMap<IBinder, ListenerTracker>();
		this.context = context;
		mContext = this.context;

		mCalibrated = false;
		mLibGesture = new LibGesture();
		Log.d(TAG, "Instantiated LibGesture HAL");
	}

	/**
	 * Throws SecurityException without the permission; returns before calibration ends, so callers
	 * learn the outcome only through mCalibrated and the log.
	 */
	public void calibrate()
	{
		this.context.enforceCallingOrSelfPermission("com.solviria.android.gestureservice.GESTURE", "Requires GESTURE permission");
		Log.d(TAG, "Spinning calibration thread");
		// spawn calibrationThread and return immediately
		GestureCalibrationThread calibrationThread = new GestureCalibrationThread();
		calibrationThread.start();
	}

	public void init()
			throws RemoteException
	{
		// checkCallingOrSelfPermission returns 0 when granted, so any other result is treated as a
		// denial.
		if (this.context.checkCallingOrSelfPermission("com.solviria.android.gestureservice.GESTURE") != 0)
		{
			throw new SecurityException("Requires GESTURE permission");
		}
	}

	public void orientationUpdate(int transpose, int invertX, int invertY)
	{
		Log.d(TAG,"Orientation change called");
		// The library's status is kept in the field ret.
		this.ret = this.mLibGesture.orientationConfig(transpose, invertX, invertY);
		Log.d(TAG,"Configure Transpose "+transpose);
		Log.d(TAG,"Configure InvertX "+invertX);
		Log.d(TAG,"Configure InvertY "+invertY);
	}

	@Override
	public void configure(Configuration cfg)
	{
		this.context.enforceCallingOrSelfPermission("com.solviria.android.gestureservice.GESTURE", "Requires GESTURE permission");
		// The aidl Configuration and the library's Configuration are separate types, so the three
		// flags are copied field by field.
		com.solviria.android.lib.gesture.Configuration add = new com.solviria.android.lib.gesture.Configuration();
		add.transpose= cfg.transpose;
		add.invertX = cfg.invertX;
		add.invertY = cfg.invertY;
		this.mLibGesture.configure(add);
	}

	/**
	 * Each non-empty line not starting with '#' or '/' holds a hex register address and a hex
	 * value separated by spaces; for example, "0C 1F40" becomes regWrite(12, 8000).
	 */
	public void deviceConfiguration(String pathname)
	{
		try
		{
			String myVal=null,myLine=null;


			brObj = new BufferedReader(new FileReader(pathname));
			while ((sThisLine = brObj.readLine()) != null) {
				cInit = new char[sThisLine.length()];
					int length = sThisLine.length();
					// Skipping empty lines also keeps cInit[0] from reading an empty array.
					if(length!=0){
					cInit = sThisLine.toCharArray();
					// Lines starting with '#' or '/' are comments
					if(cInit[0]!= '#' && cInit[0]!='/'){
						StringTokenizer sToken = new StringTokenizer(sThisLine, " ");
						myLine = sToken.nextToken();
						// A line with one token makes nextToken throw outside the inner try, so
						// the outer catch logs it and the rest of the file is not read.
						myVal = sToken.nextToken();
						if (myLine.length() == 2) {
							// Padding does not change the parsed number: "1A" becomes "001A",
							// still 26.
							myLine = "00" + myLine;
						}
						try {
							addr = Integer.parseInt(myLine, 16);
							val = Integer.parseInt(myVal, 16);
							// A line whose parse or write fails is logged and skipped; later lines
							// are still written.
							ret = this.mLibGesture.regWrite(addr, val);
						} catch (Exception err) {
							Log.e("Configuration" , "Exception " + err.getMessage());
						}
					}
				}
			}
		}
		catch (Exception err){
				Log.e("Configuration" , "Exception " + err.getMessage());
		}
		finally{
			// Close the file
			if(brObj!=null) {
				try {
						brObj.close();
				} catch (Exception err) {
				}
			}
		}
	}

	/**
	 * Interrupts and drops both threads without waiting for them to exit, then puts the library in
	 * mode 0.
	 */
	private void stopMode() {
		Log.d(TAG,"Stop  mode called ");
             if (mServiceThread!=null)
		{
			// This running thread shall exit
			Thread zThread = mServiceThread;
			zThread.interrupt();

			// Clean up
			mServiceThread = null;

			Log.d(TAG, "GestureServiceThread interrupted to exit.");
		}
		if(sOrientatiion!=null) {
			OrientationControlThread zThread = sOrientatiion;
			zThread.interrupt();

			sOrientatiion=null;
			Log.d(TAG, "GestureOrientation control interrupted to exit.");
		}
			this.mLibGesture.setMode(0);
	}

	@Override
	public int setMode(int mode)
			throws RemoteException
	{   Log.d(TAG, "Set mode");
		this.context.enforceCallingOrSelfPermission("com.solviria.android.gestureservice.GESTURE", "Requires GESTURE permission");
		// Runs before the mode is checked, so an unknown mode still leaves the library in mode 0
		// and the threads stopped.
		stopMode();
		synchronized (this)
		{
			switch(mode)
			{
				case 0: // Idle
					// Cleanup thread
					if (mServiceThread!=null)
					{
						// This running thread shall exit
						Thread zThread = mServiceThread;
						zThread.interrupt();

						// Clean up
						mServiceThread = null;

						Log.d(TAG, "GestureServiceThread interrupted to exit.");
					}
					if(sOrientatiion!=null) {
						OrientationControlThread zThread = sOrientatiion;
						zThread.interrupt();
						sOrientatiion=null;
						Log.d(TAG, "GestureOrientation control interrupted to exit.");
					}
					break;
				case 1:
				case 2:
				case 3: // gesture mode
					// Be sure GestureServiceThread is running
					deviceConfiguration(GESTURE_DEVICE_CONFIG);
					// stopMode has just cleared this field, so a new polling thread is normally
					// started here.
					if (mServiceThread==null)
					{
						try
						{
							mServiceThread  = new GestureServiceThread();
							mServiceThread.start();
						}
						catch (Exception err)
						{
							err.printStackTrace();
						}
						// The orientation thread starts only in the branch that also started a
						// polling thread.
						if(sOrientatiion ==null)
						try{
							sOrientatiion =  new OrientationControlThread();
							sOrientatiion.start();
							}
							catch(Exception err){
							err.printStackTrace();
							}

						Log.d(TAG, "GestureServiceThread and orientation thread started.");
					}
					break;

				case 5: // Heart Mode
					deviceConfiguration(HEARTRATE_DEVICE_CONFIG);
					if (mServiceThread==null)
					{
						try
						{
							mServiceThread  = new GestureServiceThread();
							mServiceThread.start();
						}
						catch (Exception err)
						{
							err.printStackTrace();
						}
					}
					break;
				// Unsupported modes such as 4 return 1 without changing mMode.
				default: return 1;
			}

			// Configure the hardware
			int ret = this.mLibGesture.setMode(mode);
			if (ret==0) this.mMode=mode;
			return ret;
		}
	}

	@Override
	public void register(IGestureListener listener)
			throws RemoteException
	{
		// Null listeners are ignored after the permission check.
		this.context.enforceCallingOrSelfPermission("com.solviria.android.gestureservice.GESTURE", "Requires GESTURE permission");
		if (listener == null) {
			return;
		}
		IBinder token = listener.asBinder();
		synchronized (this.listeners)
		{
			if (!this.listeners.containsKey(token))
			{
				ListenerTracker tracker = new ListenerTracker(listener);
				// linkToDeath throws RemoteException if the caller's binder is already dead; the
				// exception propagates and the listener is not stored.
				token.linkToDeath(tracker, 0);

				this.listeners.put(token, tracker);
				Log.d(TAG, "Registered new listener.");
			}
		}
	}

	@Override
	public void unregister(IGestureListener listener)
	{
		if (listener == null) {
			return;
		}
		IBinder token = listener.asBinder();
		synchronized (this.listeners)
		{
			// Unknown listeners are a no-op; known ones are also unlinked so binderDied no longer
			// fires for them.
			ListenerTracker tracker = this.listeners.remove(token);
			if (tracker != null) {
				token.unlinkToDeath(tracker, 0);
			}
		}
	}

	private final class GestureServiceThread extends Thread
	{
		GestureServiceThread(){}

		@Override
		public void run()
		{   Log.d(TAG, "GestureServiceThread entering run loop.");
			// interrupted() clears the flag; an interrupt that arrives while the thread is not
			// sleeping ends the loop at this check.
			while (!Thread.interrupted()) {
				try
				{
					Event evt = new Event();
					// A nonzero result means no data yet; the thread yields and polls again
					// without sleeping.
					if(0 != IGestureServiceImpl.this.mLibGesture.process(evt)){
						Log.d(TAG, "Data unavilable, yielding.");
						yield();
						continue;
					}
						// The lock is held while the event is built and delivered, so register and
						// unregister wait until every listener has been called.
						synchronized (listeners) {

							GestureEvent gEvent = new GestureEvent();
							if((3==IGestureServiceImpl.this.mMode)) {
								Log.d(TAG, "IGestureServiceImpl driverdata X1 = " + evt.x1 + "X2 = "+ evt.x2 + "Y1 = "+evt.y1 +"Y2 = "+evt.y2 +" mode=" + IGestureServiceImpl.this.mMode  + " GestureId\t " + evt.gestureId + "Gesture length " + evt.gestureLength + "Gesture Reserved" + evt.gestureReserved);
							}else if((5==IGestureServiceImpl.this.mMode)) {
								Log.d(TAG,"IGestureServiceImpl driverdata X1 = " + evt.x1 + "X2 = "+evt.x2 + "Y1 = "+evt.y1+ "Y2 = "+evt.y2 + " mode=" + IGestureServiceImpl.this.mMode  + " Heart Rate Status  " + evt.gestureReserved + " Heart Rate Value  "+evt.heartRate);
							}
							else{
								Log.d(TAG, "IGestureServiceImpl driverdata X1 = " + evt.x1 + "X2 = "+ evt.x2 + "Y1 = "+evt.y1 +"Y2 = "+evt.y2 +" mode=" + IGestureServiceImpl.this.mMode + " maybe error mode");
							}
							if ((3==IGestureServiceImpl.this.mMode)) {


								// Gesture ids 0 and above 60 are dropped before any callback; for
								// example, 60 is delivered and 61 is not.
								if((evt.gestureId == 0) || (evt.gestureId> 60)){
									continue;
								}
								gEvent.gestureId = evt.gestureId;
								gEvent.gestureLength = evt.gestureLength;
								gEvent.gestureReserved = evt.gestureReserved;
								Log.d(TAG,"IGestureServiceImpl GestureId\t " + evt.gestureId + "Gesture length "+ gEvent.gestureLength + "Gesture Reserved"+ gEvent.gestureReserved);
							}
							if ((5 == IGestureServiceImpl.this.mMode)) {
								// Populate the gesture event object
								gEvent.gestureReserved = evt.gestureReserved;
								if(gEvent.gestureReserved == HB_PULSE_AVAILABLE){
									// A pulse reading outside 0 to 180 is dropped entirely; 180 is
									// delivered, 181 is not.
									if((evt.heartRate < 0) || (evt.heartRate > 180))
									{
										continue;
									}
									else{
										Log.d(TAG,"IGestureServiceImpl Heart Rate Status exchange " + gEvent.gestureReserved);
										gEvent.heartRate = evt.heartRate;
										Log.d(TAG, "IGestureServiceImpl Heart Rate Value  "+evt.heartRate);
									}
								}
								else if(gEvent.gestureReserved == NO_FINGER_ON_SENSOR){
									gEvent.heartRate = 0;
								}
								else if(gEvent.gestureReserved == FINGER_DETECTED_NO_STABLE_DATA){
									gEvent.heartRate = 0;
								}
								else if(gEvent.gestureReserved ==FINGER_SETTLED_MEASUREMENT_PROGRESS){
									gEvent.heartRate = 0;
								}
							}


							// Iterate over a copy of the listeners, since failing ones get unregistered
							for (Map.Entry<IBinder, ListenerTracker> entry : new HashMap<IBinder, ListenerTracker>(listeners).entrySet()) {
								IGestureListener listener = entry.getValue().getListener();
								// In modes 1 and 2 neither callback fires, so events are read but
								// not delivered.
								if((3==IGestureServiceImpl.this.mMode)) {
									try {
										listener.onGestureChanged(gEvent);
									} catch (RemoteException e) {
										// unregister takes the listeners lock again, which Java
										// allows because this thread already holds it.
										unregister(listener);
									}
								}
								if ((5==IGestureServiceImpl.this.mMode)) {
									try {
										listener.onHeartRateChanged(gEvent);
									} catch (RemoteException er) {
										Log.d(TAG,"Heart Rate change Error in service");
										unregister(listener);
									}
								}
							}
						}
				}
				catch (LibGestureException err)
				{
					try
					{
						// An interrupt during this sleep ends the thread.
						Thread.sleep(INCREMENTAL_TIMEOUT);
					}
					catch (InterruptedException er)
					{
						return;
					}
				}
			}
		}
	}

	private final class GestureCalibrationThread extends Thread
	{
		GestureCalibrationThread(){}

		@Override
		public void run()
		{
			Log.d(TAG, "GestureCalibrationThread entering run loop.");
			int rc = 0;
				// Runs once per calibrate call; failure only logs and leaves mCalibrated
				// unchanged.
				rc = IGestureServiceImpl.this.mLibGesture.calibrate();
			if (rc != 0)
			{
				Log.e(TAG, "Failed to calibrat hardware.");
			}
			else
			{
				IGestureServiceImpl.this.mCalibrated =
						true;

				Log.i(TAG, "Hardware calibrated.");
			}
		}
	}

	public class OrientationControlThread extends Thread {
		/*
		Based on current orientation, set configurations related to orientation.
		 */
		@Override
		public void run() {
			while (true) {
				// orientationlocal is always 0 here, so only the first pass sees a change (from
				// -1): it picks transpose 0 with X and Y inverted, and later passes only sleep.
				int orientationlocal = 0;

				if (orientationlocal!=sCurrentOrientation) {
					sCurrentOrientation=orientationlocal;
					Orientationchanged=true;
					Log.d(TAG,"Gesture Orientations changed. "+sCurrentOrientation);
					switch ( sCurrentOrientation) {
						case 0:
							mAlgTranposeXY=0;
							mAlgInvertX=1;
							mAlgInvertY=1;
							break;
						case 1:
							mAlgTranposeXY=1;
							mAlgInvertX=0;
							mAlgInvertY=1;
							break;
						case 2:
							mAlgTranposeXY=0;
							mAlgInvertX=0;
							mAlgInvertY=0;
							break;
						case 3:
							mAlgTranposeXY=1;
							mAlgInvertX=1;
							mAlgInvertY=0;
							break;
						default:
								break;
					}
				}
				try {
					// Polls every 500 ms; an interrupt during the sleep ends the thread.
					Thread.sleep(500, 0);
				}
				catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * Tracks binder death via IBinder.DeathRecipient.
	 * In addition, provides access to the remote IGestureListener
	 * currently tied to this context.
	 */
	private final class ListenerTracker
			implements IBinder.DeathRecipient
	{
		/**
		 * The remote listener whose binder this tracker watches; it is the value stored in the
		 * listeners map under that binder.
		 */
		private final IGestureListener listener;

		public ListenerTracker(IGestureListener listener)
		{
			this.listener = listener;
		}

		public IGestureListener getListener()
		{
			return this.listener;
		}

		@Override
		public void binderDied()
		{
			// Called by the binder system when the listener's process dies; removes it exactly as
			// an explicit unregister would.
			IGestureServiceImpl.this.unregister(this.listener);
		}
	}
}
