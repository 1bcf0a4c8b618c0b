/*
 * Adds the chat, Commu and new-lead unread counts kept by SettingManager and pushes the total to
 * the launcher icon badge through ShortcutBadger.
 */
package com.meltavex.estate.android.desktop;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.notificationManager.badger.ShortcutBadger;

public class BadgerUpdateService {

    public static void updateBadgeCount(){
        int chatCount = SettingManager.getInstance().getChatUnreadCount();
        int dongtaiCount = SettingManager.getInstance().getCommuUnreadCount();
        int newLeadCount = SettingManager.getInstance().getNewLeadUnreadCount();
        // The counts are plain int addition; for example, 2 chat, 5 Commu and 1 new-lead give a
        // badge of 8.
        int count=dongtaiCount + newLeadCount+chatCount;
        ShortcutBadger.applyCount(EstateApplication.getContext(), count);
    }
}
