/*
 * User profile model that turns its fields into a storage row and into JSON request bodies.
 * getUserInfo(ContentValues) fills a database row with the profile and a sync flag. The JSON
 * builders each set a "function" name plus channel and cid, then add profile data, a serialised
 * step record or a list of record ids depending on the request. Builders taking a JSONObject fill
 * the caller's object and report success as a boolean, while getStepRecord(StepRecord, ...) and
 * getDeleteStepRecord create and return a new object, or null. Every body carries channel and cid,
 * so those should be set first.
 */
package com.zenlalio.android.health.zalrelor;

import android.content.ContentValues;

import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;
import com.zenlalio.android.common.ui.base.BaseModel;
import com.zenlalio.android.common.ui.model.StepsData;
import com.zenlalio.android.common.ui.model.StepsRecord;
import com.zenlalio.android.health.record.StepRecord;
import com.zenlalio.android.health.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseUserInfo extends BaseModel {
    public final static String KEY_SYNC = "sync";

    public final static String KEY_BASE_ID = "cid";
    public final static String KEY_BASE_CHANNEL = "channel";

    public final static String KEY_BASE_WEIGHT = "weight";
    public final static String KEY_BASE_BIRTHDAY = "birthday";
    public final static String KEY_BASE_STATURE = "stature";
    public final static String KEY_BASE_SEX = "sex";

    /**
     * Identify the user in every request body and in the stored row, under the channel and cid
     * keys.
     */
    private String channel;
    private String cid;

    private String weight;
    private String birthday;
    private String stature;

    /**
     * Sent only in the setUserinfo body as "steptarget"; it is not written to the ContentValues
     * row.
     */
    private int stepTarget;
    /**
     * Kept as an int and written as an int both to the row and to the JSON body.
     */
    private int sex;

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getStature() {
        return stature;
    }

    public void setStature(String stature) {
        this.stature = stature;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }


    /**
     * Adds the login id from the base model first, then the profile columns and KEY_SYNC set to 1.
     * A null values gives false, and no profile columns are added.
     */
    public boolean getUserInfo(ContentValues values) {
        boolean ret = true;

        super.getLoginId(values);

        if (values == null) {
            ret = false;
        } else {
            values.put(KEY_BASE_CHANNEL, this.channel);
            values.put(KEY_BASE_ID, this.cid);

            values.put(KEY_BASE_WEIGHT, this.weight);
            values.put(KEY_BASE_BIRTHDAY, this.birthday);
            values.put(KEY_BASE_STATURE, this.stature);
            values.put(KEY_BASE_SEX, this.sex);

            values.put(KEY_SYNC, 1);

        }
        return ret;
    }



    /**
     * Fills a setUserinfo request with the full profile and an edittime holding
     * System.currentTimeMillis as a decimal string. Returns false when the object is null or a put
     * throws.
     */
    public boolean getUserInfo(JSONObject statisJson) {
        boolean ret = false;
        if (statisJson != null) {
            try {
                statisJson.put("function", "setUserinfo")
                        .put("channel", StringUtils.getString(this.channel))
                        .put("cid", StringUtils.getString(this.cid))
                        .put("weight", StringUtils.getString(this.weight))
                        .put("birthday", StringUtils.getString(this.birthday))
                        .put("stature", StringUtils.getString(this.stature))
                        .put("weight", this.weight)
                        .put("steptarget", StringUtils.getString(this.stepTarget))
                        .put("sex", this.sex)
                        .put("edittime",  String.valueOf(System.currentTimeMillis()))
                ;
                ret = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Builds a getUserInfo request carrying only channel and cid; the method name differs from the
     * function it requests.
     */
    public boolean getUserInfo2(JSONObject statisJson) {
        boolean ret = false;
        if (statisJson != null) {
            try {
                statisJson.put("function", "getUserInfo")
                        .put("channel", StringUtils.getString(this.channel))
                        .put("cid", StringUtils.getString(this.cid))
                ;
                ret = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Wraps the one record, its trace points and its detail items into a single-element StepsData,
     * serialises it with Gson, then parses the text back into a JSONObject so the request fields
     * sit beside the serialised data. Returns null when item is null or when parsing or a put
     * throws, because statisJson is assigned only after the whole chain succeeds.
     */
    public JSONObject getStepRecord(StepRecord item, ArrayList<LatLng> myTraces, ArrayList<StepRecord> mDetailitem) {
        JSONObject statisJson = null;

        if(item == null){
            statisJson = null;
        }else {
            List<StepsRecord> stepLst = new ArrayList<StepsRecord>();
            StepsRecord stepsRecord = new StepsRecord(
                    item,
                    myTraces,
                    mDetailitem
            );
            stepLst.add(stepsRecord);

            StepsData mStepsData = new StepsData(stepLst);


            try {
                Gson gson = new Gson();
                statisJson = new JSONObject(gson.toJson(mStepsData))
                        .put("function", "setStepRecord")
                        .put("channel", StringUtils.getString(this.channel))
                        .put("cid", StringUtils.getString(this.cid))
                ;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return statisJson;
    }


    /**
     * Null or empty input gives null. Otherwise the ids are copied in order, so {"12","15"}
     * becomes stepsdata ["12","15"] at positions 0 and 1.
     */
    public JSONObject getDeleteStepRecord(String[] index) {
        JSONObject statisJson = null;

        if(index == null || index.length==0){
            statisJson = null;
        }else {

            try {

                JSONArray stepsdata = new JSONArray();
                for (int i = 0; i < index.length; i++) {
                    stepsdata.put(i, index[i]);
                }

                statisJson = new JSONObject()
                        .put("function", "deleteStepRecord")
                        .put("channel", StringUtils.getString(this.channel))
                        .put("cid", StringUtils.getString(this.cid))
                        .put("stepsdata", stepsdata)
                ;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return statisJson;
    }

    /**
     * Fills a getStepRecord request with fixed type and param values; returns false if the object
     * is null or a put throws.
     */
    public boolean getStepRecord(JSONObject statisJson) {
        boolean ret = false;
        if (statisJson != null) {
            try {
                statisJson.put("function", "getStepRecord")
                        .put("channel", StringUtils.getString(this.channel))
                        .put("cid", StringUtils.getString(this.cid))
                        .put("type", "a")
                        .put("param", "")
                ;
                ret = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Same shape as the other fill-in builders, requesting getStepMedal with only channel and cid.
     */
    public boolean getStepMedal(JSONObject statisJson) {
        boolean ret = false;
        if (statisJson != null) {
            try {
                statisJson.put("function", "getStepMedal")
                        .put("channel", StringUtils.getString(this.channel))
                        .put("cid", StringUtils.getString(this.cid))
                ;
                ret = true;

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    public int getStepTarget() {
        return stepTarget;
    }

    public void setStepTarget(int stepTarget) {
        this.stepTarget = stepTarget;
    }
}
