/*
 * Holds one integer filter state, fixed at construction and exposed read-only by getState.
 */
package com.meltavex.estate.android.people.model;

public class FilterEmailState {
    private int state = 0;

    public FilterEmailState(int emailState) {
        this.state = emailState;
    }

    public int getState() {
        return state;
    }
}
