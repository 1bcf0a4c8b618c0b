/*
 * Carries a call's id, phone number and contact name as a Parcelable, so the model can be put into
 * intents and bundles. writeToParcel and the Parcel constructor handle the same three fields, and
 * CREATOR lets the platform rebuild instances.
 */
package com.meltavex.estate.android.people.lead.timeline.detail.logcall;

import android.os.Parcel;
import android.os.Parcelable;

public  class InstantCallModel implements Parcelable {
    public long callId;
    public String phoneNumber;
    public String contactName;

    public InstantCallModel() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, or the fields come
        // back shifted.
        dest.writeLong(this.callId);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.contactName);
    }

    public InstantCallModel(long callId, String phoneNumber, String contactName) {
        this.callId = callId;
        this.phoneNumber = phoneNumber;
        this.contactName = contactName;
    }

    protected InstantCallModel(Parcel in) {
        this.callId = in.readLong();
        this.phoneNumber = in.readString();
        this.contactName = in.readString();
    }

    public static final Parcelable.Creator<InstantCallModel> CREATOR = new Parcelable.Creator<InstantCallModel>() {
        @Override
        public InstantCallModel createFromParcel(Parcel source) {
            return new InstantCallModel(source);
        }

        @Override
        public InstantCallModel[] newArray(int size) {
            return new InstantCallModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }
}
