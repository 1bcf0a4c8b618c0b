/*
 * Builds a PushInfoModel from a push JSON object. Every public field starts with a default, and a
 * field is overwritten only when its key is present with a non-empty value. The nested
 * notificationContent arrives as JSON text; it is parsed separately and fills the link, lead and
 * count fields as well as the NotificationContent and ChatBoxAndTextMsg holders. For pushType 8,
 * the operate sub-model is read from the top-level object. Any exception stops parsing at that
 * point but keeps the fields already set, and notificationTitle and notificationText are then
 * copied from title and content.
 */
package com.meltavex.estate.android.talk.pushModel;

import android.text.TextUtils;
import android.util.Log;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonParser;

/**
 * @Description: push info
 */

public class PushInfoModel {
    /**
     * PushManager reads these fields without null checks, so the string defaults are empty or "0"
     * rather than null.
     */
    public String content = "";
    /**
     * -1 means the payload carried no usable pushtype, so no case in PushManager's switch matches
     * it.
     */
    public int pushType = -1;
    public int reminderType = -1;
    public String newLeadCount = "0";
    public String leadId = "0";
    public String extraCount = "0";
    public String notificationTitle = "";   //notification only title
    public String notificationText = "";    //notification only text
    public String title = "";
    public OperatePushModel operatePush;
    public String link = "";
    public String notificationLeadId = "0";
    public String notificationTypeId = "0";
    public String pushId = "";
    public String queryId = "";
    public String subject = "";
    public String adminFirstName = "";
    public String instanceName = "";
    /**
     * Stays 0 when userId is missing or cannot be parsed.
     */
    public long userId = 0;
    /**
     * Stays null unless notificationContent is present and parses to a non-null object.
     */
    public NotificationContent notificationContent;
    public ChatBoxAndTextMsg chatBoxAndTextMsg;

