/*
 * Maps registration date filters between list positions, numeric codes and display labels.
 * toRegDateCode turns a position from 0 to 11 into one of twelve codes, isRegDate and
 * normalizeRegDate accept exactly those twelve codes, and getRegDateLabel names them; any other
 * value becomes 0 or "All".
 */
package com.meltavex.estate.android.people.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Registration date filter codes and their labels.
 */
public class RegDateEnum {

    public static boolean isRegDate(int regDate) {
        return regDate == 2 || regDate == 3
                || regDate == 13 || regDate == 14 || regDate == 15
                || regDate == 4 || regDate == 5 || regDate == 16
                || regDate == 6 || regDate == 7
                || regDate == 10 || regDate == 11;
    }

    /**
     * Passes a known code through unchanged and turns any other value into 0, which
     * getRegDateLabel shows as "All"; for example, 16 stays 16 while 8 becomes 0.
     */
    public static int normalizeRegDate(int regDate) {
        switch (regDate) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
                return regDate;
            default:
                return 0;
        }
    }

    /**
     * The cases follow the order that toRegDateCode uses rather than numeric order, and the
     * default covers 0 and every unknown code.
     */
    public static String getRegDateLabel(int regDate) {
        switch (regDate) {
            case 2:
                return "Today";
            case 3:
                return "Yesterday";
            case 13:
                return "Last 3 days";
            case 14:
                return "Last 7 days";
            case 15:
                return "Last 30 days";
            case 4:
                return "This Week";
            case 5:
                return "Last Week";
            case 16:
                return "Last Business Week";
            case 6:
                return "This Month";
            case 7:
                return "Last Month";
            case 10:
                return "This Year";
            case 11:
                return "Last Year";
            default:
                return "All";
        }
    }

    /**
     * Positions are not the codes themselves: position 5 (this week) maps to 4 and position 7 maps
     * to 16, so a list of choices must be in this order, and an index outside 0 to 11 gives 0.
     */
    public static int toRegDateCode(int index) {
        switch (index) {
            case 0:
                // today
                return 2;
            case 1:
                // yesterday
                return 3;
            case 2:
                //  last 3 days
                return 13;
            case 3:
                // last 7 days
                return 14;
            case 4:
                // last 30 days
                return 15;
            case 5:
                // this week
                return 4;
            case 6:
                // last week
                return 5;
            case 7:
                // Last Business Week
                return 16;
            case 8:
                // this month
                return 6;
            case 9:
                // last month
                return 7;
            case 10:
                // this year
                return 10;
            case 11:
                // last year
                return 11;
            default:
                return 0;
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RegDate {
    }
}
