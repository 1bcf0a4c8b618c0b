/*
 * Declares the read-only view of a reverse-lookup result, an id plus five optional person details,
 * together with a factory for building one. The type also implements Parcelable, so instances can
 * be written into an Android Parcel.
 */
package com.meltavex.estate.android.doorknock.model;

import android.os.Parcelable;

import com.google.auto.value.AutoValue;

import javax.annotation.Nullable;

@AutoValue
public abstract class AddressReverseLookupInfo implements Parcelable{
    public abstract long getId();
    @Nullable
    public abstract String getFirstName();
    @Nullable
    public abstract String getLastName();
    @Nullable
    public abstract String getGender();
    @Nullable
    public abstract String getAgeRange();
    @Nullable
    public abstract String getPhoneNumber();

    /**
     * Passes the six values unchanged and in the same order to AutoValue_AddressReverseLookupInfo
     * and returns the result as the abstract type.
     */
    public static AddressReverseLookupInfo create(long id,
                                                  String firstName,
                                                  String lastName,
                                                  String gender,
                                                  String ageRange,
                                                  String phoneNumber) {
        return new AutoValue_AddressReverseLookupInfo(id, firstName, lastName, gender, ageRange, phoneNumber);
    }
}
