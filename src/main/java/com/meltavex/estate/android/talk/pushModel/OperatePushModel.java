/*
 * Holds an operate push's redirect URL; fromJson leaves redirectUrl null when the object is null
 * or lacks that key.
 */
package com.meltavex.estate.android.talk.pushModel;

import com.meltavex.estate.utils.json.JsonObject;

/**
 * @Description: operate push
 */

public class OperatePushModel {
    public String redirectUrl;

    public static OperatePushModel fromJson(JsonObject jsonObject) {
        OperatePushModel pushModel = new OperatePushModel();
        if (jsonObject != null && jsonObject.containsKey("redirectUrl"))
            pushModel.redirectUrl = jsonObject.getString("redirectUrl");
        return pushModel;
    }
}
