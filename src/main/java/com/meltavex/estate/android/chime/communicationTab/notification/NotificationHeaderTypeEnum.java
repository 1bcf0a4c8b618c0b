package com.meltavex.estate.android.chime.communicationTab.notification;

/**
 * The aggregated header rows of the notification list. value keys the local header lookup
 * (NotificationDao.getHeaderInfo); name is the server's notification category key and the header
 * title.
 */
public enum NotificationHeaderTypeEnum {
    REMINDER(1001, "Task-Reminder"),
    OPPORTUNITIES(1002, "Opportunities");

    public final int value;
    public final String name;

    NotificationHeaderTypeEnum(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
