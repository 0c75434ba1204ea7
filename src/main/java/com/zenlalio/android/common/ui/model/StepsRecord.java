/*
 * Holds one exercise record with every value kept as a String. The 12-argument constructor and the
 * setters store values as given. The StepRecord constructor derives them: it turns trace points
 * into Roadmap entries and detail items into Details entries, serialises each list to a JSON
 * string with Gson, and copies the record's scalar values through StringUtils.getString. device is
 * taken from the running phone's Build.MODEL rather than from the record.
 */
package com.zenlalio.android.common.ui.model;

import android.os.Build;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.zenlalio.android.health.record.StepRecord;
import com.zenlalio.android.health.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * JavaBean of sports record info
 */
public class StepsRecord {
    private String id; //id
    private String starttime; //Timestamp of start time
    private String duration; //Duration of exercise
    private String type; //Type of movement
    private String target; //the completed percentage of target
    private String steps; //the steps of data
    private String meters; //the running of data
    private String cal; //the calories of data
    private String altitude; //the altitude of data
    private String roadmap; //JSON list of trace points
    private String device; //Device Type
    private String details; //List of per 1 kilometer exercise

    public StepsRecord() {
    }


    /**
     * Parameter order puts target before type, unlike the field order; all twelve are Strings, so
     * a mix-up still compiles.
     */
    public StepsRecord(String id, String starttime, String duration,
                       String target, String type, String steps,
                       String meters, String cal, String altitude,
                       String roadmap, String device, String details) {
        this.id = id;
        this.starttime = starttime;
        this.duration = duration;
        this.target = target;
        this.type = type;
        this.steps = steps;
        this.meters = meters;
        this.cal = cal;
        this.altitude = altitude;
        this.roadmap = roadmap;
        this.device = device;
        this.details = details;
    }

    /**
     * When stepRecord is null nothing is assigned and every field stays null, even if traces or
     * detail items are given.
     */
    public StepsRecord(StepRecord stepRecord, ArrayList<LatLng> myTraces, ArrayList<StepRecord> mDetailitems) {

        if (stepRecord != null) {
            List<Roadmap> mRoadMaps = new ArrayList<Roadmap>();
            List<Details> mDetails = new ArrayList<Details>();
            Gson mRoadMapGson = new Gson();
            Gson mDtailGson = new Gson();

            // Each trace point becomes a Roadmap whose rid is its list index, so rids run 0, 1, 2
            // in trace order; a null trace list leaves mRoadMaps empty.
            if (myTraces != null) {
                for (int i = 0; i < myTraces.size(); i++) {
                    Roadmap roadmap = new Roadmap();
                    roadmap.setRid(StringUtils.getString(i));
                    roadmap.setLa(StringUtils.getString(myTraces.get(i).latitude));
                    roadmap.setLo(StringUtils.getString(myTraces.get(i).longitude));

                    mRoadMaps.add(roadmap);
                }
            }


            // Each item gets its index as no, its end time as tt and its start time as ut; sp
            // comes from StringUtils.getString(1.0F, end minus start), so start 1000 and end
            // 361000 pass a difference of 360000.
            if (mDetailitems != null) {
                for (int i = 0; i < mDetailitems.size(); i++) {
                    Details detail = new Details();
                    long startTime = mDetailitems.get(i).getmKmStartTime();
                    long endTime = mDetailitems.get(i).getmKmEndTime();
                    detail.setNo(StringUtils.getString(i));
                    detail.setSp(StringUtils.getString(1.0F, endTime - startTime));
                    detail.setTt(StringUtils.getString(mDetailitems.get(i).getmKmEndTime()));
                    detail.setUt(StringUtils.getString(mDetailitems.get(i).getmKmStartTime()));
                    mDetails.add(detail);
                }
            }
            // Scalar values are converted only after both lists are built, each through
            // StringUtils.getString, so their text format is whatever that helper produces.
            id = StringUtils.getString(stepRecord.getRecordId());
            starttime = StringUtils.getString(stepRecord.getStartTime());
            duration = StringUtils.getString(stepRecord.getTimeCost());
            type = StringUtils.getString(stepRecord.getStepType());
            target = StringUtils.getString(stepRecord.getTargetPercent());
            steps = StringUtils.getString(stepRecord.getSteps());
            meters = StringUtils.getString(stepRecord.getMkilometer());
            cal = StringUtils.getString(stepRecord.getCalorie());
            altitude = StringUtils.getString(stepRecord.getmAltitude());
            // Gson turns an empty list into [] rather than null, so roadmap and details are
            // non-null whenever stepRecord is non-null.
            roadmap = mRoadMapGson.toJson(mRoadMaps).toString();
            // Build.MODEL is the model name of the device running this code, so a record built on
            // one phone carries that phone's model.
            device = Build.MODEL;
            details = mDtailGson.toJson(mDetails).toString();

        }
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public String getMeters() {
        return meters;
    }

    public void setMeters(String meters) {
        this.meters = meters;
    }

    public String getCal() {
        return cal;
    }

    public void setCal(String cal) {
        this.cal = cal;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public String getRoadmap() {
        return roadmap;
    }

    public void setRoadmap(String roadmap) {
        this.roadmap = roadmap;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
