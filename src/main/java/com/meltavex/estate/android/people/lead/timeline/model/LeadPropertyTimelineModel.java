/*
 * Holds the name, street address, city, state, zip code, country, status and type of a property,
 * plus an action string. Several accessors differ in name from their fields. setStreetAddress
 * stores propertyAddress, which getAddress returns. setCity/getCity and setState/getState use
 * propertyCity and propertyState. setZipcode pairs with getZipCode over the zipcode field, so
 * callers must match each accessor's spelling exactly.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class LeadPropertyTimelineModel {
    private String propertyName;
    private String propertyAddress;
    private String propertyCity;
    private String propertyState;
    private String propertyStatus;
    private String propertyType;
    private String action;
    private String zipcode;
    private String country;


    public String getAddress() {
        return propertyAddress;
    }

    public String getCity() {
        return propertyCity;
    }

    public String getPropertyStatus() {
        return propertyStatus;
    }

    public String getState() {
        return propertyState;
    }

    public String getPropertyName() {
        return propertyName;
    }

    /**
     * Stores into propertyAddress, the value that getAddress returns.
     */
    public void setStreetAddress(String propertyAddress) {
        this.propertyAddress = propertyAddress;
    }

    public void setCity(String propertyCity) {
        this.propertyCity = propertyCity;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }


    public void setPropertyStatus(String propertyStatus) {
        this.propertyStatus = propertyStatus;
    }

    public void setState(String propertyState) {
        this.propertyState = propertyState;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Returns the value stored by setZipcode; the capitalization differs between the two method
     * names.
     */
    public String getZipCode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
