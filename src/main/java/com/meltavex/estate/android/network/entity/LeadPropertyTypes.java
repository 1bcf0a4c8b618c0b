/*
 * Holds the property strings from "property"; the list stays null when that key is absent.
 */
package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class LeadPropertyTypes {
    @SerializedName("property")
    private List<String> property;
}
