/*
 * Gson maps one JSON object into three nested sections: dialer settings, a personal number and a
 * company number. Lombok's @Data generates the accessors, equals, hashCode and toString for the
 * outer class and for each nested class.
 */
package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class DialerInfoEntity {
    /**
     * Each section stays null when its key is absent from the JSON, so callers must check it
     * before reading its fields.
     */
    @SerializedName("dialerInfo")
    private DialerInfo dialerInfo;
    @SerializedName("personalNumber")
    private PersonalNumber personalNumber;
    @SerializedName("companyNumber")
    private CompanyNumber companyNumber;

    @Data
    public static class DialerInfo {
        @SerializedName("cellphoneNumber")
        private String cellphoneNumber;
        /**
         * The primitive flags and defaultPhoneFlag fall back to false and 0 when their keys are
         * missing.
         */
        @SerializedName("callRecordFlag")
        private boolean callRecordFlag;
        @SerializedName("autoWelcomeSMSEnabled")
        private boolean autoWelcomeSMSEnabled;
        @SerializedName("defaultPhoneFlag")
        private int defaultPhoneFlag;
        @SerializedName("senderId")
        private String senderId;
    }

    @Data
    public static class PersonalNumber {
        @SerializedName("number")
        private String number;
        @SerializedName("hostedStatus")
        private String hostedStatus;
        @SerializedName("enableMms")
        private boolean enableMms;
    }

    /**
     * CompanyNumber uses the same keys as PersonalNumber but is a separate type, so values of the
     * two types never compare equal.
     */
    @Data
    public static class CompanyNumber {
        @SerializedName("number")
        private String number;
        @SerializedName("hostedStatus")
        private String hostedStatus;
        @SerializedName("enableMms")
        private boolean enableMms;
    }
}
