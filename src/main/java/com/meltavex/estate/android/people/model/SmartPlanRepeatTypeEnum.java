package com.meltavex.estate.android.people.model;

/**
 * The enum Smart plan repeat type enum.
 */
public enum SmartPlanRepeatTypeEnum {

    /**
     * Yearly smart plan repeat type enum.
     */
    Yearly(1, "Yearly"),
    /**
     * Monthly smart plan repeat type enum.
     */
    Monthly(2, "Monthly"),
    /**
     * Weekly smart plan repeat type enum.
     */
    Weekly(3, "Weekly");

    /**
     * The Value.
     */
    public int value;
    /**
     * The Name.
     */
    public String name;

    /**
     * Instantiates a new Smart plan repeat type enum.
     *
     * @param value the value
     * @param name  the name
     */
    SmartPlanRepeatTypeEnum(int value, String name) {
        // value is the code matched in getNameByValue. Keep the two in step when adding a
        // constant.
        this.value = value;
        this.name = name;
    }

    /**
     * Gets value.
     *
     * @return the value
     */
    public int getValue() {
        return value;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets name by value.
     *
     * @param value the value
     * @return the name by value
     */
    public static String getNameByValue(int value) {
        // Codes 1-3 map to the constant names. Any other code, including 0, gives "Recurring".
        switch (value) {
            case 1:
                return Yearly.getName();
            case 2:
                return Monthly.getName();
            case 3:
                return Weekly.getName();
        }
        return "Recurring";
    }
}
