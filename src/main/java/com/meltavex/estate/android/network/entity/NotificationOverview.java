/*
 * Maps a notification summary response into a list of Aggregation entries, each decoded by Gson
 * from its JSON keys and given Lombok getters, equals, hashCode and toString.
 */
package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * <h1>消息列表总览</h1>
 */
@Getter
@EqualsAndHashCode
@ToString
public class NotificationOverview {
    @SerializedName("aggregationList")
    private List<Aggregation> aggregationList;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static class Aggregation {
        @SerializedName("title")
        private String title;
        @SerializedName("count")
        private int count;
        @SerializedName("updateTime")
        private long updateTime;
        @SerializedName("listFlag")
        private int listFlag;
        /**
         * The JSON key is unRead while the getter is getUnReadCount(), so the field can be renamed
         * without breaking decoding only while this annotation keeps the key.
         */
        @SerializedName("unRead")
        private int unReadCount;
    }
}
