/*
 * Gson fills a category, a name and its detail items; Lombok generates getters, equals, hashCode
 * and toString from these three fields.
 */
package com.meltavex.estate.android.setting.notification;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public class OpportunitySettingsModel {
    @SerializedName("category")
    String category;
    @SerializedName("name")
    String name;
    /**
     * Stays null when the JSON omits this key.
     */
    @SerializedName("detailItem")
    List<SettingOpportunityItem> detailItem ;

}
