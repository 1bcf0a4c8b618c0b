/*
 * Gson-mapped wrapper whose single dialerInfo object carries a caller id, a virtual number, a full
 * name and an availability flag; Lombok supplies accessors for both classes.
 */
package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class CallListDialerInfo {
    @SerializedName("dialerInfo")
    private DialerInfo dialerInfo;

    @Data
    public static class DialerInfo {
        @SerializedName("callerId")
        private String callerId;
        @SerializedName("virtualNumber")
        private String virtualNumber;
        @SerializedName("fullName")
        private String fullName;
        /**
         * Stays false when the JSON omits it, because Gson leaves the primitive at its default.
         */
        @SerializedName("available")
        private boolean available;
    }
}
