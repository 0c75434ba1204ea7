/*
 * Draws an air quality reading. setWeatherData splits the index into up to three digit images,
 * reformats the publish time and fills the city caption. It also slides a cursor image along a
 * scale image so that the cursor's center marks the value. The constructor inflates the layout
 * into this FrameLayout and caches each child, so both public methods can be called any time after
 * construction. Both of them write the city text, so whichever runs later wins.
 */
package com.zenlalio.android.health.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.pictures.PictureManager;
import com.zenlalio.android.health.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherView extends FrameLayout {
    private static final String TAG = "WeatherView";
    
    /**
     * Digit images indexed by the digit value 0 to 9.
     */
    private static final int[] sAPIImageResIdArray = new int[] {
        R.drawable.number_0_white,
        R.drawable.number_1_white,
        R.drawable.number_2_white,
        R.drawable.number_3_white,
        R.drawable.number_4_white,
        R.drawable.number_5_white,
        R.drawable.number_6_white,
        R.drawable.number_7_white,
        R.drawable.number_8_white,
        R.drawable.number_9_white
    };
    
    private ImageView mAPIImgH;
    private ImageView mAPIImgT;
    private ImageView mAPIImgS;
    private TextView mPublishText;
    private TextView mCityText;
    private ImageView mAPICursor;
    private ImageView mAPIThumb;
    
    
    private PictureManager.AirQualityData mData;
    
    /**
     * Shared by all instances; produces the short month-day and time form shown to the user.
     */
    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    
    public WeatherView(Context context){
        this(context, null);
    }
    
 public WeatherView(Context context, AttributeSet attrs) {
     this(context, attrs, 0);
}

   public WeatherView(Context context, AttributeSet attrs, int defStyle) {
     super(context, attrs, defStyle);
     inflate(context, R.layout.weather_layout, this);
   
     mAPIImgH = (ImageView) findViewById(R.id.weather_api_hundred_img);
     mAPIImgT = (ImageView) findViewById(R.id.weather_api_ten_img);
     mAPIImgS = (ImageView) findViewById(R.id.weather_api_single_img);
     mPublishText = (TextView) findViewById(R.id.weather_publish_time_text);
     mCityText = (TextView) findViewById(R.id.weather_city_text);
     mAPICursor = (ImageView) findViewById(R.id.weather_api_cursor);
     mAPIThumb = (ImageView) findViewById(R.id.weather_api_thumb);
   }

	public void updateStateInfo(String str) {
	
		mCityText.setText(str);
	}

	
	
   public void setWeatherData(PictureManager.AirQualityData airQuality) {
       // A null argument is ignored and leaves the previous display in place.
       if (airQuality != null) {
           mData = airQuality;
           int api = mData.mAPI;
           // calculate numeral
           int hundred = (api / 100) % 10;
           int ten = (api % 100) / 10;
           int single = api % 10;
           if (hundred == 0) {
               mAPIImgH.setVisibility(View.GONE);
           } else {
               mAPIImgH.setVisibility(View.VISIBLE);
               mAPIImgH.setImageResource(sAPIImageResIdArray[hundred]);
           }
           
           if (hundred == 0 && ten == 0) {
               mAPIImgT.setVisibility(View.GONE);
           } else {
               mAPIImgT.setImageResource(sAPIImageResIdArray[ten]);
               mAPIImgT.setVisibility(View.VISIBLE);
           }
           
           mAPIImgS.setImageResource(sAPIImageResIdArray[single]);
           mAPIImgS.setVisibility(View.VISIBLE);
           
           // publish time
           String publish = mData.mTime;
           // The time is expected as year-month-day with seconds. If parsing fails, the raw string
           // is kept and only the suffix is appended.
           try {
               SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
               Date d = simpleDateFormat.parse(mData.mTime);
               publish = mDateFormat.format(d);
           } catch (ParseException e) {
               LogUtils.e(TAG, e);
           }
           publish += getContext().getResources().getString(R.string.weather_publish_text);
           
           mPublishText.setText(publish);
           mPublishText.setVisibility(View.VISIBLE);
           // set city
           mCityText.setText(getContext().getResources().getString(R.string.aqi_for_city, mData.mCity));
           
           // set API cursor position
           float level = mAPIThumb.getDrawable().getIntrinsicWidth() / 6;
           float leftarea = level * 4;
           int cursorarea;
           if (api <= 200) {
               cursorarea = (int) (api * leftarea / 200);
           } else if (api <= 300) {
               cursorarea = (int) (leftarea + (api - 200) * level / 100);
           } else {
               // The cap only moves the cursor; the digits were already set from the uncapped
               // value.
               if (api > 500) {
                   api = 500;
               }
               cursorarea = (int) (5*level + (api - 300) * level / 200);
           }
           int w = mAPICursor.getDrawable().getIntrinsicWidth();
           // Subtracting half the cursor width centers the cursor on the computed point.
           cursorarea -= w / 2;
           mAPICursor.setTranslationX(cursorarea);
           requestLayout();
           invalidate();
       }
   
       
       
   }
}
