/*
 * Holds one notification header entry and builds the list of them from the server's aggregation
 * array, using defaults for missing keys.
 */
package com.meltavex.estate.android.chime.communicationTab.notification;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:通知页面的头信息
 */
public class NotificationHeadInfo {
    /**
     * 头标题
     */
    public String title;
    /**
     * 更新时间
     */
    public long updateTime;
    /**
     * 当前头的数量
     */
    public int count;
    /**
     * 是否标记为未读
     */
    public boolean flagged;
    /**
     * 未读数量
     */
    public int unreadCount;

    /**
     * 解析出来响应的头信息
     *
     * @param jsonArray
     * @return
     */
    public static List<NotificationHeadInfo> parseList(JsonArray jsonArray) {
        List<NotificationHeadInfo> infoList = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            NotificationHeadInfo info = new NotificationHeadInfo();
            JsonObject obj = (JsonObject) jsonArray.get(i);
            // Only a listFlag of exactly 1 marks the entry flagged. Missing keys fall back to 0,
            // false or an empty title, so partial objects still parse.
            int listFlag = obj.containsKey("listFlag") ? (int) obj.getNum("listFlag") : 0;
            info.flagged = listFlag == 1;
            info.count = obj.containsKey("count") ? (int) obj.getNum("count") : 0;
            info.title = obj.containsKey("title") ? obj.getString("title") : "";
            info.updateTime = obj.containsKey("updateTime") ? obj.getNum("updateTime") : 0L;
            // The unread count comes from the "unRead" key.
            info.unreadCount = obj.containsKey("unRead") ? (int) obj.getNum("unRead") : 0;
            infoList.add(info);
        }
        return infoList;
    }
}
