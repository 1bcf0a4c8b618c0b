/*
 * Turns a JSON array of funnel rows into LeadSalesFunnelItem objects, one per element, copying the
 * scalar fields and handing each row's stageReports array to SalesFunnelGroupModel.parseList.
 */
package com.meltavex.estate.android.chime;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

public class LeadSalesFunnelItem {
    public float precent;
    public int sum;
    public int count;
    public String title;
    public long userId;
    public String headUrl;
    public int sourceId;
    public ArrayList<SalesFunnelGroupModel> stageReports;
    public boolean selected;

    /**
     * Returns null for a null array and an empty list for an empty one; every element must be a
     * JsonObject, and each parsed item starts with selected set to true.
     */
    public static ArrayList<LeadSalesFunnelItem> parseList(JsonArray jsonArray){
        if(jsonArray == null){
            return  null;
        }
        ArrayList<LeadSalesFunnelItem>items = new ArrayList<LeadSalesFunnelItem>();
        for(int i = 0; i < jsonArray.size(); i ++){
            JsonObject jsonObject = (JsonObject)jsonArray.get(i);
            LeadSalesFunnelItem item = new LeadSalesFunnelItem();
            item.precent = (float)jsonObject.getNumDouble("precent");
            item.sum = (int)jsonObject.getNum("sum");
            item.count = (int)jsonObject.getNum("count");
            item.title = jsonObject.getString("title");
            item.userId = jsonObject.getNum("userid");
            item.headUrl = jsonObject.getString("headUrl");
            item.sourceId = (int)jsonObject.getNum("sourceid");
            item.selected = true;
            item.stageReports = SalesFunnelGroupModel.parseList(jsonObject.getJsonArray("stageReports"));
            // Adding at index i is the same as appending, because exactly one item is added on
            // each pass.
            items.add(i, item);
        }
        return  items;
    }
}
