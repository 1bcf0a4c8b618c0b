/*
 * Carries a single boolean flag read from the "receive" key.
 */
package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class FcmActive {
    @SerializedName("receive")
    private boolean receive;
}
