/*
 * Turns a JSON array of server notifications into NotificationItem objects. parseList reads the
 * top-level fields of each element, with defaults for missing keys, and takes the title from the
 * nested notificationType object. The "content" field holds a JSON string that is parsed a second
 * time into a NotificationContentInfo. Display text such as alert text, lead name and
 * price/location is built there from app string resources and buildLocationText. The try block
 * wraps the whole loop, so an exception on element k ends parsing and returns only the first k
 * items.
 */
package com.meltavex.estate.android.chime.communicationTab.notification;

import android.text.TextUtils;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class NotificationItem {

    public long notificationId;//识别码
    public int typeId;//NotificationType中一种类型
    public long updateTime;//最近修改时间
    public NotificationContentInfo content;//不同类型对应的内容数据
    public String description;//服务端推送的文字消息
    /**
     * Copied from the "listFlag" key by parseList, and 0 when that key is absent.
     */
    public int listFlag;
    public String title;//消息头部标题

    /**
     * String fields start as "" so callers can skip null checks, but content is left null until
     * parseList assigns it.
     */
    public NotificationItem() {
        notificationId = 0;
        typeId = 0;
        updateTime = 0;
        description = "";
        listFlag = 0;
        title = "";
    }

    /**
     * Joins price and location with two spaces and falls back to the blank_character resource when
     * both are empty. For example, "$300K" and "94105" give "$300K  94105", "" and "94105" give
     * "94105", and "$300K" with "" gives "$300K  ", which trim reduces to "$300K".
     */
    private static String buildLocationText(JsonObject content) {
        StringBuilder builder = new StringBuilder();

        String price = "";
        if (content.containsKey("leadInquiryPriceDefaultDisplay")) {
            price = content.getString("leadInquiryPriceDefaultDisplay");
        }

        String postCode = "";
        if (content.containsKey("location")) {
            postCode = content.getString("location");
        }

        if (TextUtils.isEmpty(price) && TextUtils.isEmpty(postCode)) {
            builder.append(EstateApplication.getContext().getResources().getString(R.string.blank_character));
        } else {
            if (TextUtils.isEmpty(price)) {
                builder.append(postCode);
            } else {
                builder.append(price);
                builder.append("  ");
                builder.append(postCode);
            }
        }

        return builder.toString().trim();
    }

    public static List<NotificationItem> parseList(JsonArray array) {
        List<NotificationItem> list = new ArrayList<NotificationItem>();

        try {
            for (int i = 0; i < array.size(); i++) {
                NotificationItem item = new NotificationItem();
                // A non-object element throws ClassCastException here, which the outer catch turns
                // into an early return of the partial list.
                JsonObject jobj = (JsonObject) array.get(i);
                item.notificationId = jobj.containsKey("id")?jobj.getNum("id"):0;
                // getNum is read as a long, so typeId and listFlag are narrowed with an int cast.
                item.typeId = jobj.containsKey("notificationTypeId")?(int)jobj.getNum("notificationTypeId"):0;
                item.updateTime = jobj.containsKey("updateTime")?jobj.getNum("updateTime"):0;
                item.description = jobj.containsKey("description")?jobj.getString("description"):"";
                item.listFlag = jobj.containsKey("listFlag")?(int)jobj.getNum("listFlag"):0;
                JsonObject it = null;
                if (jobj.containsKey("notificationType")) {
                    it = jobj.getJsonObject("notificationType");
                }
                if (it != null) {
                    item.title = it.containsKey("title")?it.getString("title"):"";

                    //类型38和37使用副标题
                    if(item.typeId == 38
                            ||item.typeId == 37){
                        // For types 37 and 38 this overwrites the title. If subTitle is missing,
                        // the title becomes "" even when a title key was present.
                        item.title = it.containsKey("subTitle")?it.getString("subTitle"):"";
                    }
                }
                // The info object is created even when there is no "content" key, so item.content
                // is never null for items returned from parseList.
                NotificationContentInfo info = new NotificationContentInfo();

                if (jobj.containsKey("content")) {
                    // The content value is a string that holds JSON, so it is parsed again here.
                    // If it is not a JSON object, the cast throws and parsing stops.
                    JsonObject content = (JsonObject) JsonParser.parse(jobj.getString("content"));
                    info.leadId = content.containsKey("leadId") ? content.getNum("leadId") : 0;
                    info.leadRole = content.containsKey("leadRole") ? content.getString("leadRole") : "";
                    info.locationText = buildLocationText(content);

                    int routingMinute = 0;
                    if (content.containsKey("routingMinute")) {
                        routingMinute = (int) content.getNum("routingMinute");
                    }
                    // Only types 11 and 12 get alert text, with routingMinute (default 0) filled
                    // into the format string. Every other type keeps the "" set by the
                    // constructor.
                    if (item.typeId == 11) {
                        info.alertText = EstateApplication.getContext().getString(R.string.notification_new_lead_schedule_type_alert, routingMinute);
                    } else if (item.typeId == 12) {
                        info.alertText = EstateApplication.getContext().getString(R.string.notification_new_lead_order_type_alert, routingMinute);
                    }

                    StringBuilder stringB = new StringBuilder();
                    String leadFirstName = content.containsKey("leadFirstName") ? content.getString("leadFirstName") : "";
                    String leadLastName = content.containsKey("leadLastName") ? content.getString("leadLastName") : "";
                    // trim removes the joining space when one part is missing, so first name "Ann"
                    // with an empty last name gives "Ann", not "Ann ".
                    info.leadName = stringB.append(leadFirstName).append(" ").append(leadLastName).toString().trim();

                    //类型23为笔记分享
                    if (item.typeId == 23) {
                        // The fullName key replaces the first/last-name join built just above. It
                        // falls back to "" when fullName is absent, even if first and last names
                        // were present.
                        info.leadName = content.containsKey("fullName") ? content.getString("fullName") : "";
                        info.shareDescription = content.containsKey("agentFirstName") ?
                                EstateApplication.getContext().getString(R.string.notification_share_note_desc, content.getString("agentFirstName")) : "";
                        info.shareNote = content.containsKey("note") ?
                                EstateApplication.getContext().getString(R.string.notification_share_note_note, content.getString("note")) : "";
                    }
                    info.content = content.getString("content", "");
                    info.subject = content.getString("subject", "");
                    info.queryId = content.getString("queryId", "");
                    info.price = content.getString("price", "");
                    info.address = content.getString("address", "");
                    info.houseNumber = content.getString("houseNumber", "");
                    info.streetName = content.getString("streetName", "");
                    info.city = content.getString("city", "");
                    info.state = content.getString("state", "");
                    info.zipCode = content.getString("zipCode", "");
                    info.pipeline = content.getString("pipeline", "");
                    info.phoneNumber = content.getString("phoneNumber", "");
                    // Numeric fields default to 0 for phoneState and -1 for uuid, sourceId and
                    // tagId when the key is missing. The constructor leaves all of these at 0.
                    info.phoneState = content.getNum("phoneState", 0);
                    info.uuid = content.getNum("uuid", -1);
                    info.leadFullName = content.getString("leadFullName");
                    info.nimAccid = content.getString("nimAccid");
                    info.sourceId = content.getNum("sourceId", -1);
                    info.sourceName = content.getString("sourceName");
                    info.tagId = content.getNum("tagId", -1);
                    info.tagName = content.getString("tagName");
                }

                item.content = info;

                list.add(item);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 每个type都会有对应的不同的content,在此类中都封装起来
     */
    public static class NotificationContentInfo {
        public long leadId;
        public String alertText;//提示文字
        public String leadName;
        public String leadRole;
        public String locationText;//价格与位置
        public String shareDescription;
        public String shareNote;
        public String content;
        public String subject;
        public String queryId;
        public String price;
        public String address;
        public String houseNumber;
        public String streetName;
        public String city;
        public String state;
        public String zipCode;
        public String pipeline;
        public String phoneNumber;
        public long phoneState;
        public long uuid;
        public String leadFullName;
        public String nimAccid;
        public long sourceId;
        public String sourceName;
        public long tagId;
        public String tagName;

        /**
         * Only some fields are given "" here. houseNumber, streetName, city, state, zipCode,
         * pipeline, phoneNumber, sourceName and tagName stay null when parseList finds no
         * "content" key.
         */
        public NotificationContentInfo() {
            leadId = 0;
            alertText = "";
            leadName = "";
            leadRole = "";
            locationText = "";
            shareDescription = "";
            shareNote = "";
            content = "";
            subject = "";
            queryId = "";
            price = "";
            address = "";
            leadFullName = "";
            nimAccid = "";
        }
    }
}
