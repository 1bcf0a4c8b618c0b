/*
 * Maps smart plan status codes to display labels.
 */
package com.meltavex.estate.android.core.lead;

public enum SmartPlanStatusEnum {

    RUNNING(1, "Active"),
    DELETE(2, "Deleted"),
    PAUSE(3, "Paused"),
    FINISH(4, "Finished"),
    TERMINATED(5, "Terminated"),
    LOADING(6, "Loading");


    public int value;
    /**
     * The label is separate from Enum.name(). For example, PAUSE.getName() is "Paused", while
     * PAUSE.name() is "PAUSE".
     */
    public String name;

    SmartPlanStatusEnum(int value, String name) {
        this.value = value;
        this.name = name;
    }


    /**
     * Code 6 (LOADING) falls through to RUNNING, so it shows "Active". Any code outside 1 to 6
     * returns the empty string.
     */
    public static String getNameByValue(int value) {
        switch (value) {
            case 1:
            case 6:
                return RUNNING.getName();
            case 2:
                return DELETE.getName();
            case 3:
                return PAUSE.getName();
            case 4:
                return FINISH.getName();
            case 5:
                return TERMINATED.getName();

        }
        return "";
    }


    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
