/*
 * Maps drip-mail status codes 0, 2, 3 and 4 to display labels; there is no constant for code 1.
 */
package com.meltavex.estate.android.people.model;

public enum DripMailStatusEnum {
    RUNNING(0, "Active"), PAUSE(2, "Paused"), FINISH(3, "Finished"), TERMINATED(4, "Terminated");
    public int value;
    public String name;

    private DripMailStatusEnum(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    /**
     * Looks up the label by code with a switch. Code 1 or any other unknown code returns an empty
     * string rather than throwing.
     */
    public static String getNameByValue(final int value) {
        switch (value) {
        case 0:
            return RUNNING.getName();
        case 2:
            return PAUSE.getName();
        case 3:
            return FINISH.getName();
        case 4:
            return TERMINATED.getName();
        default:
            break;
        }
        return "";
    }

}
