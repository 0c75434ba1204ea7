/*
 * Shows the pre-workout screen: the user picks an exercise type and a tracking mode, sees the
 * current location on an AMap view and gets live weather, then presses start to begin recording.
 * Setup runs in a fixed order: initView reads saved settings and wires the pickers, initWeather
 * registers a weather observer, and initMap registers a location receiver, configures the map and
 * starts StepService. Location broadcasts move the marker, and the first one also clears the GPS
 * caution. StepService keeps running through onPause only once the start button has launched a
 * workout; back, the up button and an ordinary pause stop it.
 */
package com.zenlalio.android.health.activities;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.base.BaseUIHandler;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.common.ui.model.AqiBean;
import com.zenlalio.android.common.ui.model.RTWeatherBean;
import com.zenlalio.android.common.ui.model.WeatherModel;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.app.AppContext;
import com.zenlalio.android.health.pictures.PictureManager;
import com.zenlalio.android.health.record.StepService;
import com.zenlalio.android.health.usage.UsageManager;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.SensorUtils;
import com.zenlalio.android.health.util.StringUtils;
import com.zenlalio.android.health.util.UIHelper;
import com.zenlalio.android.health.widget.StepSet;
import com.zenlalio.android.health.widget.StepTypeDialog;
import com.zenlalio.android.health.widget.WeatherDialog;
import com.zenlalio.android.health.widget.WeatherWidget;

import java.util.ArrayList;

public class StepStart extends BaseActivity implements AMap.OnMapLongClickListener {
    /**
     * Set to the activity being created in onCreateContentView.
     */
    public static StepStart instance = null;
	
	private String TAG = "StepStart";
	
	private View mView;
	
	/**
	 * Set true by startStepMain so that onPause leaves StepService running while the workout
	 * screen takes over.
	 */
	private boolean isStartBtnDown = false;
	
    private PictureManager.WeatherObserver mWeatherObserver;
	
	private TextView mCautionTextView;
	
    private MapView mMapView = null;
    private AMap aMap = null;
    /**
     * True until the first location broadcast arrives; while true, GPS mode refuses to start and
     * the caution view stays visible.
     */
    private boolean isFirstLoc = true;

    private LatLng curPoint = null;

    private Marker locIconMarker;
	
    private WeatherModel weather;
    private WeatherDialog dialog;
    private WeatherWidget weatherView;
    private StepSet stepSetType;
    private StepSet stepSetMode;
    private Button startBtn;

    private LocationReceiver receiver;

    /**
     * Index of the saved exercise type, read from AppConfig in initView.
     */
    private int stepType = 0;
    /**
     * Index of the saved tracking mode: 0 is GPS and 1 is the step sensor, matching the order of
     * modeTtems.
     */
    private int stepMode = 0;
    private String[] typeTtems;
    private String[] modeTtems;
    private AppContext appContext;
    
