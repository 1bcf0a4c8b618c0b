/*
 * Wraps one template read from "templateResponse"; the field stays null when that key is absent.
 */
package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class EmailTemplateInfoResponse {
    @SerializedName("templateResponse")
    private EmailTemplateInfo templateInfo;
}
