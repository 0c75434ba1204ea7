/*
 * Plain data holder for one ranked friend entry: position, type, three score strings, avatar link,
 * user name and id. Each field has a getter and setter except channel, which can only be set.
 * Values are stored as given with no checks; the strings default to null and the index to 0.
 */
package com.zenlalio.android.common.ui.model;

/**
 * JavaBean of one friend in a step ranking; the score is cal, m or counts by type
 */
public class FrendDetail {

    /**
     * Position in the ranking as set by the caller. No range is enforced, so any int is accepted.
     */
    private int index;
    private String type;
    private String cal;
    private String m;
    private String counts;
    private String channel;
    private String headUrl;
    private String userName;
    private String id;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCal() {
        return cal;
    }

    public void setCal(String cal) {
        this.cal = cal;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public String getCounts() {
        return counts;
    }

    public void setCounts(String counts) {
        this.counts = counts;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
