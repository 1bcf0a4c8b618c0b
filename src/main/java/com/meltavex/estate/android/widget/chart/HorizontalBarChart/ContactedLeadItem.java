/*
 * Contacted-lead statistics for one member, parsed from the report response and shown by
 * ContactedBarAdapter.
 */
package com.meltavex.estate.android.widget.chart.HorizontalBarChart;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

public class ContactedLeadItem {
    long userId;
    String firstName;
    String lastName;
    String headUrl;
    int allLeadNum;
    int contactedLeadNum;
    double contactedRate;

    boolean animate;

    /**
     * Returns null only for a null object; a missing or empty reportList gives an empty list. Null
     * entries are skipped, and the lead counts are narrowed to int. Every parsed item starts with
     * animate set, so its bar animates once.
     */
    public static ArrayList<ContactedLeadItem> parseList(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        ArrayList<ContactedLeadItem> list = new ArrayList<>();
        JsonArray jsonArray = jsonObject.getJsonArray("reportList");
        if (null != jsonArray && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject object = (JsonObject) jsonArray.get(i);
                if (object != null) {
                    ContactedLeadItem item = new ContactedLeadItem();
                    item.userId = object.getNum("userId");
                    item.firstName = object.getString("userFirstName");
                    item.lastName = object.getString("userLastName");
                    item.headUrl = object.getString("userHeadUrl");
                    item.allLeadNum = (int) object.getNum("allLeadNum");
                    item.contactedLeadNum = (int) object.getNum("contactedLeadNum");
                    item.contactedRate = object.getNumDouble("contactedRate");
                    item.animate = true;
                    list.add(item);
                }
            }
        }

        return list;
    }
}
