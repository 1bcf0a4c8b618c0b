/*
 * Carries a suggested listing's ID and address parts, filled by Gson from the JSON keys named in
 * each SerializedName; Lombok's @Data adds the accessors, equals, hashCode and toString.
 */
package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * listing related suggestion attributes
 */
@Data
public class SuggestListingInfo {
    /**
     * Stays null when the JSON has no listingId key; every String field here behaves the same way.
     */
    @SerializedName("listingId")
    private String listingId;
    /**
     * state
     */
    @SerializedName("stateCode")
    private String stateCode;
    /**
     * county
     */
    @SerializedName("county")
    private String county;
    /**
     * city
     */
    @SerializedName("city")
    private String city;
    /**
     * 邮政编码
     */
    @SerializedName("zipCode")
    private String zipCode;
    /**
     * street解析结果
     */
    @SerializedName("streetAddress")
    private String streetAddress;
    /**
     * The unit, street number and street name are separate fields, kept alongside the whole
     * streetAddress.
     */
    @SerializedName("unitNumber")
    private String unitNumber;
    @SerializedName("streetNumber")
    private String streetNumber;
    @SerializedName("streetName")
    private String streetName;
    @SerializedName("suburb")
    private String suburb;

}
