/*
 * Turns a response object into a list of CallHistoryEntity by converting each element of its
 * callHistoryVos array with Gson.
 */
package com.meltavex.estate.android.dialer.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class CallHistoryListParser {

    /**
     * Never returns null: a null object, or a null or empty array, gives an empty list. Otherwise
     * the list holds one entity per element, in array order.
     */
    @NonNull
    public static List<CallHistoryEntity> parseCallHistoryList(JsonObject jsonObject) {
        List<CallHistoryEntity> callHistoryLists = new ArrayList<>();
        if (jsonObject == null) {
            return callHistoryLists;
        }
        JsonArray array = jsonObject.getJsonArray("callHistoryVos");
        if (array!= null && array.size() > 0) {
            Gson gson = new Gson();
            for (int i = 0; i < array.size(); i++) {
                callHistoryLists.add(gson.fromJson(array.get(i).toJsonString(),CallHistoryEntity.class));
            }
        }
        return callHistoryLists;
    }
}
