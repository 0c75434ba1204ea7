/*
 * Shows the details of one recorded walk or run: digit images for its distance, calorie, duration
 * and pace rows, a ranking of per-kilometre splits, and the route drawn on an AMap map. Setup runs
 * on the main thread in onCreateContentView, which then starts background threads. One thread
 * waits for the application's current record (currentItem). Two others wait for that record and
 * then query its split rows and trace points from the databases. Each thread posts a message code
 * to myHandler, which applies the result to the views on the main thread. A blog link arrives
 * separately through the Observer callback, and the share menu item joins view snapshots with a
 * map screenshot into one shared image.
 */
package com.zenlalio.android.health.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.common.ui.base.BaseActivity;
import com.zenlalio.android.common.ui.bottombar.BottomBar;
import com.zenlalio.android.common.ui.bottombar.BottomBarBuilder;
import com.zenlalio.android.common.ui.bottombar.BottomBarContainer;
import com.zenlalio.android.common.ui.bottombar.PopupMenu;
import com.zenlalio.android.common.ui.menu.ActionBar;
import com.zenlalio.android.common.ui.menu.MenuBuilder;
import com.zenlalio.android.common.ui.widget.CustomProgressDialog;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.app.AppConfig;
import com.zenlalio.android.health.app.AppContext;
import com.zenlalio.android.health.database.StepDetailDbHelper;
import com.zenlalio.android.health.database.StepTPHbHelper;
import com.zenlalio.android.health.network.bloglink.BlogLinkRunner;
import com.zenlalio.android.health.network.bloglink.SingleBlogAbs;
import com.zenlalio.android.health.record.StepRecord;
import com.zenlalio.android.health.util.Constants;
import com.zenlalio.android.health.util.LogUtils;
import com.zenlalio.android.health.util.ShareUtils;
import com.zenlalio.android.health.util.StringUtils;
import com.zenlalio.android.health.widget.RankingListView;
import com.zenlalio.android.health.widget.ScrollLayout;
import com.zenlalio.android.health.widget.StepDetailItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the observer of BlogLinkRunner and as the map's listener for screenshots, clicks and
 * long clicks, so all of these callbacks come back to this instance.
 */
public class StepDetailActivity extends BaseActivity implements Observer, AMap.OnMapScreenShotListener, AMap.OnMapLongClickListener, AMap.OnMapClickListener {
    private static final String TAG = "StepDetailActivity";
    private MenuBuilder menu;
    private ImageView millionImage;
    private ImageView thousandImage;
    private ImageView hundredImage;
    private ImageView tenImage;
    private ImageView geImage;
    private ImageView pointImage;
    private ImageView decimalPointImage;
    private ImageView tenPointImage;
    private TextView fastKil;
    private TextView slowKil;
    private TextView suggestTxt;
    private TextView blogTitleText;
    private TextView mapTitleTxt;
    private BottomBarContainer mBottomBarContainer;
    private ScrollLayout mScrollLayout;
    private int mViewCount;
    private Button generalBtn;
    private Button kiloBtn;

    private StepDetailItem useUpItem;
    private StepDetailItem timeItem;
    private StepDetailItem mkiloItem;
    private RelativeLayout layTitlt;
    private TextView mProgressLayout;

    private View mView;
    private AppContext mAppContext;

