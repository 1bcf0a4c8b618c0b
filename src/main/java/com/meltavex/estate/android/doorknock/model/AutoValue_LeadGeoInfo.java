/*
 * Concrete, parcelable form of LeadGeoInfo. writeToParcel flattens the eighteen fields into a
 * Parcel in a fixed order, and CREATOR rebuilds an instance by reading them back in exactly that
 * order. The two sequences must therefore change together, because a mismatch shifts every later
 * read. The constructor only forwards to the superclass, which does the null checks.
 */
package com.meltavex.estate.android.doorknock.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import javax.annotation.Nullable;

final class AutoValue_LeadGeoInfo extends $AutoValue_LeadGeoInfo {

    AutoValue_LeadGeoInfo(
            LatLng position,
            String title,
            String snippet,
            long id,
            String address,
            String streetName,
            String name,
            long price,
            int type,
            long minPrice,
            long maxPrice,
            int bed,
            int bath,
            int sqft,
            @Nullable String propertyType,
            LeadStatus leadStatus,
            long regTime,
            double distance) {
        super(position, title, snippet, id, address, streetName, name, price, type, minPrice, maxPrice, bed, bath, sqft,
                propertyType, leadStatus, regTime, distance);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. The LatLng is read with the class
     * loader of LeadGeoInfo, the property type only after its null flag, and the status by its
     * name.
     */
    public static final Parcelable.Creator<AutoValue_LeadGeoInfo> CREATOR
            = new Parcelable.Creator<AutoValue_LeadGeoInfo>() {
        @Override
        public AutoValue_LeadGeoInfo createFromParcel(Parcel in) {
            return new AutoValue_LeadGeoInfo(
                    (LatLng) in.readParcelable(LeadGeoInfo.class.getClassLoader()),
                    in.readString(),
                    in.readString(),
                    in.readLong(),
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readLong(),
                    in.readInt(),
                    in.readLong(),
                    in.readLong(),
                    in.readInt(),
                    in.readInt(),
                    in.readInt(),
                    in.readInt() == 0 ? in.readString() : null,
                    Enum.valueOf(LeadStatus.class, in.readString()),
                    in.readLong(),
                    in.readDouble());
        }

        @Override
        public AutoValue_LeadGeoInfo[] newArray(int size) {
            return new AutoValue_LeadGeoInfo[size];
        }
    };

    /**
     * A return value of 0 declares that no file descriptors are among the written contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(getLatLng(), flags);
        dest.writeString(getTitleText());
        dest.writeString(getSnippet());
        dest.writeLong(getId());
        dest.writeString(getAddress());
        dest.writeString(getStreetName());
        dest.writeString(getName());
        dest.writeLong(getPrice());
        dest.writeInt(getType());
        dest.writeLong(getMinPrice());
        dest.writeLong(getMaxPrice());
        dest.writeInt(getBed());
        dest.writeInt(getBath());
        dest.writeInt(getSqft());
        // A flag int comes before the optional property type: 1 means null and nothing follows,
        // and 0 means a string follows. The reader tests for 0 to decide whether to read the
        // string.
        if (getPropertyType() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(getPropertyType());
        }
        // The status is written as its constant name and restored with Enum.valueOf, which throws
        // IllegalArgumentException when no constant has that name. Renaming a LeadStatus constant
        // therefore breaks parcels written under the old name.
        dest.writeString(getLeadStatus().name());
        dest.writeLong(getRegTime());
        dest.writeDouble(getDistance());
    }
}
