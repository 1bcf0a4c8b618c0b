/*
 * Turns both outcomes of a call into one JSON value for handleResult. A body string is parsed, and
 * a failure becomes a built status object.
 */
package com.meltavex.estate.deprecate.net;

import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonParser;
import com.meltavex.estate.utils.json.JsonValue;

public abstract class INetResponse extends NetCallback {
    @Override
    protected void handleResponse(String responseJsonStr, INetRequest request) {
        JsonValue jsonValue = JsonParser.parse(responseJsonStr);
        handleResult(request, jsonValue);
    }

    @Override
    protected void onFailed(INetRequest request) {
        // The failure result has the shape {"status": {"code": -99, "msg": network error text}}
        // and goes through the same handleResult path as a parsed reply.
        JsonObject result = new JsonObject();

        JsonObject error = new JsonObject();
        error.put("code", -99L);
        error.put("msg", NetCallback.networkExceptionMessage);
        result.put("status", error);

        handleResult(request, result);
    }

    /**
     * 不分错误，什么样的返回，什么样的处理、或分发
     * @param request
     * @param result
     */
    protected abstract void handleResult(INetRequest request, JsonValue result);
}
