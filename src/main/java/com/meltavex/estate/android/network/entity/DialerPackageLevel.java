/*
 * Describes one package level and answers feature questions by testing whether the server's
 * functionList holds one of four fixed feature keys. Each isX method is a plain membership test on
 * that list.
 */
package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import lombok.Data;

/**
 * 套餐等级
 */
@Data
public class DialerPackageLevel {
    public static final String PACKAGE_FUNC_AVAILABLE_SWITCH = "available_switch";
    public static final String PACKAGE_FUNC_SMART_CALL_LIST = "smart_call_list";
    public static final String PACKAGE_FUNC_WORKING_HOURS = "working_hours";
    public static final String PACKAGE_FUNC_CLICK_TO_CALL = "click_to_call";

    /**
     * The empty default lets the feature checks run when the key is absent, because Gson leaves
     * unmatched fields at their initialised values.
     */
    @SerializedName("functionList")
    private List<String> functionList = Collections.emptyList();
    @SerializedName("textPackage")
    private TextPackage textPackage;
    @SerializedName("level")
    private int level;
    @SerializedName("type")
    private int type;
    @SerializedName("status")
    private int status;

    public boolean isAvailableSwitch() {
        return functionList.contains(PACKAGE_FUNC_AVAILABLE_SWITCH);
    }

    public boolean isSmartCallList() {
        return functionList.contains(PACKAGE_FUNC_SMART_CALL_LIST);
    }

    public boolean isWorkingHours() {
        return functionList.contains(PACKAGE_FUNC_WORKING_HOURS);
    }

    /**
     * Matching is exact and case-sensitive, so "Click_To_Call" would not turn on isClickToCall.
     */
    public boolean isClickToCall() {
        return functionList.contains(PACKAGE_FUNC_CLICK_TO_CALL);
    }
}
