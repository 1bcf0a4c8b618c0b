/*
 * Gson-mapped record of an id, an AI qualification status string and an agent SMS flag, with
 * Lombok-generated accessors.
 */
package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class AiAssistantInfo {
    @SerializedName("id")
    private long id;
    @SerializedName("aiQualifyStatus")
    private String aiQualifyStatus;
    @SerializedName("agentSmsFlag")
    private boolean agentSmsFlag;
}
