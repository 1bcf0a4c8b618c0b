/*
 * Abstract value type for a lead shown on a map, usable both as a marker cluster item and as a
 * Parcelable. The clustering library reads position and title through getPosition and getTitle,
 * which delegate to getLatLng and getTitleText. getSnippet is supplied directly by its abstract
 * declaration. The create factory builds instances through the parcelable subclass.
 */
package com.meltavex.estate.android.doorknock.model;

import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.auto.value.AutoValue;
import com.google.maps.android.clustering.ClusterItem;

import javax.annotation.Nullable;

@AutoValue
public abstract class LeadGeoInfo implements ClusterItem, Parcelable{
    /**
     * The position of this marker.
     */
    public abstract LatLng getLatLng();

    public abstract String getTitleText();

    public abstract String getSnippet();

    public abstract long getId();

    public abstract String getAddress();

    public abstract String getStreetName();

    public abstract String getName();

    public abstract long getPrice();

    public abstract int getType();

    public abstract long getMinPrice();

    public abstract long getMaxPrice();

    public abstract int getBed();

    public abstract int getBath();

    public abstract int getSqft();

    /**
     * May be null; every other object-valued getter returns a non-null value, because the
     * constructor reached through create rejects nulls.
     */
    @Nullable
    public abstract String getPropertyType();

    public abstract LeadStatus getLeadStatus();

    public abstract long getRegTime();

    public abstract double getDistance();

    /**
     * Delegates so that the stored position is available under the method name that ClusterItem
     * requires.
     */
    @Override
    public LatLng getPosition() {
        return getLatLng();
    }

    @Override
    public String getTitle() {
        return getTitleText();
    }

    /**
     * Forwards all eighteen arguments in order to AutoValue_LeadGeoInfo. A null for any object
     * argument except propertyType throws NullPointerException with a message naming that field.
     */
    public static LeadGeoInfo create(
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
                                     String propertyType,
                                     LeadStatus leadStatus,
                                     long regTime,
                                     double distance) {
        return new AutoValue_LeadGeoInfo(position, title, snippet, id, address, streetName, name, price, type, minPrice, maxPrice, bed,
                bath, sqft, propertyType, leadStatus, regTime, distance);
    }
}
