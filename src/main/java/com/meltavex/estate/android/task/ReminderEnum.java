/*
 * Maps reminder kinds between integer codes and display text. The lookup helpers cover only SMS,
 * CALL and NO_REMINDER, so PUSH is never produced by them.
 */
package com.meltavex.estate.android.task;

import android.text.TextUtils;

public enum ReminderEnum {
    PUSH("push", 1),
    SMS("by SMS", 2),
    CALL("by Call", 3),
    NO_REMINDER("No Reminder", 4);

    public String desc;
    public int value;

    ReminderEnum(String desc, int value) {
        this.desc = desc;
        this.value = value;
    }

    /**
     * Value 1 (PUSH) and any code outside 2 to 4 fall through to null.
     */
    public static String getDescByValue(int value) {
        switch (value) {
            case 2:
                return SMS.desc;
            case 3:
                return CALL.desc;
            case 4:
                return NO_REMINDER.desc;
        }
        return null;
    }

    /**
     * The picker list leaves out PUSH, in the same order as codes 2, 3, 4.
     */
    public static String[] getDescription(){
        return new String[] {SMS.desc,CALL.desc, NO_REMINDER.desc};
    }

    /**
     * Returns 0 for null, empty or unmatched text, including PUSH's own text.
     */
    public static int getValueByDesc(String desc) {
        if (TextUtils.isEmpty(desc)) {
            return 0;
        }
        if (desc.equals(SMS.desc)) {
            return SMS.value;
        } else if (desc.equals(CALL.desc)) {
            return CALL.value;
        }else if (desc.equals(NO_REMINDER.desc)) {
            return NO_REMINDER.value;
        }
        return 0;
    }

    /**
     * True only for codes 2 and 3 (SMS or CALL); 1 and 4 give false.
     */
    public static boolean isNotNoReminder(int reminder) {
        return reminder >= SMS.value && reminder <= CALL.value;
    }

    public static boolean isReminder(int reminder) {
        return reminder >= PUSH.value && reminder <= NO_REMINDER.value;
    }
}
