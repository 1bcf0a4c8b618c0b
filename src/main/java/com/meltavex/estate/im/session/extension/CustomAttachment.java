/*
 * Base for the custom attachments. It holds the message type, and subclasses supply packData and
 * parseData, which toJson and fromJson wrap.
 */
package com.meltavex.estate.im.session.extension;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.meltavex.estate.utils.json.JsonObject;

/**
 * 自定义消息附件体
 *
 */

public abstract class CustomAttachment implements MsgAttachment {
    protected int type;

    CustomAttachment(int type) {
        this.type = type;
    }

    public void fromJson(JsonObject data) {
        // A null data object is skipped, so parseData in subclasses only sees non-null input from
        // this path.
        if (data != null) {
            parseData(data);
        }
    }

    public int getType() {
        return type;
    }

    @Override
    public String toJson(boolean b) {
        return CustomAttachParser.packData(type, packData());
    }

    protected abstract JsonObject packData();

    protected abstract void parseData(final JsonObject data);
}
