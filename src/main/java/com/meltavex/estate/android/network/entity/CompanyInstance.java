/*
 * Gson-mapped company context with base, user and team ids, a display name, a head image URL, and
 * unread counts for notifications, reminders and opportunities.
 */
package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class CompanyInstance {
    /**
     * Shared mutable instance: Lombok's setters let any caller change it, and every reader of this
     * field sees the same values.
     */
    public static final CompanyInstance instance = new CompanyInstance();
    @SerializedName("baseId")
    private long baseId;
    @SerializedName("userId")
    private long userId;
    @SerializedName("teamId")
    private long teamId;
    @SerializedName("displayCompanyName")
    private String displayCompanyName;
    @SerializedName("headUrl")
    private String headUrl;
    @SerializedName("notificationUnread")
    private long notificationUnread;
    @SerializedName("reminderUnread")
    private long reminderUnread;
    @SerializedName("opportunityUnread")
    private long opportunityUnread;

}
