/*
 * Holds a lead source's name and numeric id read from a JSON object.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import com.meltavex.estate.utils.json.JsonObject;

public class LeadSourceType {

    public String name;
    public long leadSource;

    public LeadSourceType(){}

    public LeadSourceType(JsonObject jsonObject){
        if (jsonObject != null){
            // A missing name key gives an empty string, but a null object leaves name null and
            // leadSource 0.
            name = jsonObject.containsKey("name")?jsonObject.getString("name"):"";
            if (jsonObject.containsKey("leadSource")){
                leadSource = jsonObject.getNum("leadSource");
            }
        }
    }
}
