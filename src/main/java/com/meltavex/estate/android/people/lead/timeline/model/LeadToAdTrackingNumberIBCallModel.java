/*
 * Maps one call record from JSON through Gson. Each field is bound by @SerializedName to the key
 * of the same name, so renaming a Java field does not change the JSON key. Lombok generates
 * getters, equals, hashCode and toString over all fields. There are no setters, so values arrive
 * only through deserialization or reflection.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * equals and hashCode cover every field, so two records with the same id but a different status or
 * updateTime are not equal.
 */
@Getter
@EqualsAndHashCode
@ToString
public class LeadToAdTrackingNumberIBCallModel {

    /**
     * When a key is missing from the JSON, Gson leaves a primitive field at 0 or false and a
     * String field at null.
     */
    @SerializedName("recordingSwitch")
    private boolean recordingSwitch;
    @SerializedName("note")
    private String note;
    @SerializedName("dialerCallRecordId")
    private int dialerCallRecordId;
    @SerializedName("userPhoneNumber")
    private String userPhoneNumber;
    @SerializedName("callType")
    private String callType;
    @SerializedName("duration")
    private int duration;
    /**
     * Price is a double, so sums or comparisons on it are subject to binary floating-point
     * rounding.
     */
    @SerializedName("price")
    private double price;
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("id")
    private int id;
    @SerializedName("callNumberId")
    private int callNumberId;
    @SerializedName("outcome")
    private String outcome;
    @SerializedName("leadId")
    private long leadId;
    @SerializedName("direction")
    private String direction;
    @SerializedName("timelineId")
    private int timelineId;
    @SerializedName("haveIBTransfer")
    private boolean haveIBTransfer;
    @SerializedName("rateScore")
    private int rateScore;
    @SerializedName("updateTime")
    private long updateTime;
    @SerializedName("userId")
    private long userId;
    @SerializedName("phoneNumber")
    private String phoneNumber;
    @SerializedName("callLeadId")
    private int callLeadId;
    @SerializedName("createTime")
    private long createTime;
    @SerializedName("callListId")
    private int callListId;
    @SerializedName("seatId")
    private long seatId;
    @SerializedName("endTime")
    private long endTime;
    @SerializedName("showUserNumber")
    private String showUserNumber;
    @SerializedName("status")
    private String status;
    @SerializedName("machineAnswered")
    private boolean machineAnswered;

}
