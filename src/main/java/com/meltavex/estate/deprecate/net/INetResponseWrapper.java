/*
 * Splits each JSON result into onSuccess or onError; handleResult is final, so subclasses decide
 * only what those two methods do.
 */
package com.meltavex.estate.deprecate.net;

import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

public abstract class INetResponseWrapper extends INetResponse {
    @Override
    public final void handleResult(INetRequest request, JsonValue result) {
        // A null result, a non-object result and an object that Methods.noError rejects all go to
        // onError; only an error-free JsonObject reaches onSuccess.
        if (result == null) {
            onError(request, null);
        } else {
            if (result instanceof JsonObject) {
                JsonObject jsonObject = (JsonObject) result;
                if (!Methods.noError(result)) {
                    onError(request, result);
                } else {
                    onSuccess(request, jsonObject);
                }
            } else {
                onError(request, result);
            }
        }
    }
    /**
     * Does nothing by default; override it to react to errors.
     */
    public void onError(INetRequest request, JsonValue result) {

    }
    public abstract void onSuccess(INetRequest request, JsonObject result);
}
