/*
 * Converts the dialerCallLists array of a response object into CallListEntity instances with Gson.
 */
package com.meltavex.estate.android.dialer.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CallListParser {

    /**
     * Never returns null: a null object, or a null or empty array, gives an empty list. Otherwise
     * the list holds one entity per element, in array order.
     */
    @NonNull
    public static List<CallListEntity> parseCallLists(JsonObject jsonObject) {
        List<CallListEntity> callLists = new ArrayList<>();
        if (jsonObject == null) {
            return callLists;
        }
        JsonArray array = jsonObject.getJsonArray("dialerCallLists");
        if (array!= null && array.size() > 0) {
            Gson gson = new Gson();
            for (int i = 0; i < array.size(); i++) {
                callLists.add(gson.fromJson(array.get(i).toJsonString(),CallListEntity.class));
            }
        }
        return callLists;
    }
}
