package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

/**
 * members is null, not empty, when the JSON has no members key.
 */
@Data
public class TeamMemberInfoList {
    /**
     * team members
     */
    @SerializedName("members")
    private List<TeamMemberInfo> members;
}
