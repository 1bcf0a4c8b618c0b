/*
 * Wraps one nested bean holding the values for a calling page: call list id and size, the lead's
 * first and last name, id and number, the agent's number, the current lead order and a call record
 * id. The outer class is Parcelable, while the nested bean is not.
 */
package com.meltavex.estate.android.dialer.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class CallingPageDataEntity implements Parcelable {

    /**
     * Null until assigned; nothing in this class sets it.
     */
    public CallingPageDataBean callingPageData;

    @Keep
    public static class CallingPageDataBean {
        public long callListId;
        public int callListSize;
        public String leadFirstName;
        public long leadId;
        public String leadLastName;
        public String leadNumber;
        public String agentNumber;
        public int currentLeadOrder;
        public long callRecordId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    protected CallingPageDataEntity(Parcel in) {
    }

    public static final Creator<CallingPageDataEntity> CREATOR = new Creator<CallingPageDataEntity>() {
        @Override
        public CallingPageDataEntity createFromParcel(Parcel source) {
            return new CallingPageDataEntity(source);
        }

        @Override
        public CallingPageDataEntity[] newArray(int size) {
            return new CallingPageDataEntity[size];
        }
    };
}
