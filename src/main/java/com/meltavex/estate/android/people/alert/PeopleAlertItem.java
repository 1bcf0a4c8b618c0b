/*
 * Turns JSON responses into flat PeopleAlertItem records for a lead's buyer, seller and market
 * alerts. parseData reads the buyer, seller and market arrays of one object and hands each to
 * parseItemData with the matching type constant. It then joins the results, buyer items first.
 * parseMarketItem instead reads a single market report from a nested data.marketReportVo object
 * and also counts its report areas. Each parsed field overwrites its default only when its key is
 * present. A missing key leaves the empty-string or zero default, or null for notZipCodes and
 * alertName.
 */
package com.meltavex.estate.android.people.alert;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonParser;
import com.meltavex.estate.utils.json.JsonString;

import java.util.ArrayList;
import java.util.List;

/**
 * The Keep annotation stops code shrinking from removing or renaming this class, whose public
 * fields are read and written by name.
 */
@Keep
public class PeopleAlertItem {

    /**
     * Values stored in alertType: parseItemData stamps whichever one its caller passes, and
     * parseMarketItem always uses MARKET.
     */
    public static final int PEOPLE_ALERT_TYPE_BUYER = 1;
    public static final int PEOPLE_ALERT_TYPE_SELLER = 2;
    public static final int PEOPLE_ALERT_TYPE_MARKET = 3;
    public long leadId = 0;

    public long alertId = 0;
    public String alertKey = "";
    public String alertCity = "";
    public String alertRate = "";
    public String alertOpenValue = "";
    public long alertCreateTime = 0;
    public String alertPrice = "";
    public String alertBaths = "";
    public String alertBeds = "";
    public String alertProperyType = "";
    public String alertStatus = "";
    public String alertYearBuilt = "";
    public String alertSquareFeet = "";
    public String alertZipcode = "";
    public String alertCounty = "";
    public String alertLotSize = "";
    public String alertParkingSpaces = "";
    public String alertExcludeZipcodes = "";
    public String alertOpenHouse = "";
    public String alertNeighborhoods = "";
    public String notZipCodes;
    public String alertName;

    public int emailCount = 0; //邮件总数
    public int emailOpenCount = 0; //打开数
    public String frequencyStr = "";//频率
    public String areaStr = "";
    /**
     * Stays null unless parseMarketItem finds an "areas" key in the market report.
     */
    public MarketReportAreas areas = null;
    public boolean subscribeFlag = false; //市场报告是否订阅

    public int handpick = 0;
    public int lastHandpickId = 0;
    public long userId = 0;
    /**
     * Copied raw from the JSON "type" number and kept apart from alertType; parseMarketItem falls
     * back to -1 when the key is absent.
     */
    public int type = 0;

    /**
     * Items built directly default to BUYER; both parsers overwrite this.
     */
    public int alertType = PEOPLE_ALERT_TYPE_BUYER;
    public String alertMapPath = "";
    public int marketReportNum; //地址数量

    /**
     * Each of the "buyer", "seller" and "market" arrays is optional, and an absent key adds
     * nothing. Market items are appended onto the seller list, so the result order is buyer, then
     * seller, then market. For example, 2 buyer, no seller and 1 market entry give a 3-element
     * list in that order. Never returns null, but jo itself must not be null.
     */
    public static List<PeopleAlertItem> parseData(JsonObject jo) {
        List<PeopleAlertItem> obs = new ArrayList<>();
        // b and s start as empty lists so that addAll on s still works when "seller" is absent but
        // "market" is present.
        List<PeopleAlertItem> b = new ArrayList<>();
        List<PeopleAlertItem> s = new ArrayList<>();
        if (jo.containsKey("buyer")) {
            b = PeopleAlertItem.parseItemData(PEOPLE_ALERT_TYPE_BUYER, jo.getJsonArray("buyer"));
        }
        if (jo.containsKey("seller")) {
            s = PeopleAlertItem.parseItemData(PEOPLE_ALERT_TYPE_SELLER, jo.getJsonArray("seller"));
        }
        if (jo.containsKey("market")) {
            s.addAll(parseItemData(PEOPLE_ALERT_TYPE_MARKET, jo.getJsonArray("market")));
        }
        if (b != null && b.size() > 0) {
            for (PeopleAlertItem item : b) {
                obs.add(item);
            }

        }
        if (s != null && s.size() > 0) {
            for (PeopleAlertItem item : s) {
                obs.add(item);
            }
        }

        return obs;
    }

