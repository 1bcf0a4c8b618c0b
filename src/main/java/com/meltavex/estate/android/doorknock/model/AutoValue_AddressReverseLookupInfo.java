package com.meltavex.estate.android.doorknock.model;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nullable;

/**
 * Adds Parcelable support. Writes and reads must keep the same order and types, or every later
 * field is read from the wrong position.
 */
final class AutoValue_AddressReverseLookupInfo extends $AutoValue_AddressReverseLookupInfo {

    AutoValue_AddressReverseLookupInfo(
            long id,
            @Nullable String firstName,
            @Nullable String lastName,
            @Nullable String gender,
            @Nullable String ageRange,
            @Nullable String phoneNumber) {
        super(id, firstName, lastName, gender, ageRange, phoneNumber);
    }

    public static final Parcelable.Creator<AutoValue_AddressReverseLookupInfo> CREATOR
            = new Parcelable.Creator<AutoValue_AddressReverseLookupInfo>() {
        @Override
        public AutoValue_AddressReverseLookupInfo createFromParcel(Parcel in) {
            return new AutoValue_AddressReverseLookupInfo(
                    in.readLong(),
                    in.readInt() == 0 ? in.readString() : null,
                    in.readInt() == 0 ? in.readString() : null,
                    in.readInt() == 0 ? in.readString() : null,
                    in.readInt() == 0 ? in.readString() : null,
                    in.readInt() == 0 ? in.readString() : null);
        }

        @Override
        public AutoValue_AddressReverseLookupInfo[] newArray(int size) {
            return new AutoValue_AddressReverseLookupInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        writeNullable(dest, getFirstName());
        writeNullable(dest, getLastName());
        writeNullable(dest, getGender());
        writeNullable(dest, getAgeRange());
        writeNullable(dest, getPhoneNumber());
    }

    private static void writeNullable(Parcel dest, @Nullable String value) {
        if (value == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(value);
        }
    }
}
