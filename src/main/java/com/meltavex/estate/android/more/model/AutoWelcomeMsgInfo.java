/*
 * Holds one automatic welcome SMS rule read from JSON, and keeps its start and end times both as
 * raw values and as 12-hour display text. parse builds each list entry through the JSON
 * constructor.
 */
package com.meltavex.estate.android.more.model;

import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AutoWelcomeMsgInfo implements Serializable{
    public long id;
    public String smsName = "";
    public String smsContent = "";
    public long startTime;
    public long endTime;
    public int status;
    public String startTimeS = "";//默认展示时间，格式：07:00 AM
    public String endTimeS = "";//默认展示时间，格式：07:00 PM

    /**
     * A null or empty array yields an empty list, and each element must be a JsonObject.
     */
    public static List<AutoWelcomeMsgInfo> parse(JsonArray jsonArray) {
        List<AutoWelcomeMsgInfo> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = (JsonObject) jsonArray.get(i);
                AutoWelcomeMsgInfo autoWelcomeMsgInfo = new AutoWelcomeMsgInfo(jsonObject);
                list.add(autoWelcomeMsgInfo);
            }
        }
        return list;
    }

    /**
     * With a null object every field keeps its initializer, so the display strings stay empty
     * rather than null. Keys are read without containsKey checks.
     */
    public AutoWelcomeMsgInfo(JsonObject jsonObject) {
        if (jsonObject != null) {
            id = jsonObject.getNum("id");
            smsName = jsonObject.getString("smsName");
            smsContent = jsonObject.getString("smsContent");
            startTime = jsonObject.getNum("startTime");
            // Each display string is formatted right after its raw time is read, with the pattern
            // hh:mm a, giving text such as 09:30 AM.
            startTimeS = DateFormat.formatWithPattern("hh:mm a", startTime);
            endTime = jsonObject.getNum("endTime");
            endTimeS = DateFormat.formatWithPattern("hh:mm a", endTime);
            status = (int) jsonObject.getNum("status");
        }
    }

    public AutoWelcomeMsgInfo() {

    }
}