    /**
     * Per-kilometre split records for currentItem, assigned on a background thread and read on the
     * main thread only after message 0.
     */
    private ArrayList<StepRecord> mDetailitems;
    private RankingListView mListView;
    private MapView mMapView = null;
    private AMap aMap = null;
    private CustomProgressDialog progressDialog;
    /**
     * kilometer, calorie, startTim and endTim are copied from currentItem on the initParams
     * thread. The main thread reads them only after message 2, or later when sharing.
     */
    private float kilometer = 0;
    private float calorie = 0;
    private long startTim = 0;
    private long endTim = 0;
    /**
     * Starts as an empty list rather than null, so a map click before the trace loads centres on
     * the default location instead of failing.
     */
    private ArrayList<LatLng> myTraces = new ArrayList<LatLng>();
    /**
     * Longest and shortest per-kilometre durations in milliseconds, filled by sortSpeed and shown
     * as the slowest and fastest kilometre.
     */
    private long maxTim = 0;
    private long minTim = 0;
    /**
     * Shared between the three loader threads: initParams writes it, and the other two poll it
     * until it is non-null.
     */
    private StepRecord currentItem;
    private BlogLinkRunner bloglinkRunner;

    @Override
    public void onCreateContentView(LayoutInflater inflater, ViewGroup group,
            Bundle savedInstanceState) {
        // The steps below must run in this order. initBaseView sets mAppContext, which
        // initPageScroll reads. initBaiduMap must find mMapView before the MapView lifecycle call.
        // The loader threads are started last, once every view they update exists.
        mView = inflater.inflate(R.layout.setp_detail, group);
        initBaseView();
        initDetailView();
        initPageScroll();
        initBaiduMap();
        mMapView.onCreate(savedInstanceState);
        getBloginfo();
        initParams();
        initDetailItems();
        initTracePoints();
        setUpBottomBar();
    }

    @SuppressLint("ResourceAsColor") 
    private void initBaseView() {
        mAppContext = (AppContext) getApplication();

        millionImage = (ImageView) mView.findViewById(R.id.kilometer_million);
        thousandImage = (ImageView) mView.findViewById(R.id.kilometer_thousand);
        hundredImage = (ImageView) mView.findViewById(R.id.kilometer_hundred);
        tenImage = (ImageView) mView.findViewById(R.id.kilometer_ten);
        geImage = (ImageView) mView.findViewById(R.id.kilometer_ge);
        pointImage = (ImageView) mView.findViewById(R.id.kilometer_point);
        decimalPointImage = (ImageView) mView.findViewById(R.id.kilometer_decimal_point);
        tenPointImage = (ImageView) mView.findViewById(R.id.kilometer_ten_point);
        useUpItem = (StepDetailItem) mView.findViewById(R.id.step_detail_item_use_up);
        timeItem = (StepDetailItem) mView.findViewById(R.id.step_detail_item_time);
        mkiloItem = (StepDetailItem) mView.findViewById(R.id.step_detail_item_mkilo);
        suggestTxt = (TextView) mView.findViewById(R.id.suggist_view);
        blogTitleText = (TextView) mView.findViewById(R.id.bloglink_view);
        mapTitleTxt = (TextView) mView.findViewById(R.id.map_title);
        layTitlt = (RelativeLayout) mView.findViewById(R.id.lyTitle);
        mProgressLayout = (TextView) mView.findViewById(R.id.layout_progress);
    }

