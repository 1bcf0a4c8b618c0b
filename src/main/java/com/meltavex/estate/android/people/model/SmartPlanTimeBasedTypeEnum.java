package com.meltavex.estate.android.people.model;

import android.text.TextUtils;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.utils.DateFormat;

/**
 * The enum Smart plan time based type enum.
 */
public enum SmartPlanTimeBasedTypeEnum {

    /**
     * New year smart plan time based type enum.
     */
    NewYear(1, "New Year"),
    /**
     * Christmas day smart plan time based type enum.
     */
    ChristmasDay(2, "Christmas Day"),
    /**
     * Valentines day smart plan time based type enum.
     */
    ValentinesDay(3, "Valentine's Day"),
    /**
     * The Specific date.
     */
    SpecificDate(4, "Specific Date"),
    /**
     * Birthday smart plan time based type enum.
     */
    Birthday(5, "Birthday"),
    /**
     * The Custom field.
     */
    CUSTOM_FIELD(6, ""),
    /**
     * The Closed date.
     */
    CLOSED_DATE(7, "Closed Date"),
    /**
     * The constant list ends here, so new constants go above this semicolon.
     */
    ;

    /**
     * The Value.
     */
    public int value;
    /**
     * The Name.
     */
    public String name;

    /**
     * Instantiates a new Smart plan time based type enum.
     *
     * @param value the value
     * @param name  the name
     */
    SmartPlanTimeBasedTypeEnum(int value, String name) {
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
        // Code 6 is CUSTOM_FIELD, whose name is empty. It has no case here, so it gets the
        // resource string, the same as unknown codes.
        switch (value) {
            case 1:
                return NewYear.getName();
            case 2:
                return ChristmasDay.getName();
            case 3:
                return ValentinesDay.getName();
            case 4:
                return SpecificDate.getName();
            case 5:
                return Birthday.getName();
            case 7:
                return CLOSED_DATE.getName();
        }
        return EstateApplication.getContext().getResources().getString(R.string.smart_plan_selected_date);
    }


    /**
     * Gets name by value.
     *
     * @param value      the value
     * @param month      the month
     * @param day        the day
     * @param customText the custom text
     * @return the name by value
     */
    public static String getNameByValue(int value, int month, int day, String customText) {
        // This overload builds the label from the extra arguments. Code 4 formats month and day,
        // and code 6 uses customText.
        switch (value) {
            case 1:
                return NewYear.getName();
            case 2:
                return ChristmasDay.getName();
            case 3:
                return ValentinesDay.getName();
            case 4:
                return getSpecificDate(month, day);
            case 5:
                return Birthday.getName();
            case 6:
                // Null or empty custom text falls back to the same resource string as unknown
                // codes.
                if (TextUtils.isEmpty(customText)) {
                    return EstateApplication.getContext().getResources().getString(R.string.smart_plan_selected_date);
                }
                return customText;
            case 7:
                return CLOSED_DATE.getName();
        }
        return EstateApplication.getContext().getResources().getString(R.string.smart_plan_selected_date);
    }


    /**
     * Gets specific date.
     *
     * @param month the month
     * @param date  the date
     * @return the specific date
     */
    public static String getSpecificDate(int month, int date) {
        // month is 1-based and is shifted down by one for getMonthAbbreviation. For example, month
        // 3 and day 14 give the abbreviation at index 2 followed by " 14". A month or day of zero
        // or less gives "N/A", and day has no upper bound check.
        if (month <= 0 || date <= 0) {
            return "N/A";
        }
        return DateFormat.getMonthAbbreviation(month - 1) + " " + date;
    }
}
