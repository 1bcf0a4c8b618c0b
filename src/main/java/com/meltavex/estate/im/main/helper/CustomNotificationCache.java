/*
 * Process-wide singleton that keeps added custom notifications in a linked list, newest first; the
 * holder class creates the instance on first access.
 */
package com.meltavex.estate.im.main.helper;

import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.LinkedList;
import java.util.List;

public class CustomNotificationCache {

    public static class InstanceHolder {
        public final static CustomNotificationCache INSTANCE = new CustomNotificationCache();
    }

    public static CustomNotificationCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * message cache
     */

    private List<CustomNotification> notifications = new LinkedList<CustomNotification>();

    public void add(CustomNotification notification) {
        // Null notifications are ignored rather than stored.
        if (notification == null) {
            return;
        }
        // add to cache
        if (!notifications.contains(notification)) {
            // Inserting at index 0 keeps the newest first; contains depends on CustomNotification
            // equality and scans the whole list, so duplicates are skipped at linear cost.
            notifications.add(0, notification);
        }
    }



}
