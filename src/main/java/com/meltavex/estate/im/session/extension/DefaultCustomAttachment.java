/*
 * Holds an unrecognised attachment's data as raw JSON text and turns it back into an object when
 * serialised.
 */
package com.meltavex.estate.im.session.extension;

import com.meltavex.estate.utils.json.JsonObject;

/**
 * 自定义消息附件体
 *
 */
public class DefaultCustomAttachment extends CustomAttachment {
    private String content;

    public DefaultCustomAttachment() {
        super(0);
    }

    public String getContent() {
        return content;
    }

    @Override
    protected JsonObject packData() {
        JsonObject object = null;
        // A null or unparsable content is swallowed here and null is returned.
        // CustomAttachParser.packData then omits the "data" key.
        try {
            object = JsonObject.parseObject(content);
        }catch (Exception e){
        }
        return object;
    }

    @Override
    protected void parseData(JsonObject data) {
        content = data.toJsonString();
    }
}
