package com.zenlalio.android.common.ui.model;

/**
 *
 * one point of the trace of a step record (Gson: rid, la, lo)
 */
public class Roadmap {
    private String rid; //index of the point
    private String la; //latitude
    private String lo; //longitude

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getLa() {
        return la;
    }

    public void setLa(String la) {
        this.la = la;
    }

    public String getLo() {
        return lo;
    }

    public void setLo(String lo) {
        this.lo = lo;
    }
}
