/*
 * Serializable record of a group's id, name, head image URL, unread count and checked flag. Both
 * constructors that take arguments start the unread count at zero, and the two-argument one also
 * fills in a fixed default image URL.
 */
package com.meltavex.estate.android.more.adapter;

import java.io.Serializable;

public class TenantInstanceItem implements Serializable {


    public long groupId;
    public String headUrl;

    public String groupName;
    public long numberUnread;


    public String getGroupName() {
        return groupName;
    }

    public boolean isCheck;


    public TenantInstanceItem() {

    }

    public TenantInstanceItem(long groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.headUrl = "https://image.example/image/fs01/user-info/20170718/20/original_65612614566191802.png";
        this.numberUnread = 0;
    }

    public TenantInstanceItem(long groupId, String groupName, String headUrl) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.headUrl = headUrl;
        this.numberUnread = 0;
    }
}
