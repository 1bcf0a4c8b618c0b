/*
 * Lists the time groupings a task can fall into, each with an int code and a display text, and
 * converts an int code back into a constant.
 */
package com.meltavex.estate.android.transaction.task;

public enum TaskTimeType {
    NONE(0, "None"),

    TODAY(1, "Today"),

    TOMORROW(2, "tomorrow"),

    THIS_WEEK(3, "This Week"),

    NO_DUDATE(4, "no_dudate"),

    OVER_DUE(5, "Over Due"),

    TODAY_FINISH_TASK(6, "today finish task"),

    UPCOMING_TASK(7, "Upcoming"),

    PAST_DUE(8, "Past Due");


    public int value;
    public String desc;

    TaskTimeType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * Only 1, 7 and 8 map to their constants; every other value returns NONE. For example,
     * getTaskTimeType(2) gives NONE, not TOMORROW.
     */
    public static TaskTimeType getTaskTimeType(int value) {
        switch (value) {
            case 1:
                return TODAY;
            case 7:
                return UPCOMING_TASK;
            case 8:
                return PAST_DUE;
            default:
                return NONE;
        }
    }
}
