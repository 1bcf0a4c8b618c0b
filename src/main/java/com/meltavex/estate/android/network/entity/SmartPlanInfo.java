package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * Provide SmartPlan execution/instance information
 */
@Data
public class SmartPlanInfo {
    /**
     * id (data key) of the table.
     */
    @SerializedName("id")
    private long id;
    /**
     * name of the SmartPlanName
     */
    @SerializedName("name")
    private String smartPlanName;
    /**
     * operation log step id total count.
     */
    @SerializedName("step")
    private long totalCount;
    /**
     * operation log step performed count.
     */
    @SerializedName("finishStep")
    private long sendCount;
    /**
     * create time of the SmartPlan scheduling order.
     */
    @SerializedName("createTime")
    private long createTime;
    /**
     * if lead is under SmartPlan, ( 0: normal state, 1: super hot, 2: hot, 3:cold, 4: dead)
     */
    @SerializedName("state")
    private int state;
    /**
     * smartplanId of the SmartPlan scheduling order.
     */
    @SerializedName("smartPlanId")
    private long smartPlanId;
    /**
     * 0 - security level is not open,1 - access
     */
    @SerializedName("accessFlag")
    private int accessFlag=-1;
    /**
     * name of creator
     */
    @SerializedName("creatorName")
    private String creatorName;

}
