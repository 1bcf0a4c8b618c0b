/*
 * Holds a failed message notice: a message type, SMS text and timestamp. These are packed under
 * the public key constants, and parseData reads them back with the same names.
 */
package com.meltavex.estate.im.session.extension;

import com.meltavex.estate.utils.json.JsonObject;

/**
 * 失败消息附件
 *
 */
public class FailMessageAttachment extends CustomAttachment {

    //消息类型
    public static final String MESSAGE_TYPE = "messageType";
    //短信内容
    public static final String SMS_CONTENT = "smsContent";
    //时间戳
    public static final String TIME_STAMP = "timeStamp";

    /**
     * 消息类型
     */
    public int messageType;

    /**
     * 短信内容
     */
    public String smsContent;

    /**
     * 时间戳
     */
    public long timeStamp;

    public FailMessageAttachment(){
        super(CustomAttachmentType.FAIL_MESSAGE_TIPS);
    }

    /**
     * Both constructors fix the attachment type to FAIL_MESSAGE_TIPS. The int passed here becomes
     * messageType, not the attachment type.
     */
    public FailMessageAttachment(int type, String content,long time) {
        super(CustomAttachmentType.FAIL_MESSAGE_TIPS);
        this.messageType = type;
        this.smsContent = content;
        this.timeStamp = time;
    }

    @Override
    public JsonObject packData() {
        JsonObject data = new JsonObject();
        data.put(MESSAGE_TYPE, messageType);
        data.put(SMS_CONTENT, smsContent);
        data.put(TIME_STAMP, timeStamp);
        return data;
    }

    @Override
    public void parseData(JsonObject data) {
        // The number read back is narrowed to int to match messageType.
        this.messageType = (int) data.getNum(MESSAGE_TYPE);
        this.smsContent = data.getString(SMS_CONTENT);
        this.timeStamp = data.getNum(TIME_STAMP);
    }
}
