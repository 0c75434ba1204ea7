/*
 * Shows a modal weather summary. The constructor inflates the dialog layout and fills it at once
 * from the given WeatherModel, so the model must be non-null when the dialog is built. setUpView
 * binds each widget and copies in the pollution, temperature, conditions, wind, dampness, advice
 * and city text. It then sets the gray weather icon and installs the inflated view as content.
 * Touching the background layout or the button dismisses the dialog, and cancel and dismiss both
 * recycle the background bitmap if one is held.
 */
package com.zenlalio.android.health.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.android.common.ui.model.WeatherModel;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.LogUtils;

public class WeatherDialog extends Dialog {

	private Context mContext;
	private LayoutInflater inflater;
	private Button knownBtn;

	private TextView weaPolluteTxt;
	private TextView weaPollLevelTxt;
	private ImageView weaImg;
	private TextView weaTmpTxt;
	private TextView weaSunnyTxt;
	private TextView weaWindTxt;
	private TextView weaDampnessTxt;
	private TextView weaSuggestTxt;
	private TextView cityTxt;
	
	private RelativeLayout weatherLayout;
	
	private WeatherModel weather;

	private View view;

	private Bitmap bgBitmap;

	public WeatherDialog(Context context, WeatherModel weath) {
		super(context, R.style.AchieveDialog);
		
		mContext = context;

		// The view is inflated without a parent, so it gets no layout params from a container;
		// setUpView attaches it later through setContentView.
		inflater = (LayoutInflater) mContext.getSystemService("layout_inflater");
		view = inflater.inflate(R.layout.weather_dialog, null);

		weather=weath;
		// Must run after view and weather are assigned, since it reads both.
		setUpView();
	}
	

	private void setUpView() {

		weatherLayout=(RelativeLayout)view.findViewById(R.id.weather_layout);
		knownBtn = (Button) view.findViewById(R.id.known_btn);
		// text 
		weaPolluteTxt = (TextView) view.findViewById(R.id.weather_pollution);
		weaPollLevelTxt = (TextView) view.findViewById(R.id.weather_pollution_level);
		
		weaImg = (ImageView) view.findViewById(R.id.weather_img);
		weaTmpTxt = (TextView) view.findViewById(R.id.weather_temp);
		weaSunnyTxt = (TextView) view.findViewById(R.id.weather_sunny);
		weaWindTxt = (TextView) view.findViewById(R.id.weather_wind);
		weaDampnessTxt = (TextView) view.findViewById(R.id.weather_dampness);
		weaSuggestTxt = (TextView) view.findViewById(R.id.weather_suggest);
		
		cityTxt = (TextView) view.findViewById(R.id.weather_city);
		
		
		weaPolluteTxt.setText(""+weather.getWeaPm2_5());
		weaPollLevelTxt.setText(weather.getPollute());
	
		weaTmpTxt.setText(weather.getWeaTmp()+getContext().getString(R.string.centigrade_degree));
		weaSunnyTxt.setText(weather.getWeather());
		weaWindTxt.setText(weather.getWind());
		weaDampnessTxt.setText(weather.getWeaDampness());
		weaSuggestTxt.setText(weather.getSuggest());
		
		cityTxt.setText(weather.getCity());
		
		
		weaImg.setImageDrawable(weather.getWeatherGrayImgDrawable());

		this.setContentView(view);

		// The listener fires on the first touch event it receives, normally the press, so the
		// dialog closes as soon as the finger lands rather than on release; returning false leaves
		// the event unconsumed.
		weatherLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				
				WeatherDialog.this.dismiss();
				return false;
			}
		});
		
		knownBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				
				WeatherDialog.this.dismiss();
				return false;
			}
		});

	}


	public void cancel() {
		super.cancel();

		// The bitmap is recycled only after the superclass call has begun closing the window,
		// since a recycled bitmap must never be drawn again.
		if (bgBitmap != null) {
			LogUtils.d("andy", "dialog_bg_bitmap_recycle");
			bgBitmap.recycle();
		}
	}

	public void dismiss() {
		super.dismiss();

		if (bgBitmap != null) {
			LogUtils.d("andy", "dialog_bg_bitmap_recycle");
			bgBitmap.recycle();
		}
	}

}
