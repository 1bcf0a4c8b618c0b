/*
 * Stores an integer filter state given to the constructor and returns it from getState, with no
 * setter.
 */
package com.meltavex.estate.android.people.model;

public class FilterPhoneState {

    private int state = 0;

    public FilterPhoneState(int phoneState) {
        this.state = phoneState;
    }

    public int getState() {
        return state;
    }

}
