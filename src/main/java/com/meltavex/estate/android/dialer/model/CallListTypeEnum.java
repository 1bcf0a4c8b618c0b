/*
 * Three call-list types, each pairing an int value with a label that getName returns.
 */
package com.meltavex.estate.android.dialer.model;

public enum CallListTypeEnum {

    STANDARD(1, "Standard Call List"),  // 标准模式

    SMART_TODAY(2, "Today’s Scheduled Tasks"),// 智能模式，今天的

    SMART_OVERDUE(3, "Overdue Scheduled Tasks"); // 智能模式，过期的

    CallListTypeEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    private int value;

    private String desc;

    public String getName() {
        return desc;
    }

    public int getValue() {
        return value;
    }
    /**
     * Tests only the argument, not this constant: 2 or 3 give true, while 1 and all other values
     * give false.
     */
    public boolean isSmartCallList(int type) {
        return SMART_TODAY.value == type || SMART_OVERDUE.value == type ;
    }
}
