/*
 * Turns a custom attachment JSON string into a typed CustomAttachment and builds the matching
 * string for sending. The string is an object with a numeric "type" and an optional "data" object.
 * The type picks the subclass, and the chosen instance fills itself from the data through
 * fromJson. packData writes the same two keys, and CustomAttachment.toJson calls it.
 */
package com.meltavex.estate.im.session.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonParser;
import com.meltavex.estate.utils.json.JsonValue;

/**
 * 自定义消息附件解析器
 *
 */
public class CustomAttachParser implements MsgAttachmentParser {
    private static final String KEY_DATA = "data";
    private static final String KEY_TYPE = "type";

    @Override
    public MsgAttachment parse(String json) {
        JsonValue value = JsonParser.parse(json);
        CustomAttachment attachment = null;
        if(value != null){
            try {
                // A parsed value that is not a JSON object fails this cast. The exception is
                // caught and null is returned, just as when JsonParser yields null.
                JsonObject jsonObject = (JsonObject) value;
                int type = (int) jsonObject.getNum(KEY_TYPE);
                JsonObject data = jsonObject.getJsonObject(KEY_DATA);
                switch (type) {
                    case CustomAttachmentType.REMINDER_APPOINTMENT:
                        attachment = new AppointmentChatAttachment(type);
                        break;
                    case CustomAttachmentType.REMINDER_TASK:
                        attachment = new TaskChatAttachment(type);
                        break;
                    case CustomAttachmentType.FAIL_MESSAGE_TIPS:
                        attachment = new FailMessageAttachment();
                        break;
                    case CustomAttachmentType.SEARCHING_LISTING:
                        attachment = new ListingSearchAttachment();
                        break;
                    // 200 is the type ListingMsgAttachment gives its own constructor.
                    case 200:
                        attachment = new ListingMsgAttachment();
                        break;
                    default:
                        attachment = new DefaultCustomAttachment();
                        break;
                }
                // If fromJson throws, attachment is already assigned, so the partly filled object
                // is still returned.
                attachment.fromJson(data);
            }catch (Exception e){
                //可以记录日志
            }
        }
        return attachment;
    }

    //将各种类型的消息统一进行打包
    public static String packData(int type, JsonObject data) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.put(KEY_TYPE, type);
        // With null data the result holds only "type": for example, type 101 with no data gives an
        // object with just that key.
        if (data != null) {
            jsonObject.put(KEY_DATA, data);
        }
        return jsonObject.toJsonString();
    }
}
