/*
 * Holds a subject, page URL and page name. Lombok adds getters, equals, hashCode and toString but
 * no setters, so Gson fills the fields by their @SerializedName keys.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class SubmitInfoModel {

    @SerializedName("subject")
    private String subject;
    @SerializedName("pageUrl")
    private String pageUrl;
    @SerializedName("pageName")
    private String pageName;
}
