/*
 * Drives the live screen of a walk or run session: it shows a map with the moving position and
 * trail, plus figures for distance, time, pace, calories, speed and step counts. Creating the
 * content view starts StepService, registers a receiver for its update broadcasts, then broadcasts
 * a start action. Each received broadcast updates one group of figures or adds a map point.
 * Leaving goes through a prompt whose buttons broadcast either a stop-and-save or a
 * stop-without-saving action before finishing. Long-pressing the map toggles between normal and
 * satellite map types and persists the choice, which is re-applied on each resume.
 */
package com.zenlalio.android.health.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.amap.api.maps.model.PolylineOptions;
import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.bottombar.AlertDialog;
import com.zenlalio.android.common.ui.bottombar.PopupMenu;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.app.AppContext;
import com.zenlalio.android.health.record.StepService;
import com.zenlalio.android.health.usage.UsageManager;
import com.zenlalio.android.health.util.Constants;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.StringUtils;
import com.zenlalio.android.health.util.UIHelper;
import com.zenlalio.android.health.widget.StepDetailItem;

import java.util.ArrayList;

public class StepMainStart extends BaseActivity implements
		AMap.OnMapLongClickListener, AMap.OnMapClickListener {
	/**
	 * Log tag; the simple class name.
	 */
	private String TAG = StepMainStart.class.getSimpleName();

	private View view;
	private MapView mMapView = null;
	private ImageView millionImage;
	private ImageView thousandImage;
	private ImageView hundredImage;
	private ImageView tenImage;
	private ImageView geImage;
	private ImageView pointImage;
	private ImageView tenPointImage;
	private ImageView decimalPointImage;
	private StepDetailItem stepCalo;
	private StepDetailItem stepTime;
	private StepDetailItem stepPace;
	private StepDetailItem stepCounts;
	private StepDetailItem stepHeart;
	private StepDetailItem stepSpeed;

	private AMap aMap = null;
	private Marker locIconMarker = null;
	/**
	 * True until the first location broadcast arrives; that first point gets the start marker.
	 */
	private boolean isFirstPoint = true;
	/**
	 * Starts true, so the first location fix always runs updateGpsCautionView once. After that it
	 * is false while fixes arrive, and a no-point broadcast sets it back to true.
	 */
	private boolean isGPSCaution = true;
	private TextView mCautionTextView;

	/**
	 * Last elapsed time received from the service, kept as separate minute and second parts.
	 */
	private long currentMinutes = 0;
	private long currentSeconds = 0;
	/**
	 * The two newest location fixes; each new fix shifts curPoint into lastPoint so one polyline
	 * segment can join them.
	 */
	private LatLng curPoint = null;
	private LatLng lastPoint = null;

	/**
	 * Defaults to 0 unless the saved preference overrides it in initStepMode.
	 */
	private int stepMode = 0;

	/**
	 * Created on first use and then reused; dismissed and cleared in onDestroy.
	 */
	private AlertDialog mPromptDialog;

	private MenuBuilder menu;

	@Override
	public void onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		LogUtils.i(TAG, "onCreateContentView()");

		// The order below matters: the views must be found before updateUIViews draws digits and
		// before initMap reads the map view. The receiver is registered in initParams before
		// notifyStepStart broadcasts, so any update broadcasts that follow reach the activity.
		view = inflater.inflate(R.layout.step_main_start, container);
		findViewById();
		setUpBarView();
		initStepMode();
		initMap();
		initParams();

		mMapView.onCreate(savedInstanceState);
		notifyStepStart();

	}

	private void initStepMode() {
		SharedPreferences sp = getApplication().getSharedPreferences(
				"step_mode_info", Context.MODE_PRIVATE);
		// The current field value, 0, is the fallback when no mode has been saved.
		stepMode = sp.getInt("step_mode", stepMode);
		LogUtils.i(TAG, "initStepMode(), stepmode= " + stepMode);
	}

	private void findViewById() {
		mCautionTextView = (TextView) view
				.findViewById(R.id.gps_status_caution);
		stepCalo = (StepDetailItem) view.findViewById(R.id.step_calo);
		stepTime = (StepDetailItem) view.findViewById(R.id.step_time);
		stepPace = (StepDetailItem) view.findViewById(R.id.step_pace);
		stepCounts = (StepDetailItem) view.findViewById(R.id.step_altitude);
		stepHeart = (StepDetailItem) view.findViewById(R.id.step_heart_rate);
		stepSpeed = (StepDetailItem) view.findViewById(R.id.step_speed);

		millionImage = (ImageView) view.findViewById(R.id.kilometer_million);
		thousandImage = (ImageView) view.findViewById(R.id.kilometer_thousand);
		hundredImage = (ImageView) view.findViewById(R.id.kilometer_hundred);
		tenImage = (ImageView) view.findViewById(R.id.kilometer_ten);
		geImage = (ImageView) view.findViewById(R.id.kilometer_ge);
		pointImage = (ImageView) view.findViewById(R.id.kilometer_point);
		decimalPointImage = (ImageView) view
				.findViewById(R.id.kilometer_decimal_point);
		tenPointImage = (ImageView) view.findViewById(R.id.kilometer_ten_point);
		// Draws 0.00 so the digit images start in a known state before any broadcast.
		updateUIViews(0.0f);

	}

	private void setUpBarView() {
		menu = new MenuBuilder(this);
		onCreateMenu(menu);
		setMenu(menu, new PopupMenu.PopupMenuListener() {

			@Override
			public boolean onMenuItemSelected(MenuItem parentMenuItem,
					MenuItem subMenuItem) {
				// Any selected submenu item is passed to the same goal handler. The listener
				// returns false.
				UIHelper.showSetGoal(parentMenuItem, StepMainStart.this);
				return false;
			}
		});
	}

	@Override
	public boolean onCreateMenu(Menu menu) {
		// The activity's two bar entries, music and picture, each with its own icon.
		menu.addSubMenu(R.string.text_step_text_music).setIcon(
				R.drawable.ic_step_music);
		menu.addSubMenu(R.string.text_step_text_picture).setIcon(
				R.drawable.ic_step_picture);
		return true;
	}


	private void initMap() {

		mMapView = (MapView) view.findViewById(R.id.bmapView);

		aMap = mMapView.getMap();

		aMap.setMapType(AppConfig.getMapType(this));
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setTiltGesturesEnabled(false);
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.getUiSettings().setScrollGesturesEnabled(true);
		aMap.getUiSettings().setZoomGesturesEnabled(true);
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setScaleControlsEnabled(true);

		aMap.setOnMapLongClickListener(this);
		aMap.setOnMapClickListener(this);


		
		// Six frames that the marker cycles through at the given period, making the location
		// marker animate.
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));
		locIconMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
							.icons(giflist)
							.period(50));
		// Before any fix arrives, the camera is centred on the configured initial location.
		LatLng initPoint = AppConfig.getInitLocation(this);
		drawLocIcon(initPoint);

		LogUtils.i(TAG, "Start service from StepStart.activity");
		Intent it = new Intent(this, StepService.class);
		startService(it);

	}

	private void initParams() {
		receiver = new ServiceNoticeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenlalio.android.health.action.UPDATE_STEP_EXPEND_ACTION");
		filter.addAction("com.zenlalio.android.health.action.UPDATE_STEP_TIME_ACTION");
		filter.addAction("com.zenlalio.android.health.action.MAP_LOCATION_UPDATE_ACTION");
		filter.addAction("com.zenlalio.android.health.action.STEP_COUNTS_UPDATE_ACTION");
		filter.addAction("com.zenlalio.android.health.action.STEP_GPS_NO_POINT_ACTION");
		registerReceiver(receiver, filter);
	}

	public class ServiceNoticeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtils.d(TAG, "ServiceNoticeReceiver, receive action = " + action);

			// Elapsed time arrives as minutes plus seconds and is turned into milliseconds for
			// formatting. For example, 2 minutes and 5 seconds give 2*60*1000 + 5*1000 = 125000.
			if (action.equals("com.zenlalio.android.health.action.UPDATE_STEP_TIME_ACTION")) {
				if (null != stepTime) {
					currentMinutes = intent.getLongExtra(
							"update_time_minutes", 0);
					currentSeconds = intent.getLongExtra(
							"update_time_seconds", 0);
					stepTime.setData(StringUtils.getString((currentMinutes
							* 60 * 1000 + currentSeconds * 1000)));
				}
			} else if (action.equals("com.zenlalio.android.health.action.UPDATE_STEP_EXPEND_ACTION")) {
				float distance = intent.getFloatExtra(
						"total_distance", 0.0f);
				float speed = intent.getFloatExtra(
						"total_speed", 0.0f);
				float calio = intent.getFloatExtra(
						"total_calio", 0.0f);
				long pace = intent.getLongExtra("total_pace", 0);
				stepPace.setData(StringUtils.getString(pace));
				// Calories are cast to int before formatting, so the fraction is dropped. For
				// example, 12.9 shows as 12.
				stepCalo.setData(StringUtils.getString((int) calio));
				stepSpeed.setData(StringUtils.getFormat(speed));
				updateUIViews(distance);
			} else if (action.equals("com.zenlalio.android.health.action.STEP_COUNTS_UPDATE_ACTION")) {
				int counts = intent.getIntExtra("stepcounts", 0);
				stepCounts.setData(StringUtils.getString(counts));
			} else if (action.equals("com.zenlalio.android.health.action.MAP_LOCATION_UPDATE_ACTION")) {
				double latitude = intent.getDoubleExtra(
						"latitude", 0.0);
				double longitude = intent.getDoubleExtra(
						"longitude", 0.0);
				// This local shadows the curPoint field. The field is updated inside
				// onMyLocationChanged.
				LatLng curPoint = new LatLng(latitude, longitude);
				onMyLocationChanged(curPoint);

			} else if (action.equals("com.zenlalio.android.health.action.STEP_GPS_NO_POINT_ACTION")) {
				// Acts only while the flag is false, that is, after a fix has hidden the caution.
				// Repeated no-point broadcasts therefore apply the overlay only once until the
				// next fix.
				if (!isGPSCaution) {
					isGPSCaution = true;
					showGpsCautionView();
				}
			}
		}
	}

	/**
	 * Registered in initParams and unregistered in onDestroy.
	 */
	private ServiceNoticeReceiver receiver;

	/**
	 * Renders a distance value as eight image views: five integer digits, a point image and two
	 * decimals. Each digit indexes Constants.numImageIds. Negative or NaN input is treated as 0.
	 */
	private void updateUIViews(float kilometer) {
		int num10000,num1000,num100,num10,num0,num0_0,num0_1;
		LogUtils.i(TAG, "updateUIViews kilometer = " + String.valueOf(kilometer));
		if (kilometer < 0 || Float.isNaN(kilometer)) {
			kilometer = 0.0f;
		}
		// Values of 10000 or more are capped to a fixed display of 10000.00.
		if (kilometer >= 10000) {
			millionImage.setImageResource(Constants.numImageIds[1]);
			thousandImage.setImageResource(Constants.numImageIds[0]);
			hundredImage.setImageResource(Constants.numImageIds[0]);
			tenImage.setImageResource(Constants.numImageIds[0]);
			geImage.setImageResource(Constants.numImageIds[0]);
			pointImage.setImageResource(R.drawable.step_detail_num_point);
			decimalPointImage.setImageResource(Constants.numImageIds[0]);
			tenPointImage.setImageResource(Constants.numImageIds[0]);
		} else {
			// Integer digits come from truncating the value and dividing by powers of ten. Below
			// 10000, num10000 is 0 and num1000 is at most 9.
			num10000 = (int) kilometer / 10000;
			num1000 = (int) kilometer / 1000;
			num100 = (int) kilometer / 100 % 10;
			num10 = (int) kilometer / 10 % 10;
			num0 = (int) kilometer % 10;

			// Decimal digits come from scaling by 10 and 100 before truncating. For example, 5.5
			// gives (int)55 % 10 = 5 and (int)550 % 10 = 0, so the display reads 5.50.
			num0_0 = (int) (kilometer * 10) % 10;
			num0_1 = (int) (kilometer * 100) % 10;

			if (num10000 > 0) {
				millionImage.setImageResource(Constants.numImageIds[num10000]);
			}

			// A leading zero digit is skipped when the next higher digit is also zero. The image
			// then keeps whatever resource it already had. For 5.5, the thousands, hundreds and
			// tens images are all left untouched.
			if (num1000 >= 0 && !(num1000 == 0 && num10000 == 0)) {
				thousandImage.setImageResource(Constants.numImageIds[num1000]);
			}

			if (num100 >= 0 && !(num100 == 0 && num1000 == 0)) {
				hundredImage.setImageResource(Constants.numImageIds[num100]);
			}

			if (num10 >= 0 && !(num10 == 0 && num100 == 0)) {
				tenImage.setImageResource(Constants.numImageIds[num10]);
			}

			// The units digit is always set, so values below 1 still show a 0 before the point.
			if (num0 >= 0) {
				geImage.setImageResource(Constants.numImageIds[num0]);
			}

			if (num0_0 >= 0) {
				pointImage.setImageResource(R.drawable.step_detail_num_point);
				decimalPointImage
						.setImageResource(Constants.numImageIds[num0_0]);
				tenPointImage.setImageResource(Constants.numImageIds[num0_1]);
			}
		}
	}

	/**
	 * Broadcast once from onCreateContentView to signal that a session has begun.
	 */
	private void notifyStepStart() {
		Intent it = new Intent();
		it.setAction("com.zenlalio.android.health.action.STEP_START_ACTION");
		sendBroadcast(it);
	}

	private void notifyStepStopAndSave() {
		Intent it = new Intent();
		it.setAction("com.zenlalio.android.health.action.STEP_STOP_ACTION");
		sendBroadcast(it);
	}

	private void notifyStepStopNotSave() {
		Intent it = new Intent();
		it.setAction("com.zenlalio.android.health.action.STEP_UNSAVE_ACTION");
		sendBroadcast(it);
	}

	/**
	 * Back and the bar's up button both lead here. Confirm broadcasts stop-and-save, and the
	 * neutral button broadcasts stop-without-saving. Both then finish the activity, while cancel
	 * has no listener. Later calls only reset the message and show the same dialog.
	 */
	public void showPromptDialog() {
		if (mPromptDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
			builder.setTitle(R.string.dialog_title_prompt);
			builder.setMessage(getString(R.string.text_are_you_sure_exit_step));
			builder.setPositiveButton(R.string.text_confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							notifyStepStopAndSave();
							StepMainStart.this.finish();
						}
					});
			builder.setNeutralButton(R.string.text_step_unsave,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							notifyStepStopNotSave();
							StepMainStart.this.finish();
						}
					});
			builder.setNegativeButton(R.string.text_cancel, null);
			mPromptDialog = builder.create();
		} else {
			mPromptDialog
					.setMessage(getString(R.string.text_are_you_sure_exit_step));
		}
		mPromptDialog.show();
	}

	private void drawLocIcon(LatLng point) {
		// The marker moves only when both coordinates are positive. The camera is moved to the
		// point at zoom 17 in every case.
		if (null != point && point.latitude > 0 && point.longitude > 0) {
			locIconMarker.setPosition(point);
		}
		
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(point, 17f);
		aMap.moveCamera(cameraUpdate);

	}

	/**
	 * Adds a separate marker anchored at its bottom centre, so the icon's tip sits on the point.
	 * It is called once, for the first fix.
	 */
	public void drawStartIcon(LatLng point) {
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(point);
	    markerOption.anchor(0.5f, 1.0f);
	    markerOption.icon(BitmapDescriptorFactory
	            .fromResource(R.drawable.icon_start));
		
	    aMap.addMarker(markerOption);
	}

	/**
	 * Each fix moves the location marker and camera. From the second fix on, it also adds an
	 * orange segment, 11 px wide, from the previous fix to this one. The polyline is built one
	 * segment per fix and is never cleared here.
	 */
	private void onMyLocationChanged(LatLng point) {
		lastPoint = curPoint;
		curPoint = point;
		if (isFirstPoint) {
			isFirstPoint = false;
			drawStartIcon(curPoint);
		}
		drawLocIcon(curPoint);

		if (null != curPoint && null != lastPoint) {
			aMap.addPolyline(new PolylineOptions().add(lastPoint, curPoint).color(Color.argb(255, 255, 130, 71)).width(11f));
		}
		if (isGPSCaution) {
			isGPSCaution = false;
			updateGpsCautionView();
		}
	}

	/**
	 * A fully transparent foreground removes the dimming over the map, and the caution text is
	 * hidden.
	 */
	private void updateGpsCautionView() {
		Drawable mapviewForeground = new ColorDrawable();
		mapviewForeground.setAlpha(0);
		mMapView.setForeground(mapviewForeground);
		if (null != mCautionTextView) {
			mCautionTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * A half-transparent foreground, alpha 128, dims the map while the caution text is shown.
	 */
	private void showGpsCautionView() {
		Drawable mapviewForeground = new ColorDrawable();
		mapviewForeground.setAlpha(128);
		mMapView.setForeground(mapviewForeground);
		if (null != mCautionTextView) {
			mCautionTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view keeps its own state and must be given the bundle alongside the activity.
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		UsageManager.getInstance(this).setActivityStart(
				StepMainStart.class.getSimpleName());
		super.onStart();
	}

	@Override
	protected void onStop() {
		UsageManager.getInstance(this).setActivityStop(
				StepMainStart.class.getSimpleName());
		super.onStop();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
		// Finishes the other activity through its static instance field when that field is set.
		if (StepStart.instance != null) {
			StepStart.instance.finish();
		}
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		// Re-applies the saved map type, which onMapLongClick may have changed.
		aMap.setMapType(AppConfig.getMapType(this));
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onDestroy() {
		LogUtils.i(TAG, "onDestroy()");
		mMapView.onDestroy();
		// Paired with registerReceiver in initParams. The dialog is dismissed too, so its window
		// does not outlive the activity.
		unregisterReceiver(receiver);
		if (mPromptDialog != null) {
			mPromptDialog.dismiss();
			mPromptDialog = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and opens the exit prompt instead of finishing directly, so the session
		// is always stopped through one of the dialog's broadcasts.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showPromptDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBindActionBar() {
		super.onBindActionBar();
		SharedPreferences preferences = AppContext.getInstance()
				.getSharedPreferences("step_mode_info",
						Context.MODE_PRIVATE);
		// Reads the same preference as initStepMode, with 0 as the default. Mode 0 gives the GPS
		// title and any other value gives the sensor title.
		int stepMode = preferences.getInt("step_mode", 0);
		if (stepMode == 0) {
			setTitle(getString(R.string.text_step_type_set_gps));
		} else {
			setTitle(getString(R.string.text_step_type_set_sensor));
		}
		setIcon(null);

		setUpCallback(new ActionBar.OnUpCallback() {

			@Override
			public void onClick() {
				showPromptDialog();
			}
		});
	}

	@Override
	public void onMapLongClick(LatLng point) {

		// Toggles only between the normal and satellite types and saves the choice. Any other map
		// type is left unchanged.
		if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
			aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
			AppConfig.setMapType(this, AMap.MAP_TYPE_SATELLITE);
		} else if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);
			AppConfig.setMapType(this, AMap.MAP_TYPE_NORMAL);
		}
	}

	@Override
	public void onMapClick(LatLng point) {
		LogUtils.i(TAG, "onMapClick, start");
		Intent it = new Intent();
		// A tap anywhere on the map only sends this broadcast.
		it.setAction("com.zenlalio.android.health.action.STEP_START_MAP_ACTION");
		sendBroadcast(it);
	}
}
