package com.zenlalio.android.common.ui.model;

import java.util.List;

/**
 * JavaBean of sports data, holding a list of records
 */
public class StepsData {
    private List<StepsRecord> stepsdata;

    public StepsData(List<StepsRecord> stepsdata) {
        this.stepsdata = stepsdata;
    }

    public List<StepsRecord> getStepsdata() {
        return stepsdata;
    }

    public void setStepsdata(List<StepsRecord> stepsdata) {
        this.stepsdata = stepsdata;
    }
}
