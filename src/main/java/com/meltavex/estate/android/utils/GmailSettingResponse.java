/*
 * Response handler that stores the Gmail address from a server reply in SettingManager and reports
 * progress through an optional LoadInterface.
 */
package com.meltavex.estate.android.utils;

import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

final class GmailSettingResponse extends INetResponse {

    /**
     * Set by the creator before the request; may be null, in which case no callbacks fire.
     */
    GoogleUtils.LoadInterface loadInterface;

    @Override
    public void handleResult(INetRequest request, JsonValue result) {

        if (loadInterface != null) {
            // onLoadEnd fires first, for every result, even ones that are then rejected.
            loadInterface.onLoadEnd();
        }

        if (result == null || !(result instanceof JsonObject)) {
            return;
        }

        JsonObject jsonObject = (JsonObject) result;

        if (!Methods.noError(jsonObject, true)) {
            return;
        }

        JsonObject data = jsonObject.getJsonObject("data");

        if (data == null || !data.containsKey("gmail")) {
            return;
        }

        String email = data.getString("gmail");
        SettingManager.getInstance().setGmailAddress(email);

        if (loadInterface != null) {
            // Only reached once the address is saved.
            loadInterface.onAccountLoaded();
        }

    }
}
