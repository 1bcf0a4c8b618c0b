/*
 * Carries a listing search result: a text message plus a list of links. Each link is kept as the
 * JSON text of one element of the "link" array.
 */
package com.meltavex.estate.im.session.extension;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 自定义搜索房源消息体
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ListingSearchAttachment extends CustomAttachment {
    /**
     * 文本说明消息
     */
    private String message;

    /**
     * 推荐房源链接集合
     */
    private List<String> link = new ArrayList<>();


    /**
     * Package-private. CustomAttachParser builds it for SEARCHING_LISTING.
     */
    ListingSearchAttachment() {
        super(CustomAttachmentType.SEARCHING_LISTING);
    }

    public String getMessage() {
        return message;
    }

    @Override
    protected JsonObject packData() {
        JsonObject json = new JsonObject();
        json.put("message", message);
        // Each entry is the JSON text parseData kept, so it goes back as that JSON value.
        JsonArray jsonArray = new JsonArray();
        for (String item : link) {
            jsonArray.add(JsonValue.parseValue(item));
        }
        json.put("link", jsonArray);
        return json;
    }

    @Override
    protected void parseData(JsonObject data) {
        this.message = data.getString("message");
        JsonArray jsonArray = data.getJsonArray("link");
        // A missing "link" array leaves the list as it was. Elements are appended, so entries from
        // an earlier parseData call on the same object stay.
        if(jsonArray != null){
            for (int i = 0; i < jsonArray.size(); i++) {
                String json = jsonArray.get(i).toJsonString();
                link.add(json);
            }
        }

    }
}
