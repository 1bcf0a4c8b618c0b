/*
 * Maps lead identity codes to display labels: each constant holds an int code and a label, and
 * getNameByValue turns a raw code into the same label without using the constants.
 */
package com.meltavex.estate.android.chime.newLeads;

/**
 * 客源的身份类型
 */

public enum IdentityType {

    OTHER(-1, "Other"), // 其他
    REFERRAL(1, "Seller"), // 卖家
    WEBSITE(2, "Buyer"); // 买家


    public int value;
    public String name;


    IdentityType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static String getNameByValue(int value){
        switch (value) {
            case 1:
                return "Seller";
            case 2:
                return "Buyer";
            // Any code other than 1 or 2, including -1, gives "Other".
            default:
                return "Other";
        }
    }
}
