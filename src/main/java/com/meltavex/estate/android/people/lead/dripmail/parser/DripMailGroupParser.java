/*
 * Builds DripMailGroup objects from JSON. parseList walks the "dripmailList" array of a response
 * and passes each object element to parse. parse copies each known key into the matching field.
 * Absent keys leave 0 or an empty string, and the returned list is never null.
 */
package com.meltavex.estate.android.people.lead.dripmail.parser;

import android.text.TextUtils;

import com.meltavex.estate.android.people.lead.dripmail.model.DripMailGroup;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class DripMailGroupParser {

    /**
     * Returns null only when the argument is null.
     */
    public static DripMailGroup parse(JsonObject object) {
        DripMailGroup dripMail = null;
        if (object != null) {
            dripMail = new DripMailGroup();
            dripMail.id = object.containsKey("id") ? object.getNum("id")
                    : 0;
            dripMail.dripmailId = object.containsKey("dripmailId") ? object.getNum("dripmailId")
                    : 0;
            // The group name comes from the "dripmailName" key, not from "name".
            dripMail.name = object.containsKey("dripmailName") ? object.getString("dripmailName")
                    : "";

            // nextSendTime arrives as a string and is parsed as a decimal long. An absent or empty
            // value leaves the field at 0, and text that is not a number, such as "12a", makes
            // Long.parseLong throw NumberFormatException out of this method.
            String nextSendTimeStr = object.containsKey("nextSendTime") ? object.getString("nextSendTime")
                    : "";

            if (!TextUtils.isEmpty(nextSendTimeStr)){
                dripMail.nextSendTime = Long.parseLong(nextSendTimeStr);
            }

            dripMail.sendCount = object.containsKey("sendCount") ? object.getNum("sendCount")
                    : 0;

            dripMail.templateNum = object.containsKey("templateNum") ? (int)object.getNum("templateNum")
                    : 0;

            dripMail.startTime = object.containsKey("startTime") ? object.getNum("startTime")
                    : 0;

            dripMail.state = object.containsKey("state") ? (int)object.getNum("state")
                    :0;
        }

        return dripMail;
    }

    /**
     * Skips elements that are not JSON objects; a missing or empty array gives an empty list, and
     * kept entries stay in array order.
     */
    public static List<DripMailGroup> parseList(JsonObject jsonObject){
        List<DripMailGroup> list = new ArrayList<>();
        if(jsonObject!=null){
            JsonArray jsonArray = jsonObject.containsKey("dripmailList")?jsonObject.getJsonArray("dripmailList"):null;
            if(jsonArray!=null&&jsonArray.size()>0){
                for(int i = 0 ;i < jsonArray.size();++i) {
                    JsonValue val = jsonArray.get(i);
                    if(val!=null&&val instanceof JsonObject){
                        DripMailGroup templateModel = parse((JsonObject) val);
                        if(templateModel!=null){
                            list.add(templateModel);
                        }
                    }
                }
            }
        }
        return list;
    }
}
