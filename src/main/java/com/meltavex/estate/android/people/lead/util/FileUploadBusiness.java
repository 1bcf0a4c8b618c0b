/*
 * Maps each upload category to a fixed string returned by getBusiness. For example, CRM_LEAD gives
 * "crm-lead" and USER_HEAD gives "user-info".
 */
package com.meltavex.estate.android.people.lead.util;

public enum FileUploadBusiness {
    USER_HEAD("user-info"),
    OPEN_HOUSE("openhouse"),
    CHAT_LOG("chat_log"),
    CRM_LEAD("crm-lead");

    private String business;

    FileUploadBusiness(String business) {
        this.business = business;
    }

    public String getBusiness() {
        return business;
    }
}
