/*
 * Handles a lead phone list reply and passes the parsed numbers to showLeadPhones. It first hides
 * the loading indicator if one is showing. An error reply returns early, so the listener is never
 * called. Otherwise each JSON object in the data array becomes a LeadPhoneInfo appended to phones.
 * A missing array still calls showLeadPhones, which then shows the no-phone toast if phones is
 * empty.
 */
package com.meltavex.estate.android.people.lead.util;

import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneInfo;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;

final class LeadPhoneListCallback extends INetResponse {
    LeadPhoneDialogUtil.SelectLeadPhoneListener listener;
    /**
     * Raw list that has to be assigned before a reply arrives. Parsed entries are appended to
     * whatever it already holds.
     */
    ArrayList phones;

    LeadPhoneListCallback() {
    }

    @Override
    public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
        if (VarComponent.getAppActivity().isLoading()) {
            VarComponent.getAppActivity().hideLoading();
        }
        if (!Methods.noError(jsonValue)) {
            return;
        }
        JsonObject root = (JsonObject) jsonValue;
        JsonArray array = root.getJsonArray("data");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JsonValue value = array.get(i);
                if (value != null && value instanceof JsonObject) {
                    LeadPhoneInfo info = LeadPhoneInfo.fromJson((JsonObject) value);
                    phones.add(info);
                }
            }
        }
        LeadPhoneDialogUtil.showLeadPhones(phones, listener);
    }
}
