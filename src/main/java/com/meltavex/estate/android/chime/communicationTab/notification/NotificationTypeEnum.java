/*
 * Builds comma-separated strings: a fixed list of notification type ids, and the names of two
 * header categories taken from NotificationHeaderTypeEnum. Neither method keeps state, so each
 * call rebuilds the same string.
 */
package com.meltavex.estate.android.chime.communicationTab.notification;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NotificationTypeEnum {

    /**
     * Retention is SOURCE and the annotation has no members, so it is dropped at compile time and
     * carries no values at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NotificationType {
    }


    /**
     * Yields "3,4,11,...,37,38". The last id is appended without a comma, so the string has no
     * trailing separator.
     */
    public static String listTypes() {
        StringBuilder idStr = new StringBuilder();

        idStr.append("3").append(",");
        idStr.append("4").append(",");
        idStr.append("11").append(",");
        idStr.append("12").append(",");
        idStr.append("14").append(",");
        idStr.append("15").append(",");
        idStr.append("18").append(",");
        idStr.append("19").append(",");
        idStr.append("23").append(",");
        idStr.append("24").append(",");
        idStr.append("25").append(",");
        idStr.append("27").append(",");
        idStr.append("28").append(",");
        idStr.append("29").append(",");
        idStr.append("30").append(",");
        idStr.append("31").append(",");
        idStr.append("32").append(",");
        idStr.append("33").append(",");
        idStr.append("34").append(",");
        idStr.append("36").append(",");
        idStr.append("37").append(",");
        idStr.append("38");

        return idStr.toString();
    }

    /**
     * Produces REMINDER's name, then a comma, then OPPORTUNITIES' name, in that fixed order.
     */
    public static String aggregationTypes() {
        StringBuilder category = new StringBuilder();
        category.append(NotificationHeaderTypeEnum.REMINDER.getName()).append(",");
        category.append(NotificationHeaderTypeEnum.OPPORTUNITIES.getName());

        return category.toString();
    }
}
