/*
 * Shows a menu panel of four function tiles (ECG/SpO2, step, alcohol, air quality) and a weather
 * view. Each tile click starts an activity named by explicit class, then asks the hosting
 * MainActivity to close its sliding menu. onCreateView inflates the layout, wires every tile and
 * creates one air-quality observer. onStart and onStop register and unregister that observer with
 * the shared PictureManager, so updates reach the view only while the fragment is started. Each
 * non-null update fills the weather view and stores the data that a later weather click packs into
 * a bundle.
 */
package com.zenlalio.android.health.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.pictures.PictureManager;
import com.zenlalio.android.health.util.GestureUtils;
import com.zenlalio.android.health.widget.MyLinearLayout;
import com.zenlalio.android.health.widget.WeatherView;

public class FunctionTestFragment extends Fragment {

	private MyLinearLayout mFragView;

	private View mEcgViewGroup;
	private ImageView mEcgImageView;
	private TextView mEcgTextView;

	private View mAlcoholViewGroup;
	private ImageView mAlcoholImageView;
	private TextView mAlcoholTextView;

	private View mStepViewGroup;
	private ImageView mStepImageView;
	private TextView mStepTextView;

	private View mAQViewGroup;
	private ImageView mAQImageView;
	private TextView mAQTextView;

	private WeatherView mWeatherView;
	/**
	 * Created once per fragment instance and kept when the view is rebuilt; it reads the
	 * mWeatherView field, so it always writes into the newest view.
	 */
	private PictureManager.AirQualityObserver mAQIObserver;
	private PictureManager mPictureManager;

	/**
	 * The latest non-null air-quality data, read when the weather view is clicked rather than when
	 * its listener is set, so a click always sends the newest values.
	 */
	private PictureManager.AirQualityData mWeatherData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Kept in a field because onStart and onStop use it, which relies on the Fragment
		// lifecycle running onCreateView before them.
		mPictureManager = PictureManager.getInstance(getActivity());
		// Passing false for attachToRoot leaves attaching the returned view to the fragment
		// framework.
		mFragView = (MyLinearLayout) inflater.inflate(R.layout.layout_function_test, container,
				false);

