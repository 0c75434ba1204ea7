/*
 * Weather snapshot kept wholly as text: fifteen String fields, filled either through the full
 * constructor or one setter at a time and read back through matching getters. Nothing is parsed,
 * checked or derived, so temperatures, pressure, wind and dates keep whatever format and units the
 * supplier used, and any arithmetic is left to callers.
 */
package com.zenlalio.android.common.ui.model;

/**
 * JavaBean of the weather info
 */
public class RTWeatherBean {

    /**
     * All fields are Strings, so a reading such as a temperature is stored exactly as passed in;
     * converting to a number must happen outside this class, and it must cope with values that are
     * not numeric.
     */
    private String publishTime;
    private String feelTemp;
    private String festival;
    private String highTemp;
    private String lowTemp;
    private String humiture;
    private String chinaDate;
    private String airPressure;
    private String curTemp;
    private String visibility;
    private String week;
    private String windDir;
    private String windSpeed;
    private String weather;
    private String windPower;

    /**
     * Leaves every field null until a setter runs, so getters can return null and readers must
     * check for it rather than expect empty text.
     */
    public RTWeatherBean() {
    }

    /**
     * Arguments are positional and all share the type String, so a swapped pair still compiles;
     * windPower comes before windSpeed here, the reverse of the field declaration order, so
     * callers must follow this signature and not the field list.
     */
    public RTWeatherBean(String publishTime,
                         String feelTemp,
                         String festival,
                         String highTemp,
                         String lowTemp,
                         String humiture,
                         String chinaDate,
                         String airPressure,
                         String curTemp,
                         String visibility,
                         String week,
                         String windDir,
                         String windPower,
                         String windSpeed,
                         String weather) {
        // Each parameter is stored as is with no copying, trimming or null check, so a null
        // argument leaves that field null.
        this.publishTime = publishTime;
        this.feelTemp = feelTemp;
        this.festival = festival;
        this.highTemp = highTemp;
        this.lowTemp = lowTemp;
        this.humiture = humiture;
        this.chinaDate = chinaDate;
        this.airPressure = airPressure;
        this.curTemp = curTemp;
        this.visibility = visibility;
        this.week = week;
        this.windDir = windDir;
        this.windPower = windPower;
        this.windSpeed = windSpeed;
        this.weather = weather;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getFeelTemp() {
        return feelTemp;
    }

    public void setFeelTemp(String feelTemp) {
        this.feelTemp = feelTemp;
    }

    public String getFestival() {
        return festival;
    }

    public void setFestival(String festival) {
        this.festival = festival;
    }

    public String getHighTemp() {
        return highTemp;
    }

    public void setHighTemp(String highTemp) {
        this.highTemp = highTemp;
    }

    public String getLowTemp() {
        return lowTemp;
    }

    public void setLowTemp(String lowTemp) {
        this.lowTemp = lowTemp;
    }

    public String getHumiture() {
        return humiture;
    }

    public void setHumiture(String humiture) {
        this.humiture = humiture;
    }

    public String getChinaDate() {
        return chinaDate;
    }

    public void setChinaDate(String chinaDate) {
        this.chinaDate = chinaDate;
    }

    public String getAirPressure() {
        return airPressure;
    }

    public void setAirPressure(String airPressure) {
        this.airPressure = airPressure;
    }

    public String getCurTemp() {
        return curTemp;
    }

    public void setCurTemp(String curTemp) {
        this.curTemp = curTemp;
    }

    public String getVisibility() {
        return visibility;
    }

    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getWindDir() {
        return windDir;
    }

    public void setWindDir(String windDir) {
        this.windDir = windDir;
    }

    public String getWindPower() {
        return windPower;
    }

    public void setWindPower(String windPower) {
        this.windPower = windPower;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(String windSpeed) {
        this.windSpeed = windSpeed;
    }
}
