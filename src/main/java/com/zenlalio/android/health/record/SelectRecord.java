/*
 * Carries a record type code plus user and record id strings across Android parcels. It writes and
 * reads them in one fixed order, so a copy rebuilt from a parcel matches the original.
 */
package com.zenlalio.android.health.record;

import android.os.Parcel;
import android.os.Parcelable;

public class SelectRecord implements Parcelable {

    public static final Parcelable.Creator<SelectRecord> CREATOR = new Parcelable.Creator<SelectRecord>() {

        @Override
        public SelectRecord createFromParcel(Parcel source) {
            return new SelectRecord(source);
        }

        @Override
        public SelectRecord[] newArray(int size) {
            return new SelectRecord[size];
        }
    };

    private int mRecordType;
    private String mUserId;
    private String mRecordId;

    public SelectRecord() {

    }

    /**
     * Reads the int, then two strings, in exactly the order writeToParcel writes them; changing
     * either side alone would swap or misplace the ids.
     */
    public SelectRecord(Parcel source) {
        setRecordType(source.readInt());
        setUserId(source.readString());
        setRecordId(source.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getRecordType() {
        return mRecordType;
    }

    public void setRecordType(int recordType) {
        this.mRecordType = recordType;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public String getRecordId() {
        return mRecordId;
    }

    public void setRecordId(String recordId) {
        this.mRecordId = recordId;
    }

    /**
     * The field order here is the parcel format that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mRecordType);
        dest.writeString(mUserId);
        dest.writeString(mRecordId);
    }

}
