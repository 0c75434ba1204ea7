/*
 * Inflates the weather_widget layout into this LinearLayout, finds its child views once, then
 * fills them from a WeatherModel on each setWeather call. setWeather shows the temperature with a
 * degree suffix, the suggestion text and the weather image, and makes the weather layout open a
 * WeatherDialog for the current model when tapped.
 */
package com.zenlalio.android.health.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlalio.android.common.ui.model.WeatherModel;
import com.zenlalio.android.health.R;

public class WeatherWidget extends LinearLayout {
	private WeatherModel weather;
	private TextView weathTmp,weathSuggest;
	private ImageView weathImg;
	
	private Drawable weaDrawable;
	
	private RelativeLayout weathView;
	
	private Context mContext;
	
	public WeatherWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflation has to come before init, because init looks up children that exist only in the
		// inflated layout.
		inflate(context, R.layout.weather_widget, this);
		mContext=context;
		init();
	}
	
	public WeatherWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public WeatherWidget(Context context) {
		this(context, null);
	}
		
	private void init(){
		 weathView = (RelativeLayout) findViewById(R.id.weather_layout);
		
		 weathTmp = (TextView) findViewById(R.id.weather_temperature);
		 weathSuggest = (TextView) findViewById(R.id.weather_suggest);
		 weathImg = (ImageView)findViewById(R.id.weather_img);
	}
	
	/**
	 * wea must be non-null, since its getters are called without checks, and weathView is used
	 * without a null check.
	 */
	public void setWeather(WeatherModel wea){
		weather=wea;
		
		// The degree string is appended to the model's temperature, so a value of 23 displays as
		// 23 followed by that suffix.
		if(weathTmp!=null)
		weathTmp.setText(weather.getWeaTmp()+getContext().getString(R.string.centigrade_degree));
		
		if(weathSuggest!=null)
		weathSuggest.setText(weather.getSuggest());
		
		weathView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The weather field is read when the click happens, so a later setWeather call
				// changes which model the dialog shows.
				WeatherDialog dialog = new WeatherDialog(mContext,weather);
				dialog.show();
				
				
			}
			
		});

		weaDrawable = weather.getWeatherImgDrawable();
		
		if(weathImg!=null)
		weathImg.setImageDrawable(weaDrawable);
	}

}
