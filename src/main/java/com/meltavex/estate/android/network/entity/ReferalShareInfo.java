package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * referal share info
 */
@Getter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class ReferalShareInfo {
    // referralCode
    @SerializedName("referralCode")
    private String referralCode;
    // teamId
    @SerializedName("teamId")
    private String teamId;
    // loginCount
    @SerializedName("loginCount")
    private String loginCount;
}
