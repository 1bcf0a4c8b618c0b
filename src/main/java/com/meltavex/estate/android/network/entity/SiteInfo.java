package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

/**
 * Contains CRM web site attributes that supposed to be used during AOM customization and later on for example to generate web site.
 * Object payload.
 */
@Data
public class SiteInfo {
    /**
     * CRM web site URL
     */
    @SerializedName("siteUrl")
    private String siteUrl;
    /**
     * Brokerage Physical address of the sales office where the agent works
     */
    @SerializedName("companyStreetAddress")
    private String companyStreetAddress;
    /**
     * ID of the web site.
     */
    @SerializedName("siteId")
    private int siteId;
    /**
     * Error message if exists
     */
    @SerializedName("msg")
    private String msg;
    /**
     * agent's position when register, if website from agent registration
     * for example, 1 - independent 2 - brokerage 3 - partner agent
     */
    @SerializedName("position")
    private String position;
    /**
     * Read from the JSON key uid. Being a primitive long, it stays 0 when the key is absent or
     * null in the response, so a 0 here cannot be told apart from a missing value.
     */
    @SerializedName("uid")
    private long uid;
    /**
     * Broker’s License registration number prefixes such as CUDOS- or CA99
     */
    @SerializedName("agentBrePrefix")
    private String agentBrePrefix;
    /**
     * physical address of the sales office where the agent works (city)
     */
    @SerializedName("companyCity")
    private String companyCity;
    /**
     * SITE_NORMAL(old used) SITE_AGENT SITE_TEAM SITE_BROKER
     */
    @SerializedName("siteType")
    private String siteType;
    /**
     * SITE_TRANSFERRED SITE_BE_RECOVERED SITE_INVALID SITE_NORMAL SITE_FORCE_BE_RECOVERED(old used) SITE_CANCELED (old used)
     * This parameter may shows site is in "recoverable" status or not.
     */
    @SerializedName("status")
    private String status;
    /**
     * Brokerage name that the agent associated with
     */
    @SerializedName("companyName")
    private String companyName;
    /**
     * The ratio of the agent logo picture
     * <p>
     * Format: width x height
     * Sample:1200x600
     */
    @SerializedName("logoRatio")
    private String logoRatio;
    /**
     * Bottom logo URL of the agent web site.
     */
    @SerializedName("bottomLogoUrl")
    private String bottomLogoUrl;
    /**
     * Domain of the web site.
     */
    @SerializedName("domainName")
    private String domainName;
    /**
     * Status of the site.
     * 0: customization info is verified
     */
    @SerializedName("siteStatus")
    private int siteStatus;
    /**
     * State of the agent’s sales office
     */
    @SerializedName("companyState")
    private String companyState;
    /**
     * Header logo URL of the agent web site.
     */
    @SerializedName("logoUrl")
    private String logoUrl;
    /**
     * Background color of the header.
     * AOM customization info: website head logo background
     */
    @SerializedName("headBgColor")
    private String headBgColor;
    /**
     * Origin logo url
     * AOM customization info: upload origin logo
     * (url of the picture)
     */
    @SerializedName("originLogoUrl")
    private String originLogoUrl;
    /**
     * BRE Number from the license
     */
    @SerializedName("breNumber")
    private String breNumber;
    /**
     * 登记所在zipcode
     */
    @SerializedName("companyZipCode")
    private String companyZipCode;
    /**
     * Web site title.
     */
    @SerializedName("siteTitle")
    private String siteTitle;
    /**
     * This list has no initializer, so it is null, not empty, when the response omits mlsOrgIds;
     * check for null before iterating. Gson fills it with Long values from the JSON number array,
     * and a non-integral entry such as 1.5 makes parsing fail.
     */
    @SerializedName("mlsOrgIds")
    private List<Long> mlsOrgIds;

}
