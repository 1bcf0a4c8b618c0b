/*
 * Holds one lead record read from a JSON response: Gson fills each field by its @SerializedName
 * key, and Lombok adds getters, equals, hashCode and toString over every field, with no setters.
 */
package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * <h1>合并客户详情</h1>
 */
@Getter
@EqualsAndHashCode
@ToString
public class MergingLeadInfo {

    @SerializedName("assignedAgent")
    private String assignedAgent;
    @SerializedName("textNum")
    private String textNum;
    @SerializedName("leadName")
    private String leadName;
    /**
     * A missing regDate or id key leaves the primitive at 0 rather than null, so callers cannot
     * tell an absent value from zero.
     */
    @SerializedName("regDate")
    private long regDate;
    @SerializedName("privacy")
    private String privacy;
    @SerializedName("source")
    private String source;
    @SerializedName("homePageUrl")
    private String homePageUrl;
    @SerializedName("websiteActivities")
    private String websiteActivities;
    @SerializedName("emailAddress")
    private String emailAddress;
    @SerializedName("phone")
    private String phone;
    @SerializedName("emailNum")
    private String emailNum;
    @SerializedName("id")
    private long id;
    @SerializedName("callNum")
    private String callNum;

}
