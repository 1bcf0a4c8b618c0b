/*
 * Maps each reminder send-time choice to a numeric code and a display label, and converts between
 * the two. getDesc supplies the labels for a picker, getValueByDesc turns a picked label back into
 * its code, and getDescByValue and isSendType go the other way for stored codes.
 */
package com.meltavex.estate.uikit.session.enums;

import android.text.TextUtils;

/**
 * indicates the sending time.
 */

public enum SendAtEnum {

    NONE(0, "none"),
    RIGHT_NOW(1, "Right now"),
    AT_TIME_EVENT(2, "At time of event"),
    FIVE_MINUTES(3, "5 minutes before"),
    FIFTEEN_MINUTES(4, "15 minutes before"),
    ONE_HOUR(5, "1 hour before"),
    ONE_DAY(6, "1 day before");

    public int value;
    public String desc;
    private static final int SEND_ENUM_LENGTH = 6;

    SendAtEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * Returns the six labels in code order 1 to 6 with NONE left out, so index i holds the label
     * for code i + 1.
     */
    public static String[] getDesc() {
        String[] result = {RIGHT_NOW.desc, AT_TIME_EVENT.desc, FIVE_MINUTES.desc,FIFTEEN_MINUTES.desc,
                ONE_HOUR.desc, ONE_DAY.desc};
        return result;
    }

    /**
     * Codes outside 1 to 6, including NONE's 0, give null.
     */
    public static String getDescByValue(int value) {
        if (value == RIGHT_NOW.value) {
            return RIGHT_NOW.desc;
        } else if (value == AT_TIME_EVENT.value) {
            return AT_TIME_EVENT.desc;
        } else if (value == FIVE_MINUTES.value) {
            return FIVE_MINUTES.desc;
        } else if (value == FIFTEEN_MINUTES.value) {
            return FIFTEEN_MINUTES.desc;
        }else if (value==RIGHT_NOW.value){
            return RIGHT_NOW.desc;
        } else if (value == ONE_HOUR.value) {
            return ONE_HOUR.desc;
        } else if (value == ONE_DAY.value) {
            return ONE_DAY.desc;
        }
        return null;
    }

    /**
     * An empty, null or unmatched label gives 0, the same code as NONE; matching is exact and
     * case-sensitive, so "right now" also gives 0.
     */
    public static int getValueByDesc(String desc) {
        if (TextUtils.isEmpty(desc)) {
            return 0;
        }
        if (desc.equals(RIGHT_NOW.desc)) {
            return RIGHT_NOW.value;
        } else if (desc.equals(AT_TIME_EVENT.desc)) {
            return AT_TIME_EVENT.value;
        } else if (desc.equals(FIVE_MINUTES.desc)) {
            return FIVE_MINUTES.value;
        } else if (desc.equals(FIFTEEN_MINUTES.desc)) {
            return FIFTEEN_MINUTES.value;
        } else if (desc.equals(ONE_HOUR.desc)) {
            return ONE_HOUR.value;
        } else if (desc.equals(ONE_DAY.desc)) {
            return ONE_DAY.value;
        }
        return 0;
    }

    /**
     * Accepts the inclusive range 0 to 6, so NONE counts as valid while 7 or -1 does not.
     */
    public static boolean isSendType(int value){
        if (value >= NONE.value && value <=ONE_DAY.value){
            return true;
        }
        return false;
    }
}
