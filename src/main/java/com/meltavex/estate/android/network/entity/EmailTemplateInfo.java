/*
 * Gson target for one email template. Its id and name also accept "templateId" and "templateName",
 * so both payload shapes fill the same fields.
 */
package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class EmailTemplateInfo {
    @SerializedName(value = "id", alternate = "templateId")
    private long id;
    @SerializedName(value = "name", alternate = "templateName")
    private String name;
    @SerializedName("subject")
    private String subject;
    /**
     * The JSON key "body" fills the content field, so Java code reads it through getContent().
     */
    @SerializedName("body")
    private String content;
    @SerializedName("teamId")
    private long teamId;
    @SerializedName("openRate")
    private String openRate;
    @SerializedName("useCount")
    private long useCount;
    @SerializedName("createTime")
    private long createTime;
    @SerializedName("updateTime")
    private long updateTime;
}
