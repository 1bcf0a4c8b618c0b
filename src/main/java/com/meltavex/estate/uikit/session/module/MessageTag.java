/*
 * Carries a key/value string pair between Android components as a Parcelable. writeToParcel writes
 * key then value, and the Parcel constructor reads them back in that same order through CREATOR.
 */
package com.meltavex.estate.uikit.session.module;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageTag implements Parcelable {

    public String key;

    public String value;

    public MessageTag() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(value);
    }

    /**
     * The read order must match writeToParcel; swapping either side swaps key and value.
     */
    protected MessageTag(Parcel in) {
        key = in.readString();
        value = in.readString();
    }

    public static final Creator<MessageTag> CREATOR = new Creator<MessageTag>() {
        @Override
        public MessageTag createFromParcel(Parcel in) {
            return new MessageTag(in);
        }

        @Override
        public MessageTag[] newArray(int size) {
            return new MessageTag[size];
        }
    };
}
