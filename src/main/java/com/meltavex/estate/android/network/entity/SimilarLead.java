package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * Holds detailed information about split lead when "split leads" option enabled
 */
@Data
public class SimilarLead {
    /**
     * First and last name of the duplicate lead
     */
    @SerializedName("name")
    private String name;
    /**
     * indicate associated agent for the duplicate lead
     */
    @SerializedName("agentName")
    private String agentName;
    /**
     * indicate if current lead is the latest non-deleted duplicate
     * 1 - the lead is the latest non-deleted one 2 - the lead is deleted 3 - the lead is deduplicate
     */
    @SerializedName("status")
    private int status;
    /**
     * the primary key of lead table
     */
    @SerializedName("leadId")
    private long leadId;


}
