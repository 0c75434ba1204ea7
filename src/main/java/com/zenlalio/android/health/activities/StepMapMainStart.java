/*
 * An activity showing a live workout map. It first loads the points already stored for the current
 * record on a background thread and hands them to the main thread through the Handler, which draws
 * them as one polyline with a start marker. After that, each location broadcast adds one segment
 * and moves the animated position marker. The same receiver updates the elapsed time, distance and
 * pace text. The MapView gets the activity's lifecycle calls, and the receiver is registered
 * during onCreate and unregistered in onDestroy.
 */
package com.zenlalio.android.health.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.database.StepTPHbHelper;
import com.zenlalio.android.health.util.DateUtils;
import com.zenlalio.android.health.util.LogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class StepMapMainStart extends Activity implements
		AMap.OnMapLongClickListener {
	private static final String TAG = "StepMapMainStart";

	private MapView mMapView = null;
	private AMap aMap = null;
	private Marker locIconMarker = null;
	private RelativeLayout mInfoLayout;

	private String currentRecordId = null; // current Record id
	/**
	 * Points in drawing order. Stored points are inserted at index 0 and live points are appended,
	 * so stored history stays ahead of any points that arrive while the query runs.
	 */
	private ArrayList<LatLng> myTraces = new ArrayList<LatLng>();

	private TextView mTimeCostView; // time cost for map
	private TextView mKiloView; // distance for map
	private TextView mPaceView; // pace for map
	/**
	 * Elapsed time from the latest time broadcast, normalised so that seconds and the minutes left
	 * after hours are split off stay below 60.
	 */
	private long currentMinutes = 0;
	private long currentSeconds = 0;
	private ImageView mStepTypeIcon;
	/**
	 * Sport type code from AppConfig; initTypeIcon maps codes 0, 1, 7, 8 and 9 to icons.
	 */
	private int mStepType = 0;

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * map and the views.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtils.d(TAG, "handleMessage, msg=" + msg.what);
			switch (msg.what) {
			// Sent by initTracePoints. obj holds the stored points and may be null when only live
			// points exist; initMapPoints then draws the whole list again.
			case 1:
				if (msg.obj != null) {
					myTraces.addAll(0, (List<LatLng>) msg.obj);
				}
				initMapPoints();
				break;
			}
		}
	};

	private ServiceNoticeReceiver receiver;

	/**
	 * 广播接收类来接收service的更新广播
	 * 
	 */
	public class ServiceNoticeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.d(TAG, "ServiceNoticeReceiver, receive action = " + action);

			if (action.equals("com.zenlalio.android.health.action.UPDATE_STEP_TIME_ACTION")) {
				String timeString = "";
				currentMinutes = intent.getLongExtra(
						"update_time_minutes", 0);
				currentSeconds = intent.getLongExtra(
						"update_time_seconds", 0);

				// A seconds value of 60 rolls into the next minute, so 4 min 60 s is shown as 5
				// min 0 s.
				if (currentSeconds >= 60) {
					currentSeconds = 0;
					currentMinutes++;
				}

				// Example: 125 minutes and 7 seconds gives hour 2 and minutes 5, so the text is
				// "2h" followed by the formatted 5 and 7.
				if (currentMinutes >= 60) {
					int hour = (int) (currentMinutes / 60);
					currentMinutes = currentMinutes % 60;
					timeString = String.valueOf(hour) + "h";
				}

				timeString += DateUtils.formatTime((int) currentMinutes) + "'"
						+ DateUtils.formatTime((int) currentSeconds) + "\"";
				mTimeCostView.setText(timeString);
			} else if (action
					.equals("com.zenlalio.android.health.action.UPDATE_STEP_EXPEND_ACTION")) {
				float distance = intent.getFloatExtra(
						"total_distance", 0.0f);
				long pace = intent.getLongExtra(
						"total_pace", 0);

				updateKiloView(distance);
				updatePaceView(pace);
			} else if (action
					.equals("com.zenlalio.android.health.action.MAP_LOCATION_UPDATE_ACTION")) {
				double latitude = intent.getDoubleExtra(
						"latitude", 0);
				double longitude = intent.getDoubleExtra(
						"longitude", 0);
				LatLng curPoint = new LatLng(latitude, longitude);

				// Only the newest segment is drawn here rather than redrawing the whole trace.
				myTraces.add(curPoint);
				drawNewTrace();
			}
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.step_map_main_start);

		// 获取地图控件引用
		mMapView = (MapView) findViewById(R.id.map);
		// The MapView must get onCreate with the saved state before getMap is called in initMap.
		mMapView.onCreate(bundle);

		mInfoLayout = (RelativeLayout) findViewById(R.id.info_window_layout);
		// An alpha of 192 out of 255 makes the info panel about three quarters opaque.
		mInfoLayout.getBackground().setAlpha(192);

		mTimeCostView = (TextView) findViewById(R.id.map_time_cost);
		mKiloView = (TextView) findViewById(R.id.kilo_text);
		mPaceView = (TextView) findViewById(R.id.pace_text);

		// handle view
		initView();

		// handle map
		initMap();

		// handle other params
		initParams();
	}

	private void initView() {
		Intent intent = getIntent();
		// These defaults apply when the launching intent has no extras; 0.001 rounds to "0.00".
		float distance = intent.getFloatExtra("kilo", 0.001f);
		long pace = intent.getLongExtra("pace", 0);

		updateKiloView(distance);
		updatePaceView(pace);
	}

	/**
	 * init the map
	 */
	private void initMap() {
		if (aMap == null) {
			aMap = mMapView.getMap();
		}
		aMap.setMapType(AppConfig.getMapType(StepMapMainStart.this));
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setTiltGesturesEnabled(false);
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.getUiSettings().setScrollGesturesEnabled(true);
		aMap.getUiSettings().setZoomGesturesEnabled(true);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setScaleControlsEnabled(true);
		aMap.setOnMapLongClickListener(this);

		// loc icon init
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));

		// 准备 marker option 添加marker
		locIconMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
				.icons(giflist).period(50));

		// The camera starts at the stored initial location until trace points arrive.
		LatLng initPoint = AppConfig.getInitLocation(StepMapMainStart.this);
		drawLocIcon(initPoint);
	}

	/**
	 * handle other params
	 */
	private void initParams() {
		// get start record id
		currentRecordId = AppConfig.getCurrentStepRecord(this);

		initTracePoints();
		initReceiver();
		initTypeIcon();
	}

	/**
	 * 注册广播 用来接收service返回的内容。
	 */
	private void initReceiver() {
		receiver = new ServiceNoticeReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenlalio.android.health.action.UPDATE_STEP_EXPEND_ACTION");
		filter.addAction("com.zenlalio.android.health.action.UPDATE_STEP_TIME_ACTION");
		filter.addAction("com.zenlalio.android.health.action.MAP_LOCATION_UPDATE_ACTION");
		// The last two actions have no branch in onReceive, so they do nothing.
		filter.addAction("com.zenlalio.android.health.action.STEP_COUNTS_UPDATE_ACTION");
		filter.addAction("com.zenlalio.android.health.action.STEP_GPS_NO_POINT_ACTION");

		registerReceiver(receiver, filter);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initTypeIcon() {
		if (mStepTypeIcon == null) {
			mStepTypeIcon = (ImageView) findViewById(R.id.sport_type_icon);
		}

		mStepType = AppConfig.getStepType(this);
		// Any other code leaves the icon background unchanged.
		if (mStepType == 0) {
			mStepTypeIcon.setBackground(getResources().getDrawable(
					R.drawable.ic_step_timeline_walk));
		} else if (mStepType == 1) {
			mStepTypeIcon.setBackground(getResources().getDrawable(
					R.drawable.ic_step_timeline_running));
		} else if (mStepType == 9) {
			mStepTypeIcon.setBackground(getResources().getDrawable(
					R.drawable.ic_step_timeline_cycle));
		} else if (mStepType == 8) {
			mStepTypeIcon.setBackground(getResources().getDrawable(
					R.drawable.ic_step_timeline_skate));
		} else if (mStepType == 7) {
			mStepTypeIcon.setBackground(getResources().getDrawable(
					R.drawable.ic_step_timeline_ski));
		}

		mStepTypeIcon.refreshDrawableState();
	}

	// traces from previous write handle

	private void initTracePoints() {
		// initial data
		myTraces = new ArrayList<LatLng>();

		new Thread(new Runnable() {
			// Allows up to five retries, each after a 2-second sleep, so the thread gives up after
			// about ten seconds. Each retry calls run again recursively.
			int tryCount1 = 5;

			@Override
			public void run() {
				// Without a record id nothing is posted, and the map shows only live points.
				if (null == currentRecordId || currentRecordId.isEmpty()) {
					LogUtils.w(TAG,
							"initTracePoints, false, current id is null");
					return;
				}

				List<LatLng> traces = null;
				traces = StepTPHbHelper.getInstance(StepMapMainStart.this)
						.query(currentRecordId);
				// Posts when the database returned points or live points already exist; otherwise
				// it waits for the data to be written.
				if ((traces != null && traces.size() != 0)
						|| myTraces.size() != 0) {
					LogUtils.i(TAG, "initTracePoints(), size of traces = "
							+ myTraces.size());
					myHandler.obtainMessage(1, traces).sendToTarget();
				} else if (tryCount1 > 0) {
					// 数据尚未写入时稍后重试
					try {
						tryCount1--;
						Thread.sleep(2000);
						run();
					} catch (InterruptedException e) {
						LogUtils.e(TAG, e.getMessage());
					}
				}
			}
		}).start();
	}

	/**
	 * 使用地图sdk提供的接口添加轨迹
	 */
	private void initMapPoints() {
		// A single point cannot form a line, so fewer than two points leaves the map unchanged.
		// The polyline uses the same colour and width as the segments in drawNewTrace, and the
		// camera ends on the last point.
		if (myTraces != null && myTraces.size() > 1) {
			drawStartIcon(myTraces.get(0));
			Polyline mPolyline = aMap
					.addPolyline(new PolylineOptions()
							.addAll(myTraces)
							.color(Color.argb(255, 0xFF, 0x82, 0x47)).width(15));
			mPolyline.setZIndex(2);
			drawLocIcon(myTraces.get(myTraces.size() - 1));
		} else {
			LogUtils.d(TAG, "baidu map no data return");
		}
	}

	private void drawLocIcon(final LatLng point) {

		// Only positive coordinates move the marker, so the 0,0 default of a broadcast without
		// extras does not move it. The camera still moves to the point at zoom 17 either way.
		if (point != null && point.latitude > 0 && point.longitude > 0) {
			locIconMarker.setPosition(point);
		}
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(point,
				17.0f);
		aMap.moveCamera(cameraUpdate);
	}

	public void drawStartIcon(final LatLng point) {
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(point);
		markerOption.anchor(0.5f, 1.0f);
		markerOption.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.icon_start));

		// 添加起始点maker
		aMap.addMarker(markerOption);
	}

	/**
	 * 连接最新的两个轨迹点并移动位置图标
	 */
	public void drawNewTrace() {
		// Called right after an append, so s is at least 1. With one point only the marker and
		// camera move.
		int s = myTraces.size();
		if (s >= 2) {
			aMap.addPolyline(new PolylineOptions()
					.add(myTraces.get(s - 2), myTraces.get(s - 1))
					.color(Color.argb(255, 0xFF, 0x82, 0x47)).width(15));
		}
		drawLocIcon(myTraces.get(s - 1));
	}

	@Override
	public void finish() {
		// Every finish, including the back key below, opens StepMainStart before closing with a
		// slide transition.
		Intent intent = new Intent(this, StepMainStart.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		super.finish();
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the field after unregistering keeps a second onDestroy from unregistering
		// twice.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		mMapView.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onMapLongClick(LatLng point) {
		// Toggles between normal and satellite and saves the choice, which initMap reads on the
		// next launch. Other map types are left as they are.
		if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
			aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
			AppConfig
					.setMapType(StepMapMainStart.this, AMap.MAP_TYPE_SATELLITE);
		} else if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);
			AppConfig.setMapType(StepMapMainStart.this, AMap.MAP_TYPE_NORMAL);
		}
	}

	private void updateKiloView(float distance) {
		// A BigDecimal made from a float carries the binary error and is then rounded half-up to
		// two places; for example, 3.456f gives "3.46".
		String disText = new BigDecimal(distance).setScale(2,
				BigDecimal.ROUND_HALF_UP).toString();
		mKiloView.setText(disText);
	}

	private void updatePaceView(long pace) {
		// DateUtils splits the pace value into whole minutes and two-digit seconds, shown as
		// minutes'seconds".
		String paceText = DateUtils.formatTime(DateUtils
				.getAllMinutes(pace))
				+ "'" + DateUtils.get2Seconds(pace) + "\"";
		mPaceView.setText(paceText);
	}
}
