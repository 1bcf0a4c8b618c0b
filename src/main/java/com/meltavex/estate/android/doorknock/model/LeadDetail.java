/*
 * Declares, through @AutoValue, the abstract value type for a lead's full record: identifiers,
 * address parts, notes, contact details, visit type and coordinates.
 */
package com.meltavex.estate.android.doorknock.model;

import android.os.Parcelable;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class LeadDetail implements Parcelable{
    /**
     * Every getter has package access, so code outside this package cannot read these values.
     */
    abstract String getId();
    abstract String getTeamId();
    abstract String getOriginOwnerId();
    abstract String getAssignId();

    abstract String getHouseNumber();
    abstract String getStreetName();
    abstract String getCity();
    abstract String getZipCode();
    abstract String getState();
    abstract String getNotes();

    abstract String getFirstName();
    abstract String getLastName();
    abstract String getPhone();
    abstract String getEmail();

    abstract String getVisitType();
    abstract double getLat();
    abstract double getLng();

}