    /**
     * The general tab starts selected, matching snapToScreen(0) in initPageScroll. Each tab button
     * only scrolls the layout, and the tab styling is then updated by the layout's view-change
     * listener.
     */
    private void initDetailView() {
        generalBtn = (Button) mView.findViewById(R.id.tabs_general_btn);
        kiloBtn = (Button) mView.findViewById(R.id.tabs_kilometer_btn);
        generalBtn.setTextColor(getResources().getColor(R.color.tab_text_focus_color));
        kiloBtn.setTextColor(getResources().getColor(R.color.tab_text_unfocus_color));
        generalBtn.setBackgroundResource(R.drawable.tab_selected_holo);
        kiloBtn.setBackgroundResource(R.color.transparent);
        generalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mScrollLayout.snapToScreen(0);
            }
        });
        kiloBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mScrollLayout.snapToScreen(1);

            }
        });
        fastKil = (TextView) mView.findViewById(R.id.fast_kilo_time_txt);
        slowKil = (TextView) mView.findViewById(R.id.slow_kilo_time_txt);
        mListView = (RankingListView)mView.findViewById(R.id.ranking_listview);
    }

    /**
     * Keeps only scroll and pinch-zoom gestures plus the scale bar, and registers this activity
     * for map clicks and long clicks.
     */
    private void initBaiduMap() {
        mMapView = (MapView) mView.findViewById(R.id.bmapView);
        // Asks the map's parent not to intercept touch events, so dragging the map is not taken by
        // the surrounding scrollable layout.
        mMapView.getParent().requestDisallowInterceptTouchEvent(true);

        aMap = mMapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setScrollGesturesEnabled(true);
        aMap.getUiSettings().setZoomGesturesEnabled(true);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.setMapTextZIndex(0);
        aMap.setOnMapLongClickListener(this);
        aMap.setOnMapClickListener(this);
    }

    private void getBloginfo() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        // Falls back to a fixed identifier when the device id is unavailable, so BlogLinkRunner
        // always gets a non-null string.
        String devId = tm.getDeviceId() == null ? "999999999" : tm.getDeviceId();
        bloglinkRunner = new BlogLinkRunner(devId);
        // The observer is registered before the thread starts, so a result the runner publishes
        // right away still reaches update().
        bloglinkRunner.addObserver(this);
        new Thread(bloglinkRunner).start();
    }

    private void initParams() {
        // Wait for the current record to become available, retrying every 2 seconds
        new Thread(new Runnable() {
            int tryCount = 5;
            @Override
            public void run() {
                currentItem = mAppContext.getCurrentDetailItem();
                if (currentItem == null) {
                    LogUtils.d(TAG, "initParams, currentItem = null, tryCount = " + tryCount);
                    if (tryCount > 0) {
                        try {
                            tryCount--;
                            Thread.sleep(2000);
                            run();
                        } catch (InterruptedException e) {
                            LogUtils.e(TAG, e.getMessage());
                        }
                    }
                } else {
                    LogUtils.i(TAG, "initParams, tryCount = " + tryCount);
                    kilometer = currentItem.getMkilometer();
                    calorie = currentItem.getCalorie();
                    startTim = currentItem.getStartTime();
                    endTim = currentItem.getEndTime();
                    LogUtils.i(TAG, "initParams, km = " + kilometer + "; st = " + startTim);
                    // Message 2 makes myHandler call updateParamsView on the main thread, which is
                    // allowed to touch views.
                    myHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Created during construction on the main thread, so the no-argument Handler delivers messages
     * on the main looper. Code 0 means splits are loaded, 1 means trace points are loaded and 2
     * means record fields are loaded. Other codes are ignored.
     */
    public Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            LogUtils.d(TAG, "handleMessage, msg=" + msg.what);
            switch (msg.what) {
                case 0:
                    updateView();
                    break;
                case 1:
                    initMapPoints();
                    move2MapCenter();
                    break;
                case 2:
                    updateParamsView();
                    break;
                default:
                    break;
            }
        }
    };

    private void updateParamsView() {
        LogUtils.d(TAG, "updateParamsView() start");
        useUpItem.setData(StringUtils.getString((int) calorie));
        // Duration is the difference of the record's end and start times. The kilometre row gets
        // both the distance and that duration.
        timeItem.setData(StringUtils.getString(endTim - startTim));
        mkiloItem.setData(StringUtils.getString(kilometer, (endTim - startTim)));
        suggestTxt.setText(StringUtils.getStepSuggest(this, kilometer, calorie));
        // Safe to dereference currentItem here because message 2 is posted only after it was found
        // non-null.
        mapTitleTxt.setText(StringUtils.getMapTitle(this, startTim, endTim,
                currentItem.getStepType()));
        updateUIViews();
        LogUtils.d(TAG, "updateParamsView() end, start time = " + startTim);
    }

    private void initDetailItems() {
        // Uses two separate retry budgets of five each. tryCount1 covers waiting for currentItem,
        // and tryCount2 covers the split query returning null. An empty list is not null, so it is
        // accepted and still posts message 0.
        new Thread(new Runnable() {
            int tryCount1 = 5;
            int tryCount2 = 5;
            @Override
            public void run() {
                if (currentItem == null) {
                    if (tryCount1 > 0) {
                        try {
                            tryCount1--;
                            Thread.sleep(2000);
                            run();
                        } catch (InterruptedException e) {
                            LogUtils.e(TAG, e.getMessage());
                        }
                    }
                } else {
                    LogUtils.i(TAG, "initDetailItems, tryCount1 = " + tryCount1 +
                            "; tryCount2 = " + tryCount2);
                    // The split query is keyed by the current record's id, so it can only run once
                    // initParams has published currentItem.
                    mDetailitems = StepDetailDbHelper.getInstance(getApplicationContext()).query(
                            currentItem.getRecordId());
                    if (mDetailitems == null) {
                        if (tryCount2 > 0) {
                            try {
                                tryCount2--;
                                Thread.sleep(2000);
                                run();
                            } catch (InterruptedException e) {
                                LogUtils.e(TAG, e.getMessage());
                            }
                        }
                    } else {
                        myHandler.sendEmptyMessage(0);
                    }
                }
            }
        }).start();
    }

    private void initTracePoints() {
        // Retries the same way as initDetailItems, but here both null and empty point lists count
        // as not ready. Message 1 is sent only when at least one point was loaded.
        new Thread(new Runnable() {
            int tryCount1 = 5;
            int tryCount2 = 5;
            @Override
            public void run() {
                if (currentItem == null) {
                    if (tryCount1 > 0) {
                        try {
                            tryCount1--;
                            Thread.sleep(2000);
                            run();
                        } catch (InterruptedException e) {
                            LogUtils.e(TAG, e.getMessage());
                        }
                    }
                } else {
                    LogUtils.i(TAG, "initTracePoints, tryCount1 = " + tryCount1 +
                            "; tryCount2 = " + tryCount2);
                    myTraces = StepTPHbHelper.getInstance(StepDetailActivity.this).query(
                            currentItem.getRecordId());
                    if (myTraces != null && myTraces.size() != 0) {
                        LogUtils.i(TAG,
                                "initTracePoints(), size of traces = " + myTraces.size());
                        myHandler.sendEmptyMessage(1);
                    } else if (tryCount2 > 0) {
                        try {
                            tryCount2--;
                            Thread.sleep(2000);
                            run();
                        } catch (InterruptedException e) {
                            LogUtils.e(TAG, e.getMessage());
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Needs at least two points to form a line. It draws a wide, translucent yellow polyline (z 1)
     * under a narrower opaque red line (z 2) so the route shows an outline, with start and end
     * markers at the first and last points.
     */
    private void initMapPoints() {
        if (myTraces != null && myTraces.size() > 1) {
            drawStartIcon(myTraces.get(0));
            aMap.addPolyline(new PolylineOptions().addAll(myTraces)
                    .color(Color.argb(0x88, 0xff, 0xff, 0x00)).width(41)).setZIndex(1);
            aMap.addPolyline(new PolylineOptions().addAll(myTraces)
                    .color(Color.argb(0xff, 0xff, 0x66, 0x66)).width(15)).setZIndex(2);
            drawEndIcon(myTraces.get(myTraces.size() - 1));
        } else {
            LogUtils.d(TAG, "baidu map no data return");
        }
    }

    /**
     * Zoom 16 is used both for the default location when no trace exists and for a single point.
     * Otherwise the camera fits the trace's bounding box.
     */
    private void move2MapCenter() {
        if (myTraces == null || myTraces.size() == 0) {
            LatLng center_point = AppConfig.getInitLocation(this);
            CameraUpdate cUpdate = CameraUpdateFactory.newLatLngZoom(center_point, (float) 16);
            aMap.moveCamera(cUpdate);
        } else if (myTraces.size() == 1) {
            LatLng center_point = new LatLng(myTraces.get(0).latitude,
                    myTraces.get(0).longitude);
            CameraUpdate cUpdate = CameraUpdateFactory.newLatLngZoom(center_point, (float) 16);
            aMap.moveCamera(cUpdate);
        } else {
            // Fit the camera to the bounding box of the whole trace
            double minLatitude = myTraces.get(0).latitude;
            double minLongitude = myTraces.get(0).longitude;
            double maxLatitude = myTraces.get(0).latitude;
            double maxLongitude = myTraces.get(0).longitude;
            // One pass over all points finds the extreme latitudes and longitudes. These become
            // the south-west and north-east corners of the bounds.
            for (LatLng znx : myTraces) {
                if (znx.latitude < minLatitude) {
                    minLatitude = znx.latitude;
                }
                if (znx.latitude > maxLatitude) {
                    maxLatitude = znx.latitude;
                }
                if (znx.longitude < minLongitude) {
                    minLongitude = znx.longitude;
                }
                if (znx.longitude > maxLongitude) {
                    maxLongitude = znx.longitude;
                }
            }
            LatLngBounds llb = new LatLngBounds(new LatLng(minLatitude, minLongitude), new LatLng(
                    maxLatitude, maxLongitude));
            Display mDisplay = getWindowManager().getDefaultDisplay();
            float scale = getResources().getDisplayMetrics().density;
            // Fits the bounds into a box 75% of the display width wide, with a height of (210 ×
            // density) / 2 pixels and 30 pixels of padding. For example, width 1080 and density 2
            // give 810 by 210 pixels.
            CameraUpdate cUpdate = CameraUpdateFactory.newLatLngBounds(llb,
                    (int) (mDisplay.getWidth() * 0.75), (int) (210 * scale) / 2, 30);
            aMap.moveCamera(cUpdate);
        }
    }

    /**
     * The marker is centred on the point by the 0.5, 0.5 anchor. Moving the camera here is
     * temporary, because message 1 calls move2MapCenter right after the lines are drawn.
     */
    public void drawStartIcon(LatLng pt) {
        MarkerOptions interestMarkerOption;
        interestMarkerOption = new MarkerOptions();
        interestMarkerOption.position(pt);
        interestMarkerOption.anchor(0.5f, 0.5f);
        interestMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_st));
        aMap.addMarker(interestMarkerOption);
        CameraUpdate msg = CameraUpdateFactory.newLatLng(pt);
        aMap.moveCamera(msg);
    }

    /**
     * Same as drawStartIcon but with the end icon. Its camera move is likewise replaced by
     * move2MapCenter.
     */
    public void drawEndIcon(LatLng pt) {
        MarkerOptions interestMarkerOption;
        interestMarkerOption = new MarkerOptions();
        interestMarkerOption.position(pt);
        interestMarkerOption.anchor(0.5f, 0.5f);
        interestMarkerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_en));
        aMap.addMarker(interestMarkerOption);
        CameraUpdate msg = CameraUpdateFactory.newLatLng(pt);
        aMap.moveCamera(msg);
    }

    public void drawLine() {
    }

    private void updateView() {
    	// Runs on the main thread after message 0. The split list feeds the ranking list, and
    	// sortSpeed must run before the fastest and slowest labels read minTim and maxTim.
    	mListView.initialize(mDetailitems);
        sortSpeed();
        fastKil.setText(StringUtils.get2Time(minTim));
        slowKil.setText(StringUtils.get2Time(maxTim));
    }

    /**
     * Scans every split's end minus start time. Splits of 300000, 280000 and 320000 ms give minTim
     * 280000 and maxTim 320000. With no splits, both keep their earlier values.
     */
    private void sortSpeed() {
        if (mDetailitems != null && mDetailitems.size() > 0) {
            long tim_tmp = mDetailitems.get(0).getmKmStartTime();
            long tim_tmp2 = mDetailitems.get(0).getmKmEndTime();
            maxTim = tim_tmp2 - tim_tmp;
            minTim = tim_tmp2 - tim_tmp;
            for (int i = 0; i < mDetailitems.size(); i++) {
                tim_tmp = mDetailitems.get(i).getmKmStartTime();
                tim_tmp2 = mDetailitems.get(i).getmKmEndTime();
                if (tim_tmp2 - tim_tmp > maxTim) {
                    maxTim = tim_tmp2 - tim_tmp;
                }
                if (tim_tmp2 - tim_tmp < minTim) {
                    minTim = tim_tmp2 - tim_tmp;
                }
            }
        }
    }

    private void updateUIViews() {
        // The distance is rounded through StringUtils.get2Format, so that method's output must be
        // parseable by Float.parseFloat.
        float tempKilometer = Float.parseFloat(StringUtils.get2Format(kilometer));
        // Above 10000, the display shows a fixed 10000.00 rather than the real value.
        if (tempKilometer > 10000) {
            millionImage.setImageResource(Constants.numImageIds[1]);
            thousandImage.setImageResource(Constants.numImageIds[0]);
            hundredImage.setImageResource(Constants.numImageIds[0]);
            tenImage.setImageResource(Constants.numImageIds[0]);
            geImage.setImageResource(Constants.numImageIds[0]);
            pointImage.setImageResource(R.drawable.step_detail_num_point);
            decimalPointImage.setImageResource(Constants.numImageIds[0]);
            tenPointImage.setImageResource(Constants.numImageIds[0]);
        } else {
            // Split the distance into digit images; leading zeros stay hidden
            int numQ = (int) tempKilometer / 10000;
            int num1 = (int) tempKilometer / 1000;
            int num2 = ((int) tempKilometer / 100) % 10;
            int num3 = ((int) tempKilometer / 10) % 10;
            int num4 = (int) tempKilometer % 10;
            int num5 = (int) (tempKilometer * 10) % 10;
            int num6 = (int) (tempKilometer * 100) % 10;

            if (numQ > 0) {
                millionImage.setImageResource(Constants.numImageIds[numQ]);
            }
            // Each integer slot above the ones place is set only when its own digit or the next
            // higher digit is non-zero. A slot that is not set keeps whatever image the layout
            // gave it.
            if (num1 >= 0) {
                if (num1 != 0 || numQ != 0)
                    thousandImage.setImageResource(Constants.numImageIds[num1]);
            }
            if (num2 >= 0) {
                if (num2 != 0 || num1 != 0)
                    hundredImage.setImageResource(Constants.numImageIds[num2]);
            }
            if (num3 >= 0) {
                if (num3 != 0 || num2 != 0)
                    tenImage.setImageResource(Constants.numImageIds[num3]);
            }
            // The ones digit and both decimals are always set, so a zero distance still reads
            // 0.00.
            if (num4 >= 0) {
                geImage.setImageResource(Constants.numImageIds[num4]);
            }
            if (num5 >= 0) {
                pointImage.setImageResource(R.drawable.step_detail_num_point);
                decimalPointImage.setImageResource(Constants.numImageIds[num5]);
                tenPointImage.setImageResource(Constants.numImageIds[num6]);
            }
        }
    }

    @Override
    public void onBindActionBar() {
        super.onBindActionBar();
        setTitle(getString(R.string.step_detail));
        setIcon(null);
        // The action bar's up button simply finishes this activity.
        setUpCallback(new ActionBar.OnUpCallback() {
            @Override
            public void onClick() {
                finish();
            }
        });
    }

    /**
     * The menu is filled by onCreateMenu before it is handed to the bottom bar, so the share item
     * and its click listener are already attached. The popup listener only logs and returns false.
     */
    private void setUpBottomBar() {

        menu = new MenuBuilder(this);
        onCreateMenu(menu);
        mBottomBarContainer = (BottomBarContainer) mView.findViewById(R.id.activity_bottom_panel);
        BottomBarBuilder mBottomBar = new BottomBarBuilder(this, mBottomBarContainer);
        mBottomBar.setBottomBarStyle(BottomBar.BottomBarStyle.BOTTOM_BAR_NORMAL_STYLE);
        mBottomBar.setMneu(menu, new PopupMenu.PopupMenuListener() {
            @Override
            public boolean onMenuItemSelected(MenuItem parentMenuItem,
                    MenuItem subMenuItem) {
                LogUtils.d(TAG, "setUpBottomBar, " + parentMenuItem);
                return false;
            }
        });
        mBottomBar.updateView();
    }

    @Override
    public boolean onCreateMenu(Menu menu) {
        // Item id 1 is the share action and is always shown. A click starts the asynchronous
        // chain: screenshot request, then onMapScreenShot, then shareStepDetail.
        MenuItem menu2 = menu.add(Menu.NONE, 1, Menu.NONE, getResources().getString(R.string.text_test_share));
        menu2.setIcon(R.drawable.bottombar_icon_share);
        menu2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem arg0) {
				boolean ret = false;
				// Returns true only when the share was started. The progress dialog opened here is
				// closed by shareStepDetail on every path through it.
				if (mMapView == null) {
					ret = false;
				} else {
					startProgressDialog();
					getMyMapScreenShot();
					ret = true;
				}
				return ret;
			}
        });
        return true;
    }

    private void initPageScroll() {

        mScrollLayout = (ScrollLayout) mView.findViewById(R.id.main_scrolllayout);
        // Whether the pages can be swiped comes from the application context.
        Boolean isScrool = mAppContext.getIsScrool();
        mScrollLayout.setIsScroll(isScrool);
        mViewCount = mScrollLayout.getChildCount();
        mScrollLayout.snapToScreen(0);
        // Page 0 is the general tab and page 1 is the kilometre tab. Whichever is shown gets the
        // focus text colour and the selected background, and the other is reset to transparent.
        mScrollLayout.SetOnViewChangeListener(new ScrollLayout.OnViewChangeListener() {
            @Override
            public void OnViewChange(int viewIndex) {
                switch (viewIndex) {
                    case 0:
                        generalBtn.setTextColor(getResources().getColor(
                                R.color.tab_text_focus_color));
                        kiloBtn.setTextColor(getResources()
                                .getColor(R.color.tab_text_unfocus_color));
                        generalBtn.setBackgroundResource(R.drawable.tab_selected_holo);
                        kiloBtn.setBackgroundResource(R.color.transparent);
                        break;
                    case 1:
                        generalBtn.setTextColor(getResources().getColor(
                                R.color.tab_text_unfocus_color));
                        kiloBtn.setTextColor(getResources().getColor(
                                R.color.tab_text_focus_color));
                        kiloBtn.setBackgroundResource(R.drawable.tab_selected_holo);
                        generalBtn.setBackgroundResource(R.color.transparent);
                        break;
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView must be given each lifecycle event (create, resume, pause, save and
        // destroy), which the methods here forward.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The map is destroyed before the list and the superclass, and the list is guarded because
        // it may not have been found.
        mMapView.onDestroy();
        if (mListView != null) {
        	mListView.destory();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Pause and resume also mark the session boundaries for the analytics agent.
        mMapView.onPause();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("casey", "onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    public void update(Observable arg0, Object arg1) {
        BlogLinkRunner m = (BlogLinkRunner) arg0;
        SingleBlogAbs bloglink = m.getSingleBlogAbs();
        if (bloglink == null) {
            LogUtils.d(TAG, "update, bloglink is null");
        } else {
            // Builds an anchor tag whose href holds the blog id (%1$s) and whose text is the title
            // (%2$s). Html.fromHtml turns it into a link, and LinkMovementMethod makes it
            // tappable.
            final String blogText = String
                    .format(
                            "<a href=\"http://health-portal.example/HealthManager/pages/%1$s.html\">%2$s</a>",
                            bloglink.getId(), bloglink.getTitle());
            blogTitleText.post(new Runnable() {
                @Override
                public void run() {
                    blogTitleText.setText(Html.fromHtml(blogText));
                    blogTitleText.setMovementMethod(LinkMovementMethod.getInstance());
                }
            });
        }
    }

    @Override
    public void onMapClick(LatLng arg0) {
        // Any tap on the map resets the camera to the trace overview, undoing the user's panning
        // or zooming.
        move2MapCenter();
    }

    @Override
    public void onMapLongClick(LatLng arg0) {
        // A long press toggles between normal and satellite. Any other map type is left unchanged.
        if (aMap.getMapType() == AMap.MAP_TYPE_NORMAL) {
            aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
        } else if (aMap.getMapType() == AMap.MAP_TYPE_SATELLITE) {
            aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        }
    }

    public void getMyMapScreenShot() {
		// The bitmap is delivered asynchronously to onMapScreenShot on this activity.
		aMap.getMapScreenShot(this);
	}

    
	@Override
	public void onMapScreenShot(Bitmap bitmap) {
		shareStepDetail(bitmap);
	}
	
	/**
	 * Stacks images: a snapshot of the page layout is combined with the map screenshot, then with
	 * the title layout snapshot, and finally ShareUtils adds a title. Without a current record
	 * there is nothing to share, so it only dismisses the dialog.
	 */
	private void shareStepDetail(Bitmap b) {
		StepRecord item = currentItem;
		if (item == null) {
			stopProgressDialog();
			return;
		}
		Bitmap srcBitmap = ShareUtils.getBitmapByView(mScrollLayout);
		Bitmap secMap = ShareUtils.createBitmap(srcBitmap, b, mAppContext);
		Bitmap thiMap = ShareUtils.getBitmapByView(layTitlt);
		Bitmap path = ShareUtils.createBitmap(secMap, thiMap, mAppContext);
		Bitmap shareBitmap = ShareUtils.addTitle2Bitmap(path, mAppContext);
		// Joining the record id with the current time in milliseconds gives each share of the same
		// record its own file name.
		String filename = item.getRecordId() + System.currentTimeMillis() + ".png";
		String fullfilepath = ShareUtils.prepareSharedMap(shareBitmap, filename);
		// The dialog is dismissed before the share chooser opens, so it does not stay over the
		// chooser.
		stopProgressDialog();
		ShareUtils.shareContents(this, fullfilepath, getPreText4Share());
	}

	private String getPreText4Share() {
		String string;
		String baseSharePreText = getResources().getString(R.string.text_step_share_pretext_normal);
		// A zero or negative distance uses the no-data text, which also avoids dividing by zero
		// when computing pace.
		if (kilometer <= 0) {
			string = getResources().getString(R.string.text_step_share_pretext_nodata);
		} else {
			// Pace is milliseconds per kilometre. For 5 km in 1500000 ms it is 300000, which gives
			// 5 minutes and 0 seconds. The format takes the minutes, then the seconds, then the
			// distance rounded half-up to two decimals.
			float km = new BigDecimal(kilometer).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
			float timecost = (float) (endTim - startTim);
			float peisuMili = timecost / kilometer;
			int peisuMin = (int) peisuMili / 60 / 1000;
			int peisuSec = (int) (peisuMili / 1000.0f) % 60;
			string = String.format(baseSharePreText, String.valueOf(peisuMin), String.valueOf(peisuSec), String.valueOf(km));
		}
		return string;
	}

	private void startProgressDialog() {
		// Created lazily and set to null on dismissal, so each share gets a new dialog, and
		// stopping without one is a no-op.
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
