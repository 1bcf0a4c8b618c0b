/*
 * Maps a paged notification response: the outer class carries paging flags and a list of
 * Notification entries, each of which embeds a NotificationType decoded from a nested JSON object.
 * Gson fills every field by its @SerializedName key, and Lombok supplies getters, equals, hashCode
 * and toString, so comparing two lists compares their nested entries field by field.
 * NotificationContent is a separate mapping that no field here refers to; it is filled only when
 * JSON is decoded into it directly.
 */
package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * <h1>消息列表</h1>
 */
@Getter
@EqualsAndHashCode
@ToString
public class NotificationList {
    @SerializedName("size")
    private int size;
    /**
     * For this boolean, Lombok uses the field name itself as the getter, isDeleteLocalCache(),
     * while hasMore gets isHasMore(); a missing key reads as false.
     */
    @SerializedName("isDeleteLocalCache")
    private boolean isDeleteLocalCache;
    @SerializedName("hasMore")
    private boolean hasMore;
    /**
     * A response without the notificationList key leaves this null, not an empty list.
     */
    @SerializedName("notificationList")
    private List<Notification> notificationList;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static class Notification {
        @SerializedName("id")
        private int id;
        @SerializedName("userId")
        private long userId;
        @SerializedName("notificationTypeId")
        private int notificationTypeId;
        /**
         * Declared as String, so Gson expects a JSON string here; a JSON object under this key
         * would make decoding throw instead of filling NotificationContent.
         */
        @SerializedName("content")
        private String content;
        @SerializedName("state")
        private int state;
        @SerializedName("pushState")
        private int pushState;
        @SerializedName("createTime")
        private long createTime;
        @SerializedName("updateTime")
        private long updateTime;
        /**
         * Decoded from a nested JSON object through the NotificationType mapping below; a missing
         * key leaves it null.
         */
        @SerializedName("notificationType")
        private NotificationType notificationType;
        @SerializedName("description")
        private String description;
        @SerializedName("mergeCount")
        private int mergeCount;
        @SerializedName("listFlag")
        private int listFlag;

        @Getter
        @EqualsAndHashCode
        @ToString
        public static class NotificationType {
            @SerializedName("id")
            private int id;
            @SerializedName("title")
            private String title;
            @SerializedName("subTitle")
            private String subTitle;
            @SerializedName("text")
            private String text;
            @SerializedName("linkFlag")
            private int linkFlag;
            @SerializedName("pushFlag")
            private int pushFlag;
            @SerializedName("mergeFlag")
            private int mergeFlag;
            @SerializedName("updateTime")
            private long updateTime;
        }

        @Getter
        @EqualsAndHashCode
        @ToString
        public static class NotificationContent {
            @SerializedName("leadId")
            private long leadId;
            @SerializedName("leadRole")
            private String leadRole;
            @SerializedName("newLeadCount")
            private int newLeadCount;
            @SerializedName("leadEmail")
            private String leadEmail;
            @SerializedName("location")
            private String location;
            @SerializedName("leadInquiryPriceDefaultDisplay")
            private String leadInquiryPriceDefaultDisplay;
            /**
             * Gson reads this as an int, so a fractional JSON number here makes decoding throw a
             * JsonSyntaxException.
             */
            @SerializedName("routingMinute")
            private int routingMinute;
            @SerializedName("leadFirstName")
            private String leadFirstName;
            @SerializedName("leadLastName")
            private String leadLastName;
            @SerializedName("agentFirstName")
            private String agentFirstName;
            @SerializedName("note")
            private String note;
            @SerializedName("content")
            private String content;
            @SerializedName("subject")
            private String subject;
            @SerializedName("queryId")
            private String queryId;
            @SerializedName("price")
            private String price;
            @SerializedName("address")
            private String address;
            @SerializedName("houseNumber")
            private String houseNumber;
            @SerializedName("streetName")
            private String streetName;
            @SerializedName("city")
            private String city;
            /**
             * Unlike the int state of Notification, this state key maps to a String, since each
             * class binds its own fields.
             */
            @SerializedName("state")
            private String state;
            @SerializedName("zipCode")
            private String zipCode;
            @SerializedName("pipeline")
            private String pipeline;
            @SerializedName("fullName")
            private String fullName;
        }
    }

}
