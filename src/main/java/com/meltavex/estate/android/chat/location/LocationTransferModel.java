/*
 * Carries a latitude, longitude and address between activities inside an Intent.
 * GoogleMapSelectActivity returns it as its result, and GoogleMapShowActivity reads it as input.
 */
package com.meltavex.estate.android.chat.location;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationTransferModel implements Parcelable {
    public double latitude;
    public double longitude;
    public String address;

    public LocationTransferModel(double latitude, double longitude, String address){
        this.latitude=latitude;
        this.longitude=longitude;
        this.address=address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order latitude, longitude, address, and the Parcel constructor
        // reads them back in that same order; changing the order on one side only would mix up the
        // values.
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.address);
    }

    protected LocationTransferModel(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.address = in.readString();
    }

    public static final Parcelable.Creator<LocationTransferModel> CREATOR = new Parcelable.Creator<LocationTransferModel>() {
        @Override
        public LocationTransferModel createFromParcel(Parcel source) {
            // Rebuilds the model through the protected Parcel constructor, which reads the fields
            // back as writeToParcel wrote them.
            return new LocationTransferModel(source);
        }

        @Override
        public LocationTransferModel[] newArray(int size) {
            return new LocationTransferModel[size];
        }
    };
}
