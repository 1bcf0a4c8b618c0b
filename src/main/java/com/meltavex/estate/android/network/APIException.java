package com.meltavex.estate.android.network;

import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

/**
 * A reply whose status code is not 0, with the server's code and message.
 */
public class APIException extends RuntimeException {

    private final int code;
    private final String msg;

    public APIException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    /**
     * From a legacy JSON reply; no reply or no status gives code -1 and the default message.
     */
    public APIException(JsonValue result) {
        this(codeOf(result), msgOf(result));
    }

    private static JsonObject statusOf(JsonValue result) {
        return result instanceof JsonObject ? ((JsonObject) result).getJsonObject("status") : null;
    }

    private static int codeOf(JsonValue result) {
        JsonObject status = statusOf(result);
        return status == null ? -1 : (int) status.getNum("code", -1L);
    }

    private static String msgOf(JsonValue result) {
        JsonObject status = statusOf(result);
        String msg = status == null ? null : status.getString("msg");
        return msg == null ? NetworkConfig.defaultErrorMessage : msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