    /**
     * Message codes for MyHander; each refreshes one picker label after a dialog choice.
     */
    private final static int UPDATE_STEP_SYPE = 0;
    private final static int UPDATE_STEP_MODE = 1;
    private final static int MODIFY_STEP_SYPE = 2;
    private MyHander handler;
    
    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtils.d(TAG, "onCreateContentView() start");
    	instance = this;
    	// initView, initWeather and initMap all look up views in this inflated layout, so it must
    	// be inflated first.
    	mView = inflater.inflate(R.layout.step_start, container);
		initView();
		initWeather();
		initMap();
    	// Forwards the saved state to the map view after initMap has fetched the map and added the
    	// marker.
    	mMapView.onCreate(savedInstanceState);
    }

    private void initView() {
        stepType = AppConfig.getStepType(StepStart.this);
        stepMode = AppConfig.getStepMode(StepStart.this);

        mCautionTextView = (TextView) mView.findViewById(R.id.gps_status_info);

		typeTtems = new String[] {getString(R.string.step_walk),
				getString(R.string.step_running),
				getString(R.string.step_ski),
				getString(R.string.step_skate),
				getString(R.string.step_cycle)};
        appContext = AppContext.getInstance();
        // The sensor option is offered only when the device reports a step sensor type of 1 or
        // more; otherwise the mode list holds GPS alone, so a saved mode of 1 would not be a valid
        // index at the later setContent.
        if (SensorUtils.getSurportStepSensorType(StepStart.this) >= 1) {
            LogUtils.i(TAG, "initView(), Step sensor type=" + SensorUtils.getSurportStepSensorType(StepStart.this));
            modeTtems = new String[] {
                    getString(R.string.text_step_type_set_gps),
                    getString(R.string.text_step_type_set_sensor) };
        } else {
            LogUtils.i(TAG, "initView(), phonetype is not surport step");
            modeTtems = new String[] { getString(R.string.text_step_type_set_gps) };
        }

		weatherView = (WeatherWidget) mView.findViewById(R.id.weatherWidget);
		stepSetType = (StepSet) mView.findViewById(R.id.step_set_type);
		stepSetMode = (StepSet) mView.findViewById(R.id.step_set_mode);
		startBtn = (Button)mView.findViewById(R.id.start_btn);
		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Re-reads the mode at click time because the mode dialog may have changed it
				// since initView.
				stepMode = AppConfig.getStepMode(StepStart.this);
				if (!appContext.isGPSValid()) {
					// In GPS mode an unusable location service blocks the start with only a toast;
					// in sensor mode the toast is a warning and the workout still starts.
					if (stepMode == 0) {
						Toast.makeText(appContext, R.string.caution_to_open_location, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(appContext, R.string.caution_to_open_gps, Toast.LENGTH_LONG).show();
        	            startStepMain();
					}
	            } else if (isFirstLoc && stepMode == 0) {
	                Toast.makeText(appContext, R.string.caution_to_not_loaction, Toast.LENGTH_LONG).show();
				} else {
    	            startStepMain();
				}
			}
		});
		stepSetType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StepTypeDialog dialog = new StepTypeDialog(StepStart.this, 0, AppConfig.getStepType(StepStart.this));
				dialog.setOnItemClickCallBack(new StepTypeDialog.OnItemClickCallBack() {
					@Override
					public void onClickCallBack(int type, String title) {
						LogUtils.i(TAG, "set step type is " + type);
						AppConfig.setStepType(StepStart.this, type);
				        // The title goes into the handler's shared data slot and is read back when
				        // UPDATE_STEP_SYPE is handled.
				        handler.setData(title);
                        handler.sendEmptyMessage(UPDATE_STEP_SYPE);
					}
				});
				dialog.show();
			}
		});
		stepSetMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StepTypeDialog dialog = new StepTypeDialog(StepStart.this, 1,  AppConfig.getStepMode(StepStart.this));
				dialog.setOnItemClickCallBack(new StepTypeDialog.OnItemClickCallBack() {
					@Override
					public void onClickCallBack(int type, String title) {
						LogUtils.i(TAG, "set step mode is " + type);
						AppConfig.setStepMode(StepStart.this, type);
						handler.setData(title);
						handler.sendEmptyMessage(UPDATE_STEP_MODE);

                        // Sensor mode only supports the first two step types
                        if (type == 1 && AppConfig.getStepType(StepStart.this) > 1) {
                            AppConfig.setStepType(StepStart.this, 0);
                            // Carries the text in msg.obj instead of the shared data slot so it
                            // does not overwrite the mode title stored just above.
                            Message msg = handler.obtainMessage(MODIFY_STEP_SYPE, typeTtems[0]);
                            handler.sendMessage(msg);
                        }
					}
				});
				dialog.show();
			}
		});
        if (stepType > 1) {
            stepSetType.setContent(typeTtems[stepType - 5]);
        } else {
            stepSetType.setContent(typeTtems[stepType]);
        }
		stepSetMode.setContent(modeTtems[stepMode]);
        // Created after the listeners are attached; they only reach the handler field when
        // clicked, by which time this line has run.
        handler = new MyHander();
    }

    private void startStepMain() {
        isStartBtnDown = true;
        LogUtils.i(TAG, "Start service when start btn");
        Intent it = new Intent(StepStart.this, StepService.class);
        // Starts the service before the waiting screen opens; isStartBtnDown, set above, keeps
        // onPause from stopping it.
        startService(it);

        UIHelper.showStepStartWaiting(StepStart.this);
    }

    private void initWeather() {
		weather = new WeatherModel(StepStart.this);
        // The observer is kept in a field so onDestroy can unregister the same instance.
        PictureManager.getInstance(this).registerWeatherObserver(mWeatherObserver = new PictureManager.WeatherObserver() {

			@Override
			public void onWeatherUpdate(String city, RTWeatherBean rt,
					AqiBean  aqi) {
				// Any failure in the block, for example a pm2.5 or temperature text that
				// Integer.parseInt rejects, is only logged, and then neither the widget nor the
				// dialog is updated.
				try {
					weather.setWeaPm2_5(Integer.parseInt(aqi.getPm25()));
					weather.setWeaDampness(rt.getHumiture() + "%");
					weather.setWeather(rt.getWeather());
					weather.setWeaTmp(Integer.parseInt(rt.getCurTemp()));
					weather.setWeaWind(rt.getWindPower());
					weather.setCity(StringUtils.getString(city));
					weatherView.setWeather(weather);
					// Dismisses the previous weather dialog before a new one is shown, so repeated
					// updates do not stack dialogs.
					if (null != dialog && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
					dialog = new WeatherDialog(StepStart.this,
							weather);
					dialog.show();
				} catch (Exception e) {
					LogUtils.e(TAG, "initWeather, EXC= " + e.getMessage());
				}
			}
		});
	}

    private void initMap() {
        // Register the location update receiver
	    receiver = new LocationReceiver();
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("com.zenlalio.android.health.action.MAP_LOCATION_UPDATE_ACTION");
	    registerReceiver(receiver, filter);

        mMapView = (MapView) mView.findViewById(R.id.bmapView);
        aMap = mMapView.getMap();
        // Restores the map type that onMapLongClick last saved.
        aMap.setMapType(AppConfig.getMapType(this));

        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setScrollGesturesEnabled(true);
        aMap.getUiSettings().setZoomGesturesEnabled(true);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(true);

        aMap.setOnMapLongClickListener(this);

		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
        // Animated location marker that cycles through the five point frames, with period 50
        // passed to the map library, centred on its position by the 0.5 anchor.
        locIconMarker = aMap.addMarker(new MarkerOptions()
            .anchor(0.5f,0.5f)
            .icons(giflist)
            .period(50));

        // Uses the location that LocationReceiver saved on an earlier first fix, so the map opens
        // near the last known place before any new broadcast.
        LatLng initPoint = AppConfig.getInitLocation(this);
        drawLocIcon(initPoint);

        LogUtils.i(TAG, "Start service from StepStart.activity");
        Intent it = new Intent(StepStart.this, StepService.class);
        startService(it);
    }

    private void drawLocIcon(LatLng point) {
        // The marker moves only when both coordinates are positive, but the camera below is moved
        // to the given point at zoom 17 in every case.
        if(point != null && point.latitude > 0
                && point.longitude > 0) {
	        locIconMarker.setPosition(point);
        }

        CameraUpdate cameraUpdate =
            CameraUpdateFactory.newLatLngZoom(point, 17.0f);
        aMap.moveCamera(cameraUpdate);
    }

	private void updateGpsCautionView() {
	    // Lays a fully transparent foreground over the map and hides the caution text, which the
	    // first location broadcast uses to show the map without the caution.
	    Drawable mapviewForeground = new ColorDrawable();
	    mapviewForeground.setAlpha(0);
		mMapView.setForeground(mapviewForeground);
		mCautionTextView.setVisibility(View.GONE);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnCode = false;
        // Back stops StepService and closes the screen, and returning true consumes the key; other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtils.i(TAG, "KEYCODE_BACK, Stop StepService...");
	        stopService(new Intent(StepStart.this, StepService.class));
            finish();
            returnCode = true;
        } else {
            returnCode = super.onKeyDown(keyCode, event);
        }

        return returnCode;
    }

	@Override
	protected void onPause() {
        LogUtils.i(TAG, "onPause() and stop StepService! isstart = " + isStartBtnDown);
        // Leaving the screen without pressing start stops the service; after start it is left
        // running for the workout.
        if(!isStartBtnDown) {
	        stopService(new Intent(StepStart.this, StepService.class));
        }
        mMapView.onPause();
		super.onPause();
        MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
        LogUtils.i(TAG, "onResume()");
        // Clears the start flag when the screen returns, then starts StepService again so location
        // updates resume.
        isStartBtnDown = false;
        mMapView.onResume();
        if(!isStartBtnDown) {
            startService(new Intent(StepStart.this, StepService.class));
        }
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        LogUtils.i(TAG, "onDestroy()");
        mMapView.onDestroy();

        // Pairs with the registrations made in initMap and initWeather; without them this activity
        // would stay referenced after destruction.
        unregisterReceiver(receiver);
        PictureManager.getInstance(this).unregisterWeatherObserver(mWeatherObserver);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the slide animation on every finish, including back, the up button and any other
        // caller.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
	@Override
	protected void onStart() {
        // Reports visibility to UsageManager under the class's simple name; onStop reports the
        // matching stop.
        UsageManager.getInstance(this).setActivityStart(StepStart.class.getSimpleName());
        super.onStart();
	}

    @Override
    protected void onStop() {
        UsageManager.getInstance(this).setActivityStop(StepStart.class.getSimpleName());
        super.onStop();
    }

    @Override
    public void onBindActionBar() {
        super.onBindActionBar();
        setTitle(getString(R.string.start_exercising));
        setIcon(null);
        // The up button behaves like back: stop StepService, then finish.
        setUpCallback(new ActionBar.OnUpCallback() {
            @Override
            public void onClick() {
                Intent it = new Intent(StepStart.this, StepService.class);
                stopService(it);

                finish();
            }
        });
    }

    @Override
    public void onMapLongClick(LatLng point) {
        // Long press toggles between normal and satellite maps and saves the choice for the next
        // launch; any other map type is left unchanged.
        if(aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
            AppConfig.setMapType(this, AMap.MAP_TYPE_SATELLITE);
        } else if(aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
            AppConfig.setMapType(this, AMap.MAP_TYPE_NORMAL);
        }
    }

	@SuppressLint("HandlerLeak")
	class MyHander extends BaseUIHandler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The two UPDATE cases read the text stored with setData, while MODIFY_STEP_SYPE
                // reads msg.obj.
                case UPDATE_STEP_SYPE: {
                    String type = (String) getData();
                    if (type != null) {
                        stepSetType.setContent(type);
                    }
                }
                    break;
                case UPDATE_STEP_MODE: {
                    String mode = (String) getData();
                    if (mode != null) {
                        stepSetMode.setContent(mode);
                    }
                }
                    break;
                case MODIFY_STEP_SYPE:
                    String stepType = (String)msg.obj;
                    if (stepType != null) {
                        stepSetType.setContent(stepType);
                    }
                    break;
                default:
                    break;
            }
        }
	}

    public class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.d(TAG, "LocationReceiver, action = " + action);

            // The extras fall back to these fixed coordinates when the broadcast does not carry
            // them.
            double latitude = intent.getDoubleExtra("latitude", 22.560916);
            double longitude = intent.getDoubleExtra("longitude", 113.944449);

            curPoint = new LatLng(latitude, longitude);
            // Every broadcast moves the marker and recentres the camera.
            drawLocIcon(curPoint);

            // Only the first fix clears isFirstLoc, hides the caution and saves the point as the
            // initial location read by initMap on later launches.
            if(isFirstLoc) {
                LogUtils.i(TAG, "LocationReceiver,isFirstLoc, lat=" + latitude + "; lng=" + longitude);
                isFirstLoc = false;

                updateGpsCautionView();
                AppConfig.setInitLocation(context, curPoint);
            }
        }
    }
}
