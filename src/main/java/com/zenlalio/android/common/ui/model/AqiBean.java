/*
 * Holds a city's air quality readings as strings: the overall index plus one value per pollutant.
 * Values are stored exactly as given, with no parsing or range checks, and each stays null until
 * it is set. Only the PM2.5 value has a getter.
 */
package com.zenlalio.android.common.ui.model;

/**
 * JavaBean of the air quality (AQI) of a city
 */
public class AqiBean {

    private String aqi;
    private String co;
    private String no2;
    private String o3;
    private String pm10;
    private String pm25;
    private String so2;

    public void setAqi(String aqi) {
        this.aqi = aqi;
    }

    public void setCo(String co) {
        this.co = co;
    }

    public void setNo2(String no2) {
        this.no2 = no2;
    }

    public void setO3(String o3) {
        this.o3 = o3;
    }

    public void setPm10(String pm10) {
        this.pm10 = pm10;
    }

    public String getPm25() {
        return pm25;
    }

    public void setPm25(String pm25) {
        this.pm25 = pm25;
    }

    public void setSo2(String so2) {
        this.so2 = so2;
    }
}
