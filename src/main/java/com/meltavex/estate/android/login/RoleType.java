/*
 * Maps user roles between a numeric code, a short display value, a longer detail label and the
 * value sent at registration.
 */
package com.meltavex.estate.android.login;

public enum RoleType {
    BROKER(1, "Broker", "Broker", "BROKER"),
    AGENT(2, "Agent", "Agent", "AGENT"),
    TC(3, "T.C", "Transaction Coordinator", "TC"),
    BUYER(4, "Buyer", "Buyer", "BUYER"),
    SELLER(5, "Seller", "Seller", "SELLER"),
    OTHER(0, "Other", "Other", "OTHER");

    public int type;
    public String value;

    public String detailValue;
    //注册接口上传的值，可能和ui展示的值不一样
    public String registerValue;

    RoleType(int type, String value, String detailVlaue, String registerValue) {
        this.type = type;
        this.value = value;
        this.detailValue = detailVlaue;
        this.registerValue = registerValue;
    }

    /**
     * Unknown codes, including 0, fall back to OTHER.
     */
    public static RoleType getType(int type) {
        switch (type) {
            case 1:
                return BROKER;
            case 2:
                return AGENT;
            case 3:
                return TC;
            case 4:
                return BUYER;
            case 5:
                return SELLER;
        }
        return OTHER;
    }

    /**
     * Case-insensitive match against the short value. Only TC also accepts its detail and register
     * forms, e.g. "transaction coordinator" gives TC. Anything else gives OTHER, and a null value
     * throws NullPointerException.
     */
    public static RoleType getType(String value) {
        if (value.equalsIgnoreCase(BROKER.value)) {
            return BROKER;
        }

        if (value.equalsIgnoreCase(AGENT.value)) {
            return AGENT;
        }

        if (value.equalsIgnoreCase(TC.value) || value.equalsIgnoreCase(TC.detailValue) || value.equalsIgnoreCase(TC.registerValue)) {
            return TC;
        }

        if (value.equalsIgnoreCase(BUYER.value)) {
            return BUYER;
        }

        if (value.equalsIgnoreCase(SELLER.value)) {
            return SELLER;
        }
        return OTHER;
    }
}
