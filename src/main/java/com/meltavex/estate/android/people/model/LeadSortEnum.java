package com.meltavex.estate.android.people.model;

import android.text.TextUtils;

/**
 * The enum Lead sort enum.
 */
public enum LeadSortEnum {
    /**
     * Last contact lead sort enum.
     */
    LastContact(1, "Last Touch", "Last Touch"),
    /**
     * Last call lead sort enum.
     */
    LastCall(2, "Last Call", "Last Call"),
    /**
     * Last email lead sort enum.
     */
    LastEmail(3, "Last Email", "Last Email"),
    /**
     * A to z lead sort enum.
     */
    A2Z(4, "A-Z", "A-Z"),
    /**
     * Last activity lead sort enum.
     */
    LastActivity(5, "Last Activity", "Last Activity"),
    /**
     * Inquries lead sort enum.
     */
    Inquries(6, "Budget", "Budget"),
    /**
     * Create time lead sort enum.
     */
    CreateTime(7, "Create Time", "Reg Date"),
    /**
     * Delete time lead sort enum.
     */
    DeleteTime(8, "Delete Time", "Delete Time"),
    /**
     * Assign time lead sort enum.
     */
    AssignTime(9, "Assign Time", "Assign Time"),
    /**
     * Score lead sort enum.
     */
    Score(24, "Score", "Lead Score");

    /**
     * The Value.
     */
    private int value;
    /**
     * The Name.
     */
    private String name;

    /**
     * The Description.
     */
    private String description;

    /**
     * Instantiates a new Lead sort enum.
     *
     * @param value       the value
     * @param name        the name
     * @param description the description
     */
    LeadSortEnum(int value, String name, String description) {
        // value is the numeric sort code that getDesByValue matches. The codes jump from 9 to 24
        // for Score.
        this.value = value;
        this.name = name;
        this.description = description;
    }

    /**
     * Get description string.
     *
     * @return the string
     */
    public String getDescription() {
        return description;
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
     * Gets des by value.
     *
     * @param value the value
     * @return the des by value
     */
    public static LeadSortEnum getDesByValue(int value) {
        // Any code not listed here returns null, including 0 and 10-23.
        switch (value) {
            case 1:
                return LastContact;
            case 2:
                return LastCall;
            case 3:
                return LastEmail;
            case 4:
                return A2Z;
            case 5:
                return LastActivity;
            case 6:
                return Inquries;
            case 7:
                return CreateTime;
            case 8:
                return DeleteTime;
            case 9:
                return AssignTime;
            case 24:
                return Score;
            default:
                return null;
        }
    }

    /**
     * Gets sort type by des.
     *
     * @param desc the desc
     * @return the sort type by des
     */
    public static LeadSortEnum getSortTypeByDes(String desc) {
        // The lookup matches on description, not name. CreateTime is found by "Reg Date" and Score
        // by "Lead Score", while "Create Time" or "Score" return null. The match is
        // case-sensitive, and null or empty input returns null.
        if (!TextUtils.isEmpty(desc)) {
            if (desc.equals(LastContact.description)) {
                return LastContact;
            } else if (desc.equals(LastCall.description)) {
                return LastCall;
            } else if (desc.equals(LastEmail.description)) {
                return LastEmail;
            } else if (desc.equals(A2Z.description)) {
                return A2Z;
            } else if (desc.equals(LastActivity.description)) {
                return LastActivity;
            } else if (desc.equals(Inquries.description)) {
                return Inquries;
            } else if (desc.equals(CreateTime.description)) {
                return CreateTime;
            } else if (desc.equals(DeleteTime.description)) {
                return DeleteTime;
            } else if (desc.equals(AssignTime.description)) {
                return AssignTime;
            } else if (desc.equals(Score.description)) {
                return Score;
            }
        }
        return null;
    }
}
