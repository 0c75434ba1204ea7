/*
 * Writes ranking request fields into a JSONObject the caller supplies. The full constructor sets
 * channel, cid, type and friends plus the login, device and session fields inherited from
 * BaseModel. getRanking then puts the step-ranking function name with channel, cid, type and a
 * friends entry. getPersonalRanking puts the personal-ranking name with only channel and cid. Both
 * return true only when the object is non-null and every put succeeds.
 */
package com.zenlalio.android.common.ui.model;

import com.zenlalio.android.common.ui.base.BaseModel;
import com.zenlalio.android.health.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * builds the requests for step ranking data
 */
public class RankingModel extends BaseModel {
    private String channel;
    private String cid;
    private String type;
    private String friends;

    public RankingModel() {
    }

    public RankingModel(String channel, String cid, String friends, String type, String userid, String deviceid, String session) {
        this.channel = channel;
        this.cid = cid;
        this.friends = friends;
        this.type = type;
        // longinId, deviceId and session belong to BaseModel; the no-argument constructor leaves
        // them as BaseModel sets them.
        this.longinId = userid;
        this.deviceId = deviceid;
        this.session = session;
    }

    /**
     * Returns false and writes nothing when jsonObject is null; if a put throws, the trace is
     * printed and false returned, but keys put earlier in the chain stay in the object.
     */
    public boolean getRanking(JSONObject jsonObject) {
        boolean result = false;
        if (jsonObject != null) {
            JSONArray array = new JSONArray();
            try {
                jsonObject.put("function", "getStepRanking").put("channel", StringUtils.getString(channel))
                        .put("cid", StringUtils.getString(cid)).put("type", StringUtils.getString(type)).put("friends", array);
                result = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Follows the same null and failure handling as getRanking but sends neither type nor friends.
     */
    public boolean getPersonalRanking(JSONObject jsonObject){
        boolean result = false;
        if (jsonObject != null) {
            try {
                jsonObject.put("function", "getPersonalRanking"
                        ).put("channel", StringUtils.getString(channel)
                        ).put("cid", StringUtils.getString(cid));
                result = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Overrides BaseModel's channel accessors so reads and writes use the channel field declared
     * here, the one both request builders put into the JSON.
     */
    @Override
    public String getChannel() {
        return channel;
    }

    @Override
    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getFriends() {
        return friends;
    }

    public void setFriends(String friends) {
        this.friends = friends;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


}
