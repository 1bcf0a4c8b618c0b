/*
 * Lists the default phone choices, each pairing a numeric id with a display label, and maps an id
 * or a label back to its constant.
 */
package com.meltavex.estate.android.more.model;

public enum DefaultPhoneEnum {
    VIRTUAL_NUMBER(1, "Personal Number"), //个人号码
    REAL_NUMBER(2, "Cell Phone Number"), //手机号码
    COMPANY_NUMBER(3, "Company Number"), //企业号码
    CANCEL_SETUP(-1, "Cancel Setup");//取消设置

    private int id;
    private String name;

    DefaultPhoneEnum(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Compares the id against each constant in turn. An id with no match, such as 0 or 4, falls
     * back to CANCEL_SETUP, the same result as passing -1.
     */
    public static DefaultPhoneEnum getEnumById(int id) {
        if (id == VIRTUAL_NUMBER.getId()) {
            return VIRTUAL_NUMBER;
        } else if (id == REAL_NUMBER.getId()) {
            return REAL_NUMBER;
        } else if (id == COMPANY_NUMBER.getId()) {
            return COMPANY_NUMBER;
        } else if (id == CANCEL_SETUP.getId()) {
            return CANCEL_SETUP;
        }

        return CANCEL_SETUP;
    }

    /**
     * Matching ignores case, so "cell phone number" returns REAL_NUMBER. An unknown label falls
     * back to CANCEL_SETUP. name must not be null, because equalsIgnoreCase is called on it.
     */
    public static DefaultPhoneEnum getEnumByName(String name) {
        if (name.equalsIgnoreCase(VIRTUAL_NUMBER.getName())) {
            return VIRTUAL_NUMBER;
        } else if (name.equalsIgnoreCase(REAL_NUMBER.getName())) {
            return REAL_NUMBER;
        } else if (name.equalsIgnoreCase(COMPANY_NUMBER.getName())) {
            return COMPANY_NUMBER;
        } else if (name.equalsIgnoreCase(CANCEL_SETUP.getName())) {
            return CANCEL_SETUP;
        }

        return CANCEL_SETUP;
    }
}
