package com.meltavex.estate.android.people.model;

/**
 * The declaration order differs from value order, so use value rather than ordinal as the code.
 */
public enum OpportunityEnum {
    /**
     * The HIGH interest
     */
    HIGH_INTEREST("High Interest", 1),
    /**
     * The back on market
     */
    BACK_ON_MARKET("Back on Market", 4),
    /**
     * The back to site
     */
    BACK_TO_SITE("Back to Site", 3),
    /**
     * The sell
     */
    SELL("Sell", 2);

    public String name;
    public int value;

    OpportunityEnum(String name, int value) {
        this.name = name;
        this.value = value;
    }
}
