/*
 * Turns the data array of a JSON object into a list of LeadTemplate records, one for each non-null
 * element.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

public class LeadTemplateParser {

    private static LeadTemplate parseTemplate(JsonObject jsonObject){
        LeadTemplate template = null;
        if (jsonObject != null){
            template = new LeadTemplate();
            // Missing numeric keys become Long.MAX_VALUE or Integer.MAX_VALUE rather than 0, and a
            // missing name becomes an empty string.
            template.id    = jsonObject.containsKey("id")?     jsonObject.getNum("id"):Long.MAX_VALUE;
            template.userId= jsonObject.containsKey("userId")? jsonObject.getNum("userId"):Long.MAX_VALUE;
            template.type  = jsonObject.containsKey("type")?   (int)jsonObject.getNum("type"):Integer.MAX_VALUE;
            template.templateName = jsonObject.containsKey("templateName")?   jsonObject.getString("templateName"):"";
        }
        return template;
    }

    public static ArrayList<LeadTemplate> parseList(JsonObject jsonObject){
        ArrayList<LeadTemplate> list = new ArrayList<>();
        // jsonObject must be non-null because containsKey is called on it directly; a missing or
        // empty data array gives an empty list.
        if(jsonObject.containsKey("data")){
            JsonArray jsonArray = jsonObject.getJsonArray("data");
            if(jsonArray != null && jsonArray.size() > 0){
                int len = jsonArray.size();
                for(int i = 0; i < len; i ++){
                    LeadTemplate temp = parseTemplate((JsonObject) jsonArray.get(i));
                    // parseTemplate returns null for a null element, which is skipped here, so the
                    // list can be shorter than the array.
                    if(temp != null)
                        list.add(temp);
                }
            }
        }
        return list;
    }
}