    /**
     * Builds one item per array element, in array order. Every element is cast to JsonObject. An
     * empty array gives an empty list.
     */
    public static List<PeopleAlertItem> parseItemData(int alertTypeId, JsonArray array) {
        List<PeopleAlertItem> obs = new ArrayList<>();
        for (int i = 0; i < array.size(); i++) {
            PeopleAlertItem item = new PeopleAlertItem();
            JsonObject element = (JsonObject) array.get(i);
            //leadId
            if (element.containsKey("leadId")) {
                item.leadId = element.getNum("leadId");
            }
            //userId
            if (element.containsKey("userId")) {
                item.userId = element.getNum("userId");
            }
            //alertId
            if (element.containsKey("id")) {
                item.alertId = element.getNum("id");
            }
            //alertKey
            if (element.containsKey("key")) {
                item.alertKey = element.getString("key");
            }
            //alertCity
            if (element.containsKey("cities")) {
                item.alertCity = element.getString("cities");
            }

            //alertRate
            if (element.containsKey("frequency")) {
                item.alertRate = element.getString("frequency");
            }
            //alertOpenValue
            if (element.containsKey("openMailCountDescription")) {

                item.alertOpenValue = element.getString("openMailCountDescription");
            }
            //alertCreateTime
            if (element.containsKey("createTime")) {

                item.alertCreateTime = element.getNum("createTime");
            }

            //alertPrice
            if (element.containsKey("price")) {

                item.alertPrice = element.getString("price");
            }
            //alertBeds
            if (element.containsKey("bedrooms")) {

                item.alertBeds = element.getString("bedrooms");
            }
            //alertBaths
            if (element.containsKey("bathrooms")) {

                item.alertBaths = element.getString("bathrooms");
            }
            //alertProperyType
            if (element.containsKey("propertyTypes")) {

                item.alertProperyType = element.getString("propertyTypes");
            }
            //alertStatus
            if (element.containsKey("listingStatus")) {

                item.alertStatus = element.getString("listingStatus");
            }
            //alertYearBuilt
            if (element.containsKey("bulitYear")) {

                item.alertYearBuilt = element.getString("bulitYear");
            }

            //alertSquareFeet
            if (element.containsKey("squareFeet")) {

                item.alertSquareFeet = element.getString("squareFeet");
            }
            //alertZipcode
            if (element.containsKey("zipCodes")) {

                item.alertZipcode = element.getString("zipCodes");
            }

            //alertCounty
            if (element.containsKey("counties")) {

                item.alertCounty = element.getString("counties");
            }
            //alertLotSize
            if (element.containsKey("lotSize")) {

                item.alertLotSize = element.getString("lotSize");
            }

            //alertParkingSpaces
            if (element.containsKey("parkingSpaces")) {

                item.alertParkingSpaces = element.getString("parkingSpaces");
            }

            //alertExcludeZipcodes
            if (element.containsKey("notZipCodes")) {

                item.alertExcludeZipcodes = element.getString("notZipCodes");
            }
            //alertOpenHouse
            if (element.containsKey("openHouse")) {

                item.alertOpenHouse = element.getString("openHouse");
            }
            //alertNeighborhoods
            if (element.containsKey("neighborhoods")) {

                item.alertNeighborhoods = element.getString("neighborhoods");
            }
            //handpick
            if (element.containsKey("handpick")) {
                // The cast to int keeps only the low 32 bits of the long, as it also does for
                // lastHandpickId and type below.
                item.handpick = (int) element.getNum("handpick");
            }
            //lastHandpickId
            if (element.containsKey("lastHandpickId")) {
                item.lastHandpickId = (int) element.getNum("lastHandpickId");
            }
            //type
            if (element.containsKey("type")) {
                item.type = (int) element.getNum("type");
            }
            //notZipCodes
            if (element.containsKey("notZipCodes")) {
                // The same "notZipCodes" key already filled alertExcludeZipcodes above, so both
                // fields end up with the same text. This field stays null, not empty, when the key
                // is missing.
                item.notZipCodes = element.getString("notZipCodes");
            }
            if (element.containsKey("mapPath")) {
                JsonArray positionarray = element.getJsonArray("mapPath");
                if (positionarray != null && positionarray.size() > 0) {
                    item.alertMapPath = EstateApplication.getContext().
                            getString(R.string.alert_item_location_no_data_default);
                }
            }
            if (element.containsKey("alertName")) {
                item.alertName = element.getString("alertName");
            }
            // The type comes from the caller rather than the element, so one JSON shape parses as
            // buyer, seller or market depending on which array held it.
            item.alertType = alertTypeId;
            obs.add(item);
        }
        return obs;
    }

