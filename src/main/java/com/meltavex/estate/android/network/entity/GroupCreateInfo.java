/*
 * Holds the group id read from "groupId"; a missing key leaves it at 0.
 */
package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class GroupCreateInfo {
    @SerializedName("groupId")
    private long groupId;
}