    public static PushInfoModel fromJson(JsonObject jsonObject) {
        PushInfoModel pushModel = new PushInfoModel();
        try {
            // The title falls back to the R.string.chime resource both when the key is missing and
            // when its value is empty.
            if (jsonObject.containsKey("title")) {
                if (!TextUtils.isEmpty(jsonObject.getString("title"))) {
                    pushModel.title = jsonObject.getString("title");
                } else {
                    pushModel.title = EstateApplication.getContext().getResources().getString(R.string.chime);
                }
            } else {
                pushModel.title = EstateApplication.getContext().getResources().getString(R.string.chime);
            }

            if (jsonObject.containsKey("content") && !TextUtils.isEmpty(jsonObject.getString("content"))) {
                pushModel.content = jsonObject.getString("content");
            }
            if (jsonObject.containsKey("pushtype") && !TextUtils.isEmpty(jsonObject.getString("pushtype"))) {
                // pushtype is read as a string and then parsed, so "5" becomes 5; a non-numeric
                // value throws to the outer catch, and every later field keeps its default.
                pushModel.pushType = Integer.parseInt(jsonObject.getString("pushtype"));
            }
            if (jsonObject.containsKey("leadId") && !TextUtils.isEmpty(jsonObject.getString("leadId"))) {
                pushModel.leadId = jsonObject.getString("leadId");
            }
            if (jsonObject.containsKey("extraCount") && !TextUtils.isEmpty(jsonObject.getString("extraCount"))) {
                pushModel.extraCount = jsonObject.getString("extraCount");
            }
            if (jsonObject.containsKey("reminderType") && !TextUtils.isEmpty(jsonObject.getString("reminderType"))) {
                pushModel.reminderType = Integer.parseInt(jsonObject.getString("reminderType"));
            }
            if (jsonObject.containsKey("notificationTypeId") && !TextUtils.isEmpty(jsonObject.getString("notificationTypeId"))) {
                pushModel.notificationTypeId = jsonObject.getString("notificationTypeId");
            }
            if (jsonObject.containsKey("instanceName") && !TextUtils.isEmpty(jsonObject.getString("instanceName"))) {
                pushModel.instanceName = jsonObject.getString("instanceName");
            }

            if (jsonObject.containsKey("userId") && !TextUtils.isEmpty(jsonObject.getString("userId"))) {
                // The inner try keeps a bad userId from ending the parse: it is logged, userId
                // stays 0 and parsing goes on.
                try {
                    pushModel.userId = Long.parseLong(jsonObject.getString("userId"));
                }catch (NumberFormatException ex){
                    Log.w("PUSH_INFO_MODEL", "userId parseLong failed, userId = " + jsonObject.getString("userId"));
                }
            }


            if (jsonObject.containsKey("notificationContent")) {
                // The value is read as a string and parsed a second time, then cast to JsonObject.
                JsonObject notificationObject = (JsonObject) JsonParser.parse(jsonObject.getString("notificationContent"));

                if (notificationObject != null) {
                    if (notificationObject.containsKey("link") && !TextUtils.isEmpty(notificationObject.getString("link"))) {
                        pushModel.link = notificationObject.getString("link");
                    }
                    if (notificationObject.containsKey("leadId")) {
                        // leadId is read as a number with a default of 0 and then turned into
                        // text, so 123 becomes "123".
                        pushModel.notificationLeadId = String.valueOf(notificationObject.getNum("leadId", 0L));
                    }
                    if (notificationObject.containsKey("newLeadCount") && !TextUtils.isEmpty(notificationObject.getString("newLeadCount"))) {
                        pushModel.newLeadCount = notificationObject.getString("newLeadCount");
                    }
                    //onlineChat消息直送客户信息
                    if (notificationObject.containsKey("queryId") && !TextUtils.isEmpty(notificationObject.getString("queryId"))){
                        pushModel.queryId = notificationObject.getString("queryId");
                    }
                    if (notificationObject.containsKey("subject") && !TextUtils.isEmpty(notificationObject.getString("subject"))){
                        pushModel.subject = notificationObject.getString("subject");
                    }
                    if (notificationObject.containsKey("adminFirstName") && !TextUtils.isEmpty(notificationObject.getString("adminFirstName"))){
                        pushModel.adminFirstName = notificationObject.getString("adminFirstName");
                    }
                    // Both holders are created whenever the nested object parses, even if their
                    // keys are absent, so PushManager's null checks on them pass and it adds their
                    // extras.
                    pushModel.notificationContent = new NotificationContent();
                    pushModel.notificationContent.phoneNumber = notificationObject.getString("phoneNumber");
                    // The numeric call fields are read with getNum, which takes no default here,
                    // unlike the leadId read above.
                    pushModel.notificationContent.phoneState = (int)notificationObject.getNum("phoneState");
                    pushModel.notificationContent.uuid = notificationObject.getNum("uuid");
                    pushModel.notificationContent.sourceId = (int)notificationObject.getNum("sourceId");
                    pushModel.notificationContent.sourceName = notificationObject.getString("sourceName");
                    pushModel.notificationContent.tagId = notificationObject.getNum("tagId");
                    pushModel.notificationContent.tagName = notificationObject.getString("tagName");

                    pushModel.chatBoxAndTextMsg = new ChatBoxAndTextMsg();
                    if (notificationObject.containsKey("leadFullName") && !TextUtils.isEmpty(notificationObject.getString("leadFullName"))){
                        pushModel.chatBoxAndTextMsg.leadFullName = notificationObject.getString("leadFullName");
                    }
                    if (notificationObject.containsKey("nimAccid") && !TextUtils.isEmpty(notificationObject.getString("nimAccid"))){
                        pushModel.chatBoxAndTextMsg.nimAccid = notificationObject.getString("nimAccid");
                    }

                }
            }
            // 8 is PushManager.PUSH_TYPE_OPERATE. The operate model reads redirectUrl from the
            // top-level object, not from notificationContent.
            if (pushModel.pushType == 8){
                pushModel.operatePush = OperatePushModel.fromJson(jsonObject);
            }

            if (jsonObject.containsKey("pushId") && !TextUtils.isEmpty(jsonObject.getString("pushId"))) {
                pushModel.pushId = jsonObject.getString("pushId");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // the notification shows the title (default "chime") and the content as text
        pushModel.notificationTitle = pushModel.title;
        pushModel.notificationText = pushModel.content;
        return pushModel;
    }
}
