package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

/**
 * The text (SMS) package of a dialer plan: the package bought and the number it texts from.
 */
@Data
public class TextPackage {
    @SerializedName("packageInfo")
    private DialerPackage packageInfo;

    @SerializedName("numberInfo")
    private NumberInfo numberInfo;

    @Data
    public static class NumberInfo {
        @SerializedName("number")
        private String number;
    }
}