		mEcgViewGroup = mFragView.findViewById(R.id.function_ecg);
		mEcgViewGroup.setBackgroundResource(R.drawable.blue_item_bg);
		mEcgViewGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// If either support check returns true, the detector activity is chosen by the
				// first check: for example, first false and second true opens
				// LiteonHeartbeatDetectorActivity. If both are false, the help activity opens
				// instead.
				if (GestureUtils.isIGestureServiceSupported() || GestureUtils.isLiteonGestureServieSupported()) {
					intent.setClass(getActivity(), GestureUtils.isIGestureServiceSupported() ? AdiHeartbeatDetectorActivity.class : LiteonHeartbeatDetectorActivity.class);
				} else {
					intent.setAction(Intent.ACTION_VIEW);
					intent.setClassName(
							"com.zenlalio.android.health",
							"com.zenlalio.android.health.activities.HubConnectHelpActivity");
					// The same help activity gets 1 from the alcohol tile and 6 from the air tile,
					// so this extra tells it which tile started it.
					intent.putExtra("start_test_entry", 0);
				}
				startActivity(intent);
				// Runs after startActivity so the menu closes behind the new screen.
				closeSlidingMenu();
			}
		});

		mEcgImageView = (ImageView) mEcgViewGroup.findViewById(R.id.iv_item);
		mEcgImageView.setImageResource(R.drawable.icon_ecg);

		mEcgTextView = (TextView) mEcgViewGroup.findViewById(R.id.tv_item);
		mEcgTextView.setText(getResources().getString(R.string.function_ecg_spo2));
		// Bold is set on the text paint; each tile repeats this step.
		mEcgTextView.getPaint().setFakeBoldText(true);

		mStepViewGroup = mFragView.findViewById(R.id.function_step);
		mStepViewGroup.setBackgroundResource(R.drawable.blue_item_bg);
		mStepViewGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClassName("com.zenlalio.android.health",
						"com.zenlalio.android.health.activities.StepMainActivity");
				// Step uses entry value 2 but goes to its own activity, not the help activity.
				intent.putExtra("start_test_entry", 2);
				startActivity(intent);
				closeSlidingMenu();
			}
		});

		mStepImageView = (ImageView) mStepViewGroup.findViewById(R.id.iv_item);
		mStepImageView.setImageResource(R.drawable.icon_step);

		mStepTextView = (TextView) mStepViewGroup.findViewById(R.id.tv_item);
		mStepTextView.setText(getResources().getString(R.string.function_step));
		mStepTextView.getPaint().setFakeBoldText(true);

		mAlcoholViewGroup = mFragView.findViewById(R.id.function_alcohol);
		mAlcoholViewGroup.setBackgroundResource(R.drawable.blue_item_bg);
		mAlcoholViewGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClassName(
						"com.zenlalio.android.health",
						"com.zenlalio.android.health.activities.HubConnectHelpActivity");
				intent.putExtra("start_test_entry", 1);
				startActivity(intent);

				closeSlidingMenu();
			}
		});

		mAlcoholImageView = (ImageView) mAlcoholViewGroup.findViewById(R.id.iv_item);
		mAlcoholImageView.setImageResource(R.drawable.icon_alcoho);

		mAlcoholTextView = (TextView) mAlcoholViewGroup
				.findViewById(R.id.tv_item);
		mAlcoholTextView.setText(getResources().getString(
				R.string.function_alcohol));
		mAlcoholTextView.getPaint().setFakeBoldText(true);

		mAQViewGroup = mFragView.findViewById(R.id.function_aqi);
		mAQViewGroup.setBackgroundResource(R.drawable.blue_item_bg);
		mAQViewGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setClassName(
						"com.zenlalio.android.health",
						"com.zenlalio.android.health.activities.HubConnectHelpActivity");
				intent.putExtra("start_test_entry", 6);
				startActivity(intent);
				closeSlidingMenu();
			}
		});

		mAQImageView = (ImageView) mAQViewGroup.findViewById(R.id.iv_item);
		mAQImageView.setImageResource(R.drawable.icon_air);

		mAQTextView = (TextView) mAQViewGroup.findViewById(R.id.tv_item);
		mAQTextView.setText(getResources().getString(
				R.string.function_aqi));
		mAQTextView.getPaint().setFakeBoldText(true);

		View backView = mFragView.findViewById(R.id.tvTitle);
		// The title tap calls autoScrollSlidingMenu rather than autoCloseMenu, so it behaves
		// differently from the tile clicks.
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity activity = (MainActivity) getActivity();
				activity.autoScrollSlidingMenu();
			}
		});

		mWeatherView = (WeatherView) mFragView.findViewById(R.id.weather_view);
		// The null check stops a rebuilt view from creating a second observer, which would leave
		// the registered one unmatched in onStop.
		if (mAQIObserver == null) {
			mAQIObserver = new PictureManager.AirQualityObserver() {

				@Override
				public void onAirQualityUpdate(PictureManager.AirQualityData data) {
					// A null update is ignored and leaves the earlier data and listener in place,
					// so the weather view has no click action until the first non-null update.
					if (data != null) {
						mWeatherView.setWeatherData(data);
						mWeatherData = data;
						mWeatherView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setClassName("com.zenlalio.android.health",
										"com.zenlalio.android.health.activities.PolluteActivity");
								Bundle bundle = new Bundle();
								// The numeric index goes in as an int under "api"; every other
								// field is passed as a string.
								bundle.putInt("api", mWeatherData.mAPI);
								bundle.putString("city", mWeatherData.mCity);
								bundle.putString("time", mWeatherData.mTime);
								bundle.putString("pm2_5", mWeatherData.mPM2_5);
								bundle.putString("pm10", mWeatherData.mPM10);
								bundle.putString("co", mWeatherData.mCO);
								bundle.putString("no2", mWeatherData.mNO2);
								bundle.putString("o3", mWeatherData.mO3);
								bundle.putString("so2", mWeatherData.mSO2);
								intent.putExtra("data_bundle", bundle);
								startActivity(intent);
								closeSlidingMenu();
							}
						});
					}
				}

				@Override
				public void onAirQualityStateChanged(String state) {
					// State strings go straight to the view, even before any data has arrived.
					mWeatherView.updateStateInfo(state);
				}
			};
		}

		return mFragView;
	}

	private void closeSlidingMenu(){
		// The cast throws if the host is not a MainActivity, and getActivity() returns null once
		// the fragment is detached.
		MainActivity activity = (MainActivity) getActivity();
		activity.autoCloseMenu();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The same observer object is passed to both register and unregister, so the pair matches
		// across each start/stop cycle.
		mPictureManager.registerAirQualityObserver(mAQIObserver);
	}

	@Override
	public void onStop() {
		super.onStop();
		mPictureManager.unregisterAirQualityObserver(mAQIObserver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so each visible period is
		// counted once.
		MobclickAgent.onPageStart("FunctionTestFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FunctionTestFragment");
	}

}
