/*
 * Lists user roles, each pairing a numeric code with a label; the codes are sparse, such as 3, 5,
 * 6 and 10.
 */
package com.meltavex.estate.android.login;

public enum UserRoleType {
    OTHER(-1, "other"), AGENT(0, "agent"),
    BROKER(3, "Broker"),BUYER(5, "Buyer"), 
    SELLER(6, "Seller"), LENDER(10, "lender"),
    PLENDER(12, "pLender")
    ;
    public int value;
    public String desc;
                
    UserRoleType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }
}
