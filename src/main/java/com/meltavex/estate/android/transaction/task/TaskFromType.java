/*
 * Lists task origins: the single constant SMARTPLAN has code 1, and isSmartPlan checks a raw code
 * against 1.
 */
package com.meltavex.estate.android.transaction.task;

public enum TaskFromType {
    SMARTPLAN(1, "smart plan");

    public int value = 0;
    public String desc = null;

    TaskFromType(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public static boolean isSmartPlan(int from) {
        if (from == 1)
            return true;
        return false;
    }

}
