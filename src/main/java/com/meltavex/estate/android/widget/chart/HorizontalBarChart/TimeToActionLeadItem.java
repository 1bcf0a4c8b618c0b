/*
 * Holds one user's row of the response-time report and builds a list of rows from the "reportList"
 * array of a reply object. Null input yields null, while a missing or empty array yields an empty
 * list.
 */
package com.meltavex.estate.android.widget.chart.HorizontalBarChart;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

public class TimeToActionLeadItem
{
    long userId;
    String firstName;
    String lastName;
    String headUrl;
    double avgResponseTime;
    int leadNum;
    boolean hasReport;

    public static ArrayList<TimeToActionLeadItem> parseList(JsonObject jsonObject)
    {
        if(jsonObject == null)
            return null;

        ArrayList<TimeToActionLeadItem> items = new ArrayList<TimeToActionLeadItem>();
        JsonArray jsonArray = jsonObject.getJsonArray("reportList");
        if(jsonArray == null || jsonArray.size() <= 0)
            return items;

        for(int i = 0; i < jsonArray.size(); i++)
        {
            // Null elements are skipped; non-object elements would fail the cast.
            JsonObject itemJsonObject = (JsonObject)jsonArray.get(i);
            if(itemJsonObject != null)
            {
                TimeToActionLeadItem item = new TimeToActionLeadItem();
                item.userId = itemJsonObject.getNum("userId");
                item.firstName = itemJsonObject.getString("userFirstName");
                item.lastName = itemJsonObject.getString("userLastName");
                item.headUrl = itemJsonObject.getString("userHeadUrl");
                item.avgResponseTime = itemJsonObject.getNum("avgResponseTime");
                // leadNum is truncated to int, and hasReport is set true for every parsed row.
                item.leadNum = (int)itemJsonObject.getNum("leadNum");
                item.hasReport = true;
                items.add(item);
            }
        }

        return items;
    }
}
