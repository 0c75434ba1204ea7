/*
 * Holds one weather reading that callers fill in through setters and turns it into localized text
 * and icons using the resources of the stored Context. Temperature and the PM2.5 number feed the
 * advice and pollution-level strings. The wind value is wrapped in fixed prefix and suffix
 * strings. The weather code string is matched as text against "0" to "35" and "53" to choose a
 * description, a colour icon or a gray icon. setWeather must be called before getWeather or either
 * image getter, because each of them calls equalsIgnoreCase on the field and a null field throws
 * NullPointerException.
 */
package com.zenlalio.android.common.ui.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.zenlalio.android.health.R;

public class WeatherModel {

    /**
     * Source of the Resources object for every derived getter; it is set once in the constructor
     * and never replaced, so it must be non-null before any of those getters runs.
     */
    private Context mContext;

    /**
     * Defaults to 0 if setWeaTmp is never called, and getSuggest treats 0 as below its lower bound
     * of 12.
     */
    private int weaTmp;

    /**
     * Only stored and returned; no other method here reads it.
     */
    private String weaDampness;
    /**
     * Concatenated into getWind as is; if it was never set, Java string concatenation inserts the
     * text "null" into the result.
     */
    private String weaWind;
    /**
     * Starts at 0, so an unset value lands in the first pollution band and, when the temperature
     * is in range, in the suggestion for values up to 100.
     */
    private int weaPm2_5 = 0;
    /**
     * Only stored and returned; none of the derived getters use it.
     */
    private String city;

    /**
     * Raw weather code compared as text, so "5" matches but "05" or " 5" does not; the derived
     * getters need it to be non-null.
     */
    private String weather;

    /**
     * Keeps the Context for the object's whole life; all other fields stay at their defaults until
     * their setters are called.
     */
    public WeatherModel(Context context) {
        mContext = context;
    }

    // 获取空气建议
    public String getSuggest() {
        // Temperature is checked before PM2.5, so the PM2.5 value only matters when weaTmp is
        // between 12 and 28 inclusive. For example, weaTmp 30 with PM2.5 20 gives sguggest4,
        // weaTmp 20 with PM2.5 150 gives sguggest2, and weaTmp 12 with PM2.5 100 gives sguggest1.
        String str_suggest;

        if (weaTmp < 12) {
            str_suggest = mContext.getResources().getString(R.string.text_weather_sguggest3);
        } else if (weaTmp > 28) {
            str_suggest = mContext.getResources().getString(R.string.text_weather_sguggest4);
        } else if (weaPm2_5 <= 100) {
            str_suggest = mContext.getResources().getString(R.string.text_weather_sguggest1);
        } else {
            str_suggest = mContext.getResources().getString(R.string.text_weather_sguggest2);
        }
        return str_suggest;
    }

    // 获取污染等级
    public String getPollute() {
        // Each band's upper bound is inclusive and the bands are tested from low to high. PM2.5
        // 150 gives level three and 151 gives level four. Negative values fall into level one and
        // anything above 300 falls into level six.
        String str_pollute;

        if (weaPm2_5 <= 50) {
            str_pollute = mContext.getResources().getString(R.string.pollute_level_one);
        } else if (weaPm2_5 <= 100) {
            str_pollute = mContext.getResources().getString(R.string.pollute_level_two);
        } else if (weaPm2_5 <= 150) {
            str_pollute = mContext.getResources().getString(R.string.pollute_level_three);
        } else if (weaPm2_5 <= 200) {
            str_pollute = mContext.getResources().getString(R.string.pollute_level_four);
        } else if (weaPm2_5 <= 300) {
            str_pollute = mContext.getResources().getString(R.string.pollute_level_five);
        } else {
            str_pollute = mContext.getResources().getString(R.string.pollute_level_six);
        }

        return str_pollute;
    }

    // 获取风描述
    public String getWind() {
        // Puts the raw weaWind text between the text_weather_wind and text_weather_level strings
        // with no separator added, so any spacing has to come from those resource strings or from
        // the value itself.
        return mContext.getResources().getString(R.string.text_weather_wind) + weaWind
                + mContext.getResources().getString(R.string.text_weather_level);
    }

