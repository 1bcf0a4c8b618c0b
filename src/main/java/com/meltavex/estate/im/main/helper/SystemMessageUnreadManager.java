/*
 * Eagerly created single instance holding an unread count that starts at zero.
 */
package com.meltavex.estate.im.main.helper;

public class SystemMessageUnreadManager {

    private static SystemMessageUnreadManager instance = new SystemMessageUnreadManager();

    private int unreadCount = 0;
}
