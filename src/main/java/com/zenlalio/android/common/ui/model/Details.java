package com.zenlalio.android.common.ui.model;

/**
 *
 * one per-kilometer detail item of a step record
 */
public class Details {
    /**
     * All fields are plain strings kept exactly as set, with no parsing or checks; each getter
     * returns null until its setter runs.
     */
    private String no; //index of the item
    private String sp; //speed
    private String tt; //end time
    private String ut; //start time


    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getUt() {
        return ut;
    }

    public void setUt(String ut) {
        this.ut = ut;
    }

    public String getTt() {
        return tt;
    }

    public void setTt(String tt) {
        this.tt = tt;
    }

    public String getSp() {
        return sp;
    }

    public void setSp(String sp) {
        this.sp = sp;
    }
}