    /**
     * Returns null when obj is null or lacks "data" or "data.marketReportVo"; otherwise it returns
     * one MARKET item. subscribeFlag is read from data, beside marketReportVo, not from the report
     * itself.
     */
    public static PeopleAlertItem parseMarketItem(JsonObject obj) {
        if (obj != null && obj.containsKey("data")) {
            JsonObject data = obj.getJsonObject("data");
            if (data != null && data.containsKey("marketReportVo")) {
                JsonObject market = data.getJsonObject("marketReportVo");
                if (market != null) {
                    PeopleAlertItem item = new PeopleAlertItem();
                    //leadId
                    if (market.containsKey("leadId")) {
                        item.leadId = market.getNum("leadId");
                    }
                    if (market.containsKey("emailCount")) {
                        item.emailCount = (int) market.getNum("emailCount");
                    }
                    if (market.containsKey("emailOpenCount")) {
                        item.emailOpenCount = (int) market.getNum("emailOpenCount");
                    }
                    if (market.containsKey("frequencyStr")) {
                        item.frequencyStr = market.getString("frequencyStr");
                    }
                    if (market.containsKey("areaStr")) {
                        item.areaStr = market.getString("areaStr");
                    }
                    if (market.containsKey("areas")) {
                        // The "areas" value is a JSON string holding another JSON document, so its
                        // text is parsed a second time below.
                        JsonString areasJson = (JsonString) market.getJsonValue("areas");
                        JsonObject areasObj;
                        // Created before parsing, so item.areas is non-null whenever the key
                        // exists, even if the inner text yields no object.
                        item.areas = new MarketReportAreas();
                        areasObj = (JsonObject) JsonParser.parse(areasJson.getValue());
                        if (null != areasObj) {
                            if (areasObj.containsKey("city")) {
                                item.areas.city = areasObj.getString("city");
                            }
                            if (areasObj.containsKey("subdivision")) {
                                item.areas.subdivision = areasObj.getString("subdivision");
                            }
                            if (areasObj.containsKey("zipCode")) {
                                item.areas.zipCode = areasObj.getString("zipCode");
                            }
                        }

                        // count the semicolon-separated entries of every area kind
                        item.marketReportNum = 0;
                        if (!TextUtils.isEmpty(item.areas.city)) {
                            // Example: city "A;B", an empty subdivision and zipCode "9" give 2 + 0
                            // + 1 = 3. String.split drops trailing empty pieces, so "A;" counts as
                            // 1. TextUtils.isEmpty skips null or empty strings, so they add 0.
                            item.marketReportNum += item.areas.city.split(";").length;
                        }
                        if (!TextUtils.isEmpty(item.areas.subdivision)) {
                            item.marketReportNum += item.areas.subdivision.split(";").length;
                        }
                        if (!TextUtils.isEmpty(item.areas.zipCode)) {
                            item.marketReportNum += item.areas.zipCode.split(";").length;
                        }
                    }
                    // Read outside the areas branch, so type is set even when the report has no
                    // areas.
                    item.type = (int) market.getNum("type", -1L);
                    item.alertType = PEOPLE_ALERT_TYPE_MARKET;
                    if (data.containsKey("subscribeFlag")) {
                        item.subscribeFlag = data.getBool("subscribeFlag");
                    }
                    return item;
                }
            }
        }
        return null;
    }
}
