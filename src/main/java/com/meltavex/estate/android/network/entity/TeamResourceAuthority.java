package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * Whether the team has a resource (feature) switched on, by resource code such as "LENDER".
 */
@Data
public class TeamResourceAuthority {
    @SerializedName("code")
    private String code;

    @SerializedName("authContent")
    private AuthContent authContent;

    @Data
    public static class AuthContent {
        @SerializedName("enabled")
        private boolean enabled;
    }
}
