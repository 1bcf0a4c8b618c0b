/*
 * Maps the seven weekdays to a text value "1" to "7" starting at Monday, a display name and a
 * zero-based index, with lookups by text value or by index.
 */
package com.meltavex.estate.android.dialer.model;

public enum WeekDayEnum {
    MONDAY("1", "Monday", 0),
    TUESDAY("2", "Tuesday", 1),
    WEDENSDAY("3", "Wednesday", 2),
    THURSDAY("4", "Thursday", 3),
    FRIDAY("5", "Friday", 4),
    SATURDAY("6", "Saturday", 5),
    SUNDAY("7", "Sunday", 6);

    public String value;
    public String name;
    public int num;

    WeekDayEnum(String value, String name, int num) {
        this.value = value;
        this.name = name;
        this.num = num;
    }

    public static WeekDayEnum getDayByValue(String value) {
        // Switching on a String throws NullPointerException for null; any other unknown text, such
        // as "8" or "0", falls back to MONDAY.
        switch (value) {
            case "1":
                return MONDAY;

            case "2":
                return TUESDAY;

            case "3":
                return WEDENSDAY;

            case "4":
                return THURSDAY;

            case "5":
                return FRIDAY;

            case "6":
                return SATURDAY;

            case "7":
                return SUNDAY;

            default:
                return MONDAY;
        }
    }


    public static WeekDayEnum getDayByNum(int num) {
        // Unlike getDayByValue, an index outside 0 to 6 returns null; e.g. 7 gives null while 6
        // gives SUNDAY.
        switch (num) {
            case 0:
                return MONDAY;

            case 1:
                return TUESDAY;

            case 2:
                return WEDENSDAY;

            case 3:
                return THURSDAY;

            case 4:
                return FRIDAY;

            case 5:
                return SATURDAY;

            case 6:
                return SUNDAY;

            default:
                return null;
        }
    }
}
