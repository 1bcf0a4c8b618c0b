package com.meltavex.estate.android.people.lead.timeline.model;

/**
 * Property fields for one timeline entry, all plain strings. Each starts null, and each getter
 * returns what its setter stored, unchanged, so callers must handle null.
 */
public class LeadPropertyTimelineModel {
    private String propertyName;
    private String propertyAddress;
    private String propertyCity;
    private String propertyState;
    private String propertyStatus;
    private String propertyType;


    public String getPropertyAddress() {
        return propertyAddress;
    }

    public String getPropertyCity() {
        return propertyCity;
    }

    public String getPropertyStatus() {
        return propertyStatus;
    }

    public String getPropertyState() {
        return propertyState;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyAddress(String propertyAddress) {
        this.propertyAddress = propertyAddress;
    }

    public void setPropertyCity(String propertyCity) {
        this.propertyCity = propertyCity;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }


    public void setPropertyStatus(String propertyStatus) {
        this.propertyStatus = propertyStatus;
    }

    public void setPropertyState(String propertyState) {
        this.propertyState = propertyState;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }
}
