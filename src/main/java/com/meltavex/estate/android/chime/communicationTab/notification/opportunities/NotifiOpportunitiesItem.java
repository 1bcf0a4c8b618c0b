/*
 * Builds notification items from a server JSON array. Each element's top-level fields give the
 * ids, time and flags, and its "content" field is parsed again as JSON for the lead details.
 * Missing keys fall back to 0 or "".
 */
package com.meltavex.estate.android.chime.communicationTab.notification.opportunities;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class NotifiOpportunitiesItem {
    /**
     * Taken from "id". The fragment uses it as the paging point and as the stored max id.
     */
    public long notificationId = 0;
    public long leadId = 0;
    public String leadName = "";
    public String tag = "";
    public long updateTime = 0;
    public String behavior = "";
    public String description = "";
    public String link = "";
    public int listFlag = 0;
    public int notificationTypeId = 0;
    /**
     * Unlike the other text fields, it stays null when the element has no "content".
     */
    public String content;

    /**
     * Any exception stops the loop and returns the items built so far. For example, if the third
     * of five elements fails to parse, two items are returned.
     */
    public static List<NotifiOpportunitiesItem> fromJsonArray(JsonArray array) {
        List<NotifiOpportunitiesItem> items = new ArrayList<>();
        try{
            for (int i = 0; i < array.size(); i++) {
                NotifiOpportunitiesItem item = new NotifiOpportunitiesItem();
                JsonObject object = (JsonObject) array.get(i);
                item.notificationId = object.containsKey("id") ? object.getNum("id") : 0;
                item.updateTime = object.containsKey("updateTime") ? object.getNum("updateTime") : 0;
                item.listFlag = object.containsKey("listFlag") ? (int)object.getNum("listFlag") : 0;
                item.notificationTypeId = object.containsKey("notificationTypeId") ? (int)object.getNum("notificationTypeId") : 0;

                // "content" holds a nested JSON string with the lead details
                if(object.containsKey("content")){
                    JsonObject leadObj = (JsonObject) JsonParser.parse(object.getString("content"));
                    item.leadId = leadObj.containsKey("leadId") ? leadObj.getNum("leadId") : 0;

                    item.tag = leadObj.containsKey("tag") ? leadObj.getString("tag") : "";
                    item.behavior = leadObj.containsKey("behavior") ? leadObj.getString("behavior") : "";
                    item.description = leadObj.containsKey("description") ? leadObj.getString("description") : "";
                    item.link = leadObj.containsKey("link") ? leadObj.getString("link") : "";
                    item.content = leadObj.containsKey("content") ? leadObj.getString("content") : "";
                    // First and last names are joined with a space, so when both are missing the
                    // name is a single space.
                    item.leadName = (leadObj.containsKey("leadFirstName") ? leadObj.getString("leadFirstName") : "") + " "
                            + (leadObj.containsKey("leadLastName") ? leadObj.getString("leadLastName") : "");
                }
                items.add(item);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return items;
    }
}
