/*
 * Wraps a single integer filter state that is set by the constructor and read through getState.
 */
package com.meltavex.estate.android.people.model;

public class FilterBouncedState {
    private int state = 0;

    public FilterBouncedState(int bouncedState) {
        this.state = bouncedState;
    }

    public int getState() {
        return state;
    }
}
