/*
 * Gson-mapped pair of an identity id and an auth token, with Lombok generating accessors, equals,
 * hashCode and toString.
 */
package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class AWSAuthToken {
    @SerializedName("identityId")
    private String identityId;
    @SerializedName("token")
    private String token;
}