    // 获取天气描述
    public String getWeather() {
        // Each code from "0" to "35", plus "53", has its own text_weather_NN string. The
        // comparison is textual, so equalsIgnoreCase acts like equals on these digit strings.
        // Codes 36 to 52, codes above 53, padded forms and empty strings all reach the final else
        // branch.
        String str_weather;

        if (weather.equalsIgnoreCase("0")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_00);
        } else if (weather.equalsIgnoreCase("1")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_01);
        } else if (weather.equalsIgnoreCase("2")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_02);
        } else if (weather.equalsIgnoreCase("3")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_03);
        } else if (weather.equalsIgnoreCase("4")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_04);
        } else if (weather.equalsIgnoreCase("5")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_05);
        } else if (weather.equalsIgnoreCase("6")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_06);
        } else if (weather.equalsIgnoreCase("7")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_07);
        } else if (weather.equalsIgnoreCase("8")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_08);
        } else if (weather.equalsIgnoreCase("9")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_09);
        } else if (weather.equalsIgnoreCase("10")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_10);
        } else if (weather.equalsIgnoreCase("11")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_11);
        } else if (weather.equalsIgnoreCase("12")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_12);
        } else if (weather.equalsIgnoreCase("13")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_13);
        } else if (weather.equalsIgnoreCase("14")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_14);
        } else if (weather.equalsIgnoreCase("15")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_15);
        } else if (weather.equalsIgnoreCase("16")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_16);
        } else if (weather.equalsIgnoreCase("17")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_17);
        } else if (weather.equalsIgnoreCase("18")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_18);
        } else if (weather.equalsIgnoreCase("19")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_19);
        } else if (weather.equalsIgnoreCase("20")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_20);
        } else if (weather.equalsIgnoreCase("21")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_21);
        } else if (weather.equalsIgnoreCase("22")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_22);
        } else if (weather.equalsIgnoreCase("23")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_23);
        } else if (weather.equalsIgnoreCase("24")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_24);
        } else if (weather.equalsIgnoreCase("25")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_25);
        } else if (weather.equalsIgnoreCase("26")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_26);
        } else if (weather.equalsIgnoreCase("27")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_27);
        } else if (weather.equalsIgnoreCase("28")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_28);
        } else if (weather.equalsIgnoreCase("29")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_29);
        } else if (weather.equalsIgnoreCase("30")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_30);
        } else if (weather.equalsIgnoreCase("31")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_31);
        } else if (weather.equalsIgnoreCase("32")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_32);
        } else if (weather.equalsIgnoreCase("33")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_33);
        } else if (weather.equalsIgnoreCase("34")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_34);
        } else if (weather.equalsIgnoreCase("35")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_35);
        } else if (weather.equalsIgnoreCase("53")) {
            str_weather = mContext.getResources().getString(R.string.text_weather_53);
        } else {
            // Unmatched codes reuse the description for "0" instead of a separate no-data text, so
            // the caller cannot tell an unknown code from code "0". The two image getters instead
            // fall back to their no_data drawable.
            str_weather = mContext.getResources().getString(R.string.text_weather_00);
        }

        return str_weather;
    }

    // 返回天气图片
    public Drawable getWeatherImgDrawable() {
        Drawable mWeatherImg;
        // Each call loads a new Drawable from the resources. Several codes share an icon: 7 and 21
        // use xiaoyu, 8 and 22 use zhongyu, 9 and 23 to 25 use dayu, 14, 26 and 27 use xiaoxxue,
        // and 16 and 28 use daxue.
        Resources res = mContext.getResources();
        Drawable weatherImg = res.getDrawable(R.drawable.step_weather_qing);
        if (weather.equalsIgnoreCase("0")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_qing);
        } else if (weather.equalsIgnoreCase("1")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_duoyun);
        } else if (weather.equalsIgnoreCase("2")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_yin);
        } else if (weather.equalsIgnoreCase("3")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_zhenyu);
        } else if (weather.equalsIgnoreCase("4")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_leizhenyu);
        } else if (weather.equalsIgnoreCase("5")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_leizhenyu_bingbao);
        } else if (weather.equalsIgnoreCase("6")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_yujiaxue);
        } else if (weather.equalsIgnoreCase("7")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_xiaoyu);
        } else if (weather.equalsIgnoreCase("8")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_zhongyu);
        } else if (weather.equalsIgnoreCase("9")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_dayu);
        } else if (weather.equalsIgnoreCase("10")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_baoyu);
        } else if (weather.equalsIgnoreCase("11")) {
            // Codes 11, 12, 15, 19, 31 to 35 and 53 have no icon of their own and get the no_data
            // drawable, the same result as an unmatched code.
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data);
        } else if (weather.equalsIgnoreCase("12")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data);
        } else if (weather.equalsIgnoreCase("13")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_zhenxue);
        } else if (weather.equalsIgnoreCase("14")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_xiaoxxue);
        } else if (weather.equalsIgnoreCase("15")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data);
        } else if (weather.equalsIgnoreCase("16")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_daxue);
        } else if (weather.equalsIgnoreCase("17")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_baoxue);
        } else if (weather.equalsIgnoreCase("18")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_wu);
        } else if (weather.equalsIgnoreCase("19")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data);
        } else if (weather.equalsIgnoreCase("20")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_shachenbao);
        } else if (weather.equalsIgnoreCase("21")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_xiaoyu);
        } else if (weather.equalsIgnoreCase("22")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_zhongyu);
        } else if (weather.equalsIgnoreCase("23")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_dayu);
        } else if (weather.equalsIgnoreCase("24")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_dayu);
        } else if (weather.equalsIgnoreCase("25")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_dayu);
        } else if (weather.equalsIgnoreCase("26")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_xiaoxxue);
        } else if (weather.equalsIgnoreCase("27")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_xiaoxxue);
        } else if (weather.equalsIgnoreCase("28")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_daxue);
        } else if (weather.equalsIgnoreCase("29")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_fuchen);
        } else if (weather.equalsIgnoreCase("30")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_yangsha);
        } else if (weather.equalsIgnoreCase("31")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data);
        } else if (weather.equalsIgnoreCase("32")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data);
        } else if (weather.equalsIgnoreCase("33")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data);
        } else if (weather.equalsIgnoreCase("34")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data);
        } else if (weather.equalsIgnoreCase("35")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data);
        } else if (weather.equalsIgnoreCase("53")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data);
        } else {
            // Any code not listed above, such as "36" or "05", gets the no_data icon.
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data);
        }
        return mWeatherImg;
    }

    // 返回天气图片(灰色)
    public Drawable getWeatherGrayImgDrawable() {
        // Uses the same code-to-icon mapping as getWeatherImgDrawable but picks the _g variant of
        // each drawable. If a code's icon changes in one method, the other has to change as well
        // or the colour and gray icons will stop matching.
        Drawable mWeatherImg;
        Resources res = mContext.getResources();
        Drawable weatherImg = res.getDrawable(R.drawable.step_weather_qing_g);
        if (weather.equalsIgnoreCase("0")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_qing_g);
        } else if (weather.equalsIgnoreCase("1")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_duoyun_g);
        } else if (weather.equalsIgnoreCase("2")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_yin_g);
        } else if (weather.equalsIgnoreCase("3")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_zhenyu_g);
        } else if (weather.equalsIgnoreCase("4")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_leizhenyu_g);
        } else if (weather.equalsIgnoreCase("5")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_leizhenyu_bingbao_g);
        } else if (weather.equalsIgnoreCase("6")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_yujiaxue_g);
        } else if (weather.equalsIgnoreCase("7")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_xiaoyu_g);
        } else if (weather.equalsIgnoreCase("8")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_zhongyu_g);
        } else if (weather.equalsIgnoreCase("9")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_dayu_g);
        } else if (weather.equalsIgnoreCase("10")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_baoyu_g);
        } else if (weather.equalsIgnoreCase("11")) {
            // As in the colour version, 11, 12, 15, 19, 31 to 35, 53 and unmatched codes all
            // resolve to no_data_g.
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data_g);
        } else if (weather.equalsIgnoreCase("12")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data_g);
        } else if (weather.equalsIgnoreCase("13")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_zhenxue_g);
        } else if (weather.equalsIgnoreCase("14")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_xiaoxxue_g);
        } else if (weather.equalsIgnoreCase("15")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data_g);
        } else if (weather.equalsIgnoreCase("16")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_daxue_g);
        } else if (weather.equalsIgnoreCase("17")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_baoxue_g);
        } else if (weather.equalsIgnoreCase("18")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_wu_g);
        } else if (weather.equalsIgnoreCase("19")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data_g);
        } else if (weather.equalsIgnoreCase("20")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_shachenbao_g);
        } else if (weather.equalsIgnoreCase("21")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_xiaoyu_g);
        } else if (weather.equalsIgnoreCase("22")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_zhongyu_g);
        } else if (weather.equalsIgnoreCase("23")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_dayu_g);
        } else if (weather.equalsIgnoreCase("24")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_dayu_g);
        } else if (weather.equalsIgnoreCase("25")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_dayu_g);
        } else if (weather.equalsIgnoreCase("26")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_xiaoxxue_g);
        } else if (weather.equalsIgnoreCase("27")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_xiaoxxue_g);
        } else if (weather.equalsIgnoreCase("28")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_daxue_g);
        } else if (weather.equalsIgnoreCase("29")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_fuchen_g);
        } else if (weather.equalsIgnoreCase("30")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_yangsha_g);
        } else if (weather.equalsIgnoreCase("31")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data_g);
        } else if (weather.equalsIgnoreCase("32")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data_g);
        } else if (weather.equalsIgnoreCase("33")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data_g);
        } else if (weather.equalsIgnoreCase("34")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data_g);
        } else if (weather.equalsIgnoreCase("35")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data_g);
        } else if (weather.equalsIgnoreCase("53")) {
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data_g);
        } else {
            // The fallback for unmatched codes is no_data_g, which mirrors the colour method
            // rather than getWeather's fallback to code "0".
            mWeatherImg = res.getDrawable(R.drawable.step_weather_no_data_g);
        }
        return mWeatherImg;
    }

    /**
     * Returns the raw stored number; the thresholds of 12 and 28 are applied only inside
     * getSuggest.
     */
    public int getWeaTmp() {
        return weaTmp;
    }

    /**
     * This value changes which branch getSuggest takes, so calls made after an update can return
     * different advice for the same PM2.5.
     */
    public void setWeaTmp(int weaTmp) {
        this.weaTmp = weaTmp;
    }

    /**
     * Stores the code without any check or trimming. Only the exact strings listed in getWeather
     * get their own text or icon, and passing null here makes the later getters throw.
     */
    public void setWeather(String weather) {
        this.weather = weather;
    }

    /**
     * Returns whatever was last set, or null if setWeaDampness was never called.
     */
    public String getWeaDampness() {
        return weaDampness;
    }

    /**
     * Not read by getSuggest or any other derived getter, so changing it affects only this getter.
     */
    public void setWeaDampness(String weaDampness) {
        this.weaDampness = weaDampness;
    }

    /**
     * Returns the raw number rather than its band; getPollute is what maps it to one of the six
     * level strings.
     */
    public int getWeaPm2_5() {
        return weaPm2_5;
    }

    /**
     * Feeds both getPollute and the PM2.5 branches of getSuggest, so one update can change both
     * results.
     */
    public void setWeaPm2_5(int weaPm2_5) {
        this.weaPm2_5 = weaPm2_5;
    }

    /**
     * Returns the raw wind value without the prefix and suffix that getWind adds.
     */
    public String getWeaWind() {
        return weaWind;
    }

    /**
     * Only getWind reads this value, and it uses it verbatim.
     */
    public void setWeaWind(String weaWind) {
        this.weaWind = weaWind;
    }

    /**
     * Returns the stored name unchanged, or null if setCity was never called.
     */
    public String getCity() {
        return city;
    }

    /**
     * Stored only for callers; no text or icon produced by this class depends on it.
     */
    public void setCity(String city) {
        this.city = city;
    }

}
