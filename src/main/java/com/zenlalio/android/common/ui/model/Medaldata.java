/*
 * Mutable holder of an int ids and two floats, meters and cal, each set through an unchecked
 * setter; with no constructor defined, all three start at 0.
 */
package com.zenlalio.android.common.ui.model;

public class Medaldata {
    private float meters;

    private int ids;
    private float cal;

    public float getMeters() {
        return meters;
    }

    public void setMeters(float meters) {
        this.meters = meters;
    }

    public int getIds() {
        return ids;
    }

    public void setIds(int ids) {
        this.ids = ids;
    }

    public float getCal() {
        return cal;
    }

    public void setCal(float cal) {
        this.cal = cal;
    }
}
