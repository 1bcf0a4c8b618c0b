/*
 * Parses the data.candidates array of the sender-candidate reply into FromEmailInfo objects,
 * appends them to the caller's list, and posts FromEmailsRunnable to the fragment's UI thread. A
 * successful reply is expected to contain a data object. Entries that are not JSON objects are
 * skipped. On an error reply nothing is posted, so the From row keeps its current state.
 */
package com.meltavex.estate.android.email;

import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;

class FromEmailsResponse extends INetResponse {
    final EmailEditFragment fragment;
    final ArrayList list;

    FromEmailsResponse(EmailEditFragment fragment, ArrayList list) {
        super();
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void handleResult(INetRequest request, JsonValue rsp) {
        if (Methods.noError(rsp)) {
            JsonObject jobj = (JsonObject) rsp;
            JsonObject data = jobj.getJsonObject("data");
            JsonArray jarray = data.getJsonArray("candidates");

            if (jarray != null) {
                for (int i = 0; i < jarray.size(); i++) {
                    JsonValue jarrayobj = jarray.get(i);
                    if (jarrayobj != null && jarrayobj instanceof JsonObject) {
                        FromEmailInfo rec = new FromEmailInfo();
                        rec.parseInfo((JsonObject) jarrayobj);
                        list.add(rec);
                    }
                }
            }

            fragment.runOnUiThreadIfAttached(new FromEmailsRunnable(this));
        }
    }
}
