/*
 * Pairs each of four contact search result kinds with a numeric code and a display label, and maps
 * a code back to its label.
 */
package com.meltavex.estate.uikit.recent.util;

public enum ContactSearchResultEnum {
    SEARCH_LEAD(0x00000001, "Leads"),
    SEARCH_MEMBER(0x00000002, "Team member"),
    SEARCH_MEMBER_GROUP(0x00000003, "Team Group Chat"),
    SEARCH_LEAD_GROUP(0x00000004, "Lead Mass Text");

    public int value;

    public String name;

    ContactSearchResultEnum(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Maps codes 1 to 4 to the label of the constant holding that value, e.g. 3 gives "Team Group
     * Chat"; any other code returns an empty string.
     */
    public static String getNameByValue(int value) {
        String name = "";
        switch (value) {
            case 1:
                name = SEARCH_LEAD.name;
                break;
            case 2:
                name = SEARCH_MEMBER.name;
                break;
            case 3:
                name = SEARCH_MEMBER_GROUP.name;
                break;
            case 4:
                name = SEARCH_LEAD_GROUP.name;
                break;
        }
        return name;
    }

}
