/*
 * Gson target that holds only the package name read from "name".
 */
package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class DialerPackage {
    @SerializedName("name")
    private String name;
}
