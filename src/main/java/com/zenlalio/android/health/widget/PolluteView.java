/*
 * Shows an air-quality panel: a dial cursor, an index number with a level label, a publish time, a
 * city name and one bar with a value text for each of six pollutants. The constructor inflates the
 * layout and caches each child view, and all data then arrives through setPolluteData as one
 * Bundle, which colours the index, animates the cursor, reformats the time and sizes and colours
 * each bar. Each pollutant block follows the same pattern: read the string, show it, scale it to a
 * bar height capped at 100 px, then pick green, yellow or red from fixed thresholds.
 */
package com.zenlalio.android.health.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlalio.android.health.R;
import com.zenlalio.android.health.util.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PolluteView extends FrameLayout {
    private static final String TAG = "PolluteView";

    public PolluteView(Context context) {
        this(context, null);
    }

    public PolluteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflation adds the layout's children under this FrameLayout, so every findViewById below
     * searches that inflated tree and must run after it; an id missing from the layout leaves its
     * field null and setPolluteData would then throw.
     */
    public PolluteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.pollute_layout, this);
        mImgPolluteViewCursor = (ImageView) findViewById(R.id.iv_pollute_view_cursor);
        mCityText = (TextView) findViewById(R.id.tv_pollute_city);
        mPolluteApiNumberText = (TextView) findViewById(R.id.tv_pollute_api_number);
        mPolluteApiWarnText = (TextView) findViewById(R.id.tv_pollute_api_warn);
        mPublishTimeText = (TextView) findViewById(R.id.tv_pollute_publish_time);

        mTextPollutePM25 = (TextView) findViewById(R.id.tv_pollute_pm25);
        mImgPollutePM25 = (ImageView) findViewById(R.id.iv_pollute_pm25);
        mTextPollutePM10 = (TextView) findViewById(R.id.tv_pollute_pm10);
        mImgPollutePM10 = (ImageView) findViewById(R.id.iv_pollute_pm10);
        mTextPolluteNO2 = (TextView) findViewById(R.id.tv_pollute_no2);
        mImgPolluteNO2 = (ImageView) findViewById(R.id.iv_pollute_no2);
        mTextPolluteO3 = (TextView) findViewById(R.id.tv_pollute_o3);
        mImgPolluteO3 = (ImageView) findViewById(R.id.iv_pollute_o3);
        mTextPolluteCO = (TextView) findViewById(R.id.tv_pollute_co);
        mImgPolluteCO = (ImageView) findViewById(R.id.iv_pollute_co);
        mTextPolluteSO2 = (TextView) findViewById(R.id.tv_pollute_so2);
        mImgPolluteSO2 = (ImageView) findViewById(R.id.iv_pollute_so2);
    }

    /**
     * Sets only the city label; setPolluteData also overwrites this label from its own "city"
     * entry, so the later call wins.
     */
    public void updateStateInfo(String city) {
        mCityText.setText(city);
    }

    public void setDataBar(ImageView bar, int v, int v_max) {
    }

    /**
     * A null Bundle leaves every view as it was. Otherwise each pollutant key must hold a numeric
     * string: Bundle.getString gives null for a missing key and Float.parseFloat then throws, and
     * a non-numeric string throws NumberFormatException, so later views stay unchanged.
     */
    public void setPolluteData(Bundle mPolluteData) {
        if (mPolluteData != null) {

            // Bundle.getInt returns 0 when "api" is absent, which falls into the first band.
            int api = mPolluteData.getInt("api");
            mPolluteApiNumberText.setText(Integer.toString(api));
            Log.d(TAG, "mPolluteApiNumberText = " + mPolluteApiNumberText);

            // Each band sets the same colour on both the number and the label. The upper bounds
            // are inclusive, so 50 is level one and 51 is level two; negative values also land in
            // level one.
            if (api <= 50) {
                mPolluteApiNumberText.setTextColor(getResources().getColor(R.color.pollute_api_one));
                mPolluteApiWarnText.setTextColor(getResources().getColor(R.color.pollute_api_one));
                mPolluteApiWarnText.setText(R.string.pollute_level_one);
            } else if (api > 50 && api <= 100) {
                mPolluteApiNumberText.setTextColor(getResources().getColor(R.color.pollute_api_two));
                mPolluteApiWarnText.setTextColor(getResources().getColor(R.color.pollute_api_two));
                mPolluteApiWarnText.setText(R.string.pollute_level_two);
            } else if (api > 100 && api <= 150) {
                mPolluteApiNumberText.setTextColor(getResources().getColor(R.color.pollute_api_three));
                mPolluteApiWarnText.setTextColor(getResources().getColor(R.color.pollute_api_three));
                mPolluteApiWarnText.setText(R.string.pollute_level_three);
            } else if (api > 150 && api <= 200) {
                mPolluteApiNumberText.setTextColor(getResources().getColor(R.color.pollute_api_four));
                mPolluteApiWarnText.setTextColor(getResources().getColor(R.color.pollute_api_four));
                mPolluteApiWarnText.setText(R.string.pollute_level_four);
            } else if (api > 200 && api <= 300) {
                mPolluteApiNumberText.setTextColor(getResources().getColor(R.color.pollute_api_five));
                mPolluteApiWarnText.setTextColor(getResources().getColor(R.color.pollute_api_five));
                mPolluteApiWarnText.setText(R.string.pollute_level_five);
            } else if (api > 300 && api <= 500) {
                mPolluteApiNumberText.setTextColor(getResources().getColor(R.color.pollute_api_six));
                mPolluteApiWarnText.setTextColor(getResources().getColor(R.color.pollute_api_six));
                mPolluteApiWarnText.setText(R.string.pollute_level_six);
            } else {
                mPolluteApiNumberText.setTextColor(getResources().getColor(R.color.pollute_api_six));
                mPolluteApiWarnText.setTextColor(getResources().getColor(R.color.pollute_api_six));
                mPolluteApiWarnText.setText(R.string.pollute_level_six);
            }

            // Maps the index onto a cursor angle from -135 to 135 degrees with a steeper slope at
            // the low end: 0.9 degrees per unit up to 200, 0.45 up to 300, 0.225 up to 500. For
            // example, 100 gives -45, 200 gives 45, 250 gives 67.5 and 500 gives 135, and anything
            // above 500 is held at 135.
            float r = 0.0f;

            if (api <= 200) {
                r = -135.0f + (float) api * 0.9f;
            } else if (api > 200 && api <= 300) {
                r = -135.0f + (180.0f + ((float) api - 200.0f) * 0.45f);
            } else if (api > 300 && api <= 500) {
                r = -135.0f + (225.0f + ((float) api - 300.0f) * 0.225f);
            } else if (api > 500) {
                r = 135.0f;
            }

            // The animation always starts from -135 rather than the current angle, so each update
            // sweeps the cursor up from the bottom over 1.5 seconds.
            ObjectAnimator animatorQuality = ObjectAnimator.ofFloat(mImgPolluteViewCursor,
                    "rotation", -135.0f, r).setDuration(1500);
            animatorQuality.start();

            // The raw string is kept as the fallback, so a time that fails to parse is shown
            // unformatted.
            String publishtime = mPolluteData.getString("time");
            try {
                // Input must match "yyyy-MM-dd HH:mm:ss"; on success it is rewritten as "MM-dd
                // HH:mm" with the publish suffix appended.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse(mPolluteData.getString("time"));
                publishtime = mDateFormat.format(date)
                        + getResources().getString(R.string.weather_publish_text);
            } catch (ParseException e) {
                LogUtils.e(TAG, e);
            }
            mPublishTimeText.setText(publishtime);

            String city = mPolluteData.getString("city");
            mCityText.setText(city);

            // pm_2_5
            String pm_25 = mPolluteData.getString("pm2_5");
            // The bars sit in a LinearLayout parent, so they take LinearLayout params; height is
            // in pixels, with width filling the parent.
            LinearLayout.LayoutParams params_pm25 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // PM2.5 is drawn at one pixel per unit, so 42.7 gives a 42 px bar and anything over
            // 100 is capped at 100.
            float pm25 = 1.0f * Float.parseFloat(pm_25);
            params_pm25.height = (int) pm25;
            if (params_pm25.height > 100) {
                params_pm25.height = 100;
            }

            mImgPollutePM25.setLayoutParams(params_pm25);
            mTextPollutePM25.setText(pm_25);

            // Below 15 is green and from 15 to below 35 is yellow. The red test reads the capped
            // integer bar height, which is 35 or more for every value from 35 upward, since the
            // cap is 100.
            if (Float.parseFloat(pm_25) < 15.0f) {
                mImgPollutePM25.setBackgroundResource(R.color.pollute_bar_green);
                mTextPollutePM25.setTextColor(getResources().getColor(R.color.pollute_bar_green));
            } else if (Float.parseFloat(pm_25) >= 15.0f && Float.parseFloat(pm_25) < 35.0f) {
                mImgPollutePM25.setBackgroundResource(R.color.pollute_bar_yellow);
                mTextPollutePM25.setTextColor(getResources().getColor(R.color.pollute_bar_yellow));
            } else if (params_pm25.height >= 35) {
                mImgPollutePM25.setBackgroundResource(R.color.pollute_bar_red);
                mTextPollutePM25.setTextColor(getResources().getColor(R.color.pollute_bar_red));
            }

            // pm_10
            String pm_10 = mPolluteData.getString("pm10");
            mTextPollutePM10.setText(pm_10);
            LinearLayout.LayoutParams params_pm10 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // PM10 is scaled by two thirds, so a 150 px reading fills the 100 px cap; for example,
            // 90 gives a 60 px bar.
            params_pm10.height = (int) (0.66666667f * Float.parseFloat(pm_10));
            if (params_pm10.height > 100)
                params_pm10.height = 100;

            mImgPollutePM10.setLayoutParams(params_pm10);
            // PM10 below 40 is green, from 40 to below 70 is yellow, and 70 or more is red.
            if (Float.parseFloat(pm_10) < 40) {
                mImgPollutePM10.setBackgroundResource(R.color.pollute_bar_green);
                mTextPollutePM10.setTextColor(getResources().getColor(R.color.pollute_bar_green));
            } else if (Float.parseFloat(pm_10) >= 40 && Float.parseFloat(pm_10) < 70) {
                mImgPollutePM10.setBackgroundResource(R.color.pollute_bar_yellow);
                mTextPollutePM10.setTextColor(getResources().getColor(R.color.pollute_bar_yellow));
            } else if (Float.parseFloat(pm_10) >= 70) {
                mImgPollutePM10.setBackgroundResource(R.color.pollute_bar_red);
                mTextPollutePM10.setTextColor(getResources().getColor(R.color.pollute_bar_red));
            }

            // no2
            String no2 = mPolluteData.getString("no2");
            mTextPolluteNO2.setText(no2);
            LinearLayout.LayoutParams params_no2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            // NO2 is drawn at one pixel per unit, capped at 100. Below 40 is green, from 40 to
            // below 80 is yellow, and 80 or more is red.
            params_no2.height = (int) (1.0f * Float.parseFloat(no2));
            if (params_no2.height > 100) {
                params_no2.height = 100;
            }

            mImgPolluteNO2.setLayoutParams(params_no2);
            if (Float.parseFloat(no2) < 40.0f) {
                mImgPolluteNO2.setBackgroundResource(R.color.pollute_bar_green);
                mTextPolluteNO2.setTextColor(getResources().getColor(R.color.pollute_bar_green));
            } else if (Float.parseFloat(no2) >= 40.0f && Float.parseFloat(no2) < 80.0f) {
                mImgPolluteNO2.setBackgroundResource(R.color.pollute_bar_yellow);
                mTextPolluteNO2.setTextColor(getResources().getColor(R.color.pollute_bar_yellow));
            } else if (Float.parseFloat(no2) >= 80.0f) {
                mImgPolluteNO2.setBackgroundResource(R.color.pollute_bar_red);
                mTextPolluteNO2.setTextColor(getResources().getColor(R.color.pollute_bar_red));
            }

            // o3
            String o3 = mPolluteData.getString("o3");
            mTextPolluteO3.setText(o3);
            LinearLayout.LayoutParams params_o3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            // O3 is halved, so 200 reaches the 100 px cap and 120 gives 60 px. The colour breaks
            // are at 100 and 160.
            params_o3.height = (int) (0.5f * Float.parseFloat(o3));
            if (params_o3.height > 100) {
                params_o3.height = 100;
            }

            mImgPolluteO3.setLayoutParams(params_o3);
            if (Float.parseFloat(o3) < 100.0f) {
                mImgPolluteO3.setBackgroundResource(R.color.pollute_bar_green);
                mTextPolluteO3.setTextColor(getResources().getColor(R.color.pollute_bar_green));
            } else if (Float.parseFloat(o3) >= 100.0f && Float.parseFloat(o3) < 160.0f) {
                mImgPolluteO3.setBackgroundResource(R.color.pollute_bar_yellow);
                mTextPolluteO3.setTextColor(getResources().getColor(R.color.pollute_bar_yellow));
            } else if (Float.parseFloat(o3) >= 160.0f) {
                mImgPolluteO3.setBackgroundResource(R.color.pollute_bar_red);
                mTextPolluteO3.setTextColor(getResources().getColor(R.color.pollute_bar_red));
            }

            // co
            String co = mPolluteData.getString("co");
            mTextPolluteCO.setText(co);
            LinearLayout.LayoutParams params_co = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            // CO is scaled up by about 6.67, so small readings are still visible: 3 gives a 20 px
            // bar, and readings from about 15 upward hit the cap. The colour breaks are at 4 and
            // 10.
            params_co.height = (int) (6.66666666f * Float.parseFloat(co));
            if (params_co.height > 100) {
                params_co.height = 100;
            }

            mImgPolluteCO.setLayoutParams(params_co);
            if (Float.parseFloat(co) < 4) {
                mImgPolluteCO.setBackgroundResource(R.color.pollute_bar_green);
                mTextPolluteCO.setTextColor(getResources().getColor(R.color.pollute_bar_green));
            } else if (Float.parseFloat(co) >= 4 && Float.parseFloat(co) < 10) {
                mImgPolluteCO.setBackgroundResource(R.color.pollute_bar_yellow);
                mTextPolluteCO.setTextColor(getResources().getColor(R.color.pollute_bar_yellow));
            } else if (Float.parseFloat(co) >= 10) {
                mImgPolluteCO.setBackgroundResource(R.color.pollute_bar_red);
                mTextPolluteCO.setTextColor(getResources().getColor(R.color.pollute_bar_red));
            }

            // so2
            String so2 = mPolluteData.getString("so2");
            mTextPolluteSO2.setText(so2);
            LinearLayout.LayoutParams params_so2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);

            // SO2 is drawn at one pixel per unit, capped at 100. The colour breaks are at 20 and
            // 60.
            params_so2.height = (int) (1.0f * Float.parseFloat(so2));
            if (params_so2.height > 100) {
                params_so2.height = 100;
            }

            mImgPolluteSO2.setLayoutParams(params_so2);
            if (Float.parseFloat(so2) < 20) {
                mImgPolluteSO2.setBackgroundResource(R.color.pollute_bar_green);
                mTextPolluteSO2.setTextColor(getResources().getColor(R.color.pollute_bar_green));
            } else if (Float.parseFloat(so2) >= 20 && Float.parseFloat(so2) < 60) {
                mImgPolluteSO2.setBackgroundResource(R.color.pollute_bar_yellow);
                mTextPolluteSO2.setTextColor(getResources().getColor(R.color.pollute_bar_yellow));
            } else if (Float.parseFloat(so2) >= 60.0f) {
                mImgPolluteSO2.setBackgroundResource(R.color.pollute_bar_red);
                mTextPolluteSO2.setTextColor(getResources().getColor(R.color.pollute_bar_red));
            }
        }
    }

    /* pollute view */
    private TextView mPolluteApiNumberText;

    private TextView mPolluteApiWarnText;

    private TextView mPublishTimeText;

    private ImageView mImgPolluteViewCursor;

    private TextView mCityText;

    private TextView mTextPollutePM25;

    private ImageView mImgPollutePM25;

    private TextView mTextPollutePM10;

    private ImageView mImgPollutePM10;

    private TextView mTextPolluteNO2;

    private ImageView mImgPolluteNO2;

    private TextView mTextPolluteO3;

    private ImageView mImgPolluteO3;

    private TextView mTextPolluteCO;

    private ImageView mImgPolluteCO;

    private TextView mTextPolluteSO2;

    private ImageView mImgPolluteSO2;

    /**
     * Shared by all instances; it turns the parsed publish time into month-day hour:minute for
     * display.
     */
    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
}
