package com.meltavex.estate.android.people.lead.detail.model;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the city search (SelectCitiesFragment): a city and its state.
 */
public class CityInfo {
    public String cityName;
    public String stateName;

    public static CityInfo fromJson(JsonObject json) {
        CityInfo info = new CityInfo();
        info.cityName = json.getString("cityName");
        info.stateName = json.getString("stateName");
        return info;
    }

    /**
     * Skips elements that are not objects. A null array gives an empty list.
     */
    public static List<CityInfo> fromJsonArray(JsonArray array) {
        List<CityInfo> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JsonValue value = array.get(i);
                if (value instanceof JsonObject) {
                    list.add(fromJson((JsonObject) value));
                }
            }
        }
        return list;
    }
}
