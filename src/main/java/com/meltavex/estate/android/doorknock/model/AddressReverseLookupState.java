/*
 * Tracks a reverse lookup through three states: not yet searched, searching, and searched.
 */
package com.meltavex.estate.android.doorknock.model;

public enum  AddressReverseLookupState {
    UN_SEARCHED,

    SEARCHING,

    SEARCHED;

    /**
     * 0 maps to UN_SEARCHED and 1 to SEARCHING; any other value, such as 2, 7 or -1, maps to
     * SEARCHED.
     */
    public static AddressReverseLookupState map(int value) {
        if (value == 0) {
            return UN_SEARCHED;
        } else if (value == 1) {
            return SEARCHING;
        } else {
            return SEARCHED;
        }
    }
}
