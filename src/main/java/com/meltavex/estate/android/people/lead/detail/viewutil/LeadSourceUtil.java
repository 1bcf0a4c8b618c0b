/*
 * Loads the lead-source list from the server through ServiceProvider and hands it to a callback,
 * either as LeadSourceType objects or as parallel arrays of values and names. Both loaders treat
 * an error response or a missing data array as failure and call onFailed. Only requestSourceTypes
 * stores the response in JsonCache. Results arrive asynchronously in handleResult, and every
 * callback call is skipped when the callback is null.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import com.meltavex.estate.android.people.lead.detail.model.LeadSourceType;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;

public class LeadSourceUtil {

    /**
     * Shorthand for requestSourceTypes with both flags false.
     */
    public static void loadSourceTypes(final SourceTypeListListener callback) {
        requestSourceTypes(false, false, callback);
    }

    public static void requestSourceTypes(boolean justAuto, final boolean force, final SourceTypeListListener callback) {
        ServiceProvider.listLeadSources(justAuto, force, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                if (Methods.noError(jsonValue)) {
                    // The key joins both flags, e.g. justAuto true and force false give
                    // "true_false", so responses for different flag pairs are saved apart. Saving
                    // happens before the data array is checked, so a response without data is
                    // still cached and then reported as a failure.
                    JsonCache.saveJsonById("leadSource", String.valueOf(justAuto) + "_" + String.valueOf(force), jsonValue);
                    JsonObject json = (JsonObject) jsonValue;
                    JsonArray array = json.getJsonArray("data");
                    if (array == null) {
                        if (callback != null) {
                            callback.onFailed();
                        }
                        return;
                    }
                    ArrayList<LeadSourceType> items = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        JsonValue value = array.get(i);
                        // Entries that are not JSON objects are skipped, so the result can be
                        // shorter than the array.
                        if (value != null && value instanceof JsonObject) {
                            LeadSourceType type = new LeadSourceType((JsonObject) value);
                            items.add(type);
                        }
                    }
                    if (callback != null) {
                        callback.onLoaded(items);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }
        });
    }


    /**
     * Always asks with both flags false and does not cache the response.
     */
    public static void loadSourceTypeNames(final SourceTypeClickListener callback) {
        ServiceProvider.listLeadSources(false, false, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                if (Methods.noError(jsonValue)) {
                    JsonObject json = (JsonObject) jsonValue;
                    JsonArray array = json.getJsonArray("data");
                    if (array == null) {
                        if (callback != null) {
                            callback.onFailed();
                        }
                        return;
                    }
                    // Both arrays match the JSON array in length and index. An entry that is not
                    // an object, or that lacks a key, leaves null in names or 0 in values at that
                    // index.
                    String[] names = new String[array.size()];
                    int[] values = new int[array.size()];
                    for (int i = 0; i < array.size(); i++) {
                        JsonValue value = array.get(i);
                        if (value != null && value instanceof JsonObject) {
                            JsonObject item = (JsonObject) value;
                            if (item.containsKey("name")) {
                                names[i] = item.getString("name");
                            }
                            if (item.containsKey("leadSource")) {
                                // The numeric value is truncated to int.
                                values[i] = (int) item.getNum("leadSource");
                            }
                        }
                    }
                    if (callback != null) {
                        callback.onLoaded(values, names);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            }
        });
    }


    public interface SourceTypeClickListener {
        void onLoaded(int[] values, String[] names);

        void onFailed();
    }

    public interface SourceTypeListListener {
        void onLoaded(ArrayList<LeadSourceType> items);

        void onFailed();
    }
}
