package com.meltavex.estate.android.network;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every REST reply: {"status": {"code": 0, "msg": "..."}, "data": ...}; code 0 is
 * success.
 */
public class APIResult<T> {

    @SerializedName("status")
    private Status status;

    @SerializedName("data")
    private T data;

    public Status getStatus() {
        return status;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return status != null && status.getCode() == 0;
    }

    public static class Status {
        @SerializedName("code")
        private int code;

        @SerializedName("msg")
        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }
}
