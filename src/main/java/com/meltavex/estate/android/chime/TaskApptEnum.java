/*
 * Kinds of task and appointment, each pairing an integer code with the label shown for it.
 */
package com.meltavex.estate.android.chime;

public enum TaskApptEnum {

    OTHER(-1,"Others"),
    CALL(1,"Call"),
    EMAIL(2,"Email"),
    TEXT(4,"Text"),
    APPT(7,"Appt"),
    SHOWING_REQUEST(8,"Showing Request");

;


    public int value;
    public String des;

    TaskApptEnum(final int value, final String des) {
        this.value = value;
        this.des = des;
    }
}
