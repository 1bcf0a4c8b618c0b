package com.meltavex.estate.android.people.model;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class PipeLineStageInfo {
    /**
     * stage id
     */
    public long id;
    /**
     * stage name
     */
    public String name = null;
    /**
     * stage lead count
     */
    public int count;
    /**
     * stage last activity time
     */
    public long lastActivityTime;
    /**
     * stage final
     */
    public boolean isFinal;

    public PipeLineStageInfo() {
    }

    public PipeLineStageInfo(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * parse stage list
     *
     * @param jsonArray the stage array
     * @return the stage list
     */
    public static List<PipeLineStageInfo> parseList(JsonArray jsonArray) {
        List<PipeLineStageInfo> stageList = new ArrayList<PipeLineStageInfo>();
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                PipeLineStageInfo stageInfo = new PipeLineStageInfo();
                // Every element must be a JsonObject, or the cast throws ClassCastException.
                JsonObject jsonObject = (JsonObject) jsonArray.get(i);
                // Missing keys fall back to 0 or "", so parsed stages never have a null name from
                // a missing key.
                stageInfo.id = jsonObject.containsKey("id") ? jsonObject.getNum("id") : 0;
                stageInfo.name = jsonObject.containsKey("name") ? jsonObject.getString("name") : "";
                stageInfo.lastActivityTime = jsonObject.containsKey("lastActivityTime") ? jsonObject.getNum("lastActivityTime") : 0;
                stageInfo.count = jsonObject.containsKey("count") ? (int) jsonObject.getNum("count") : 0;
                stageInfo.isFinal = jsonObject.getBool("final");
                stageList.add(stageInfo);
            }
        }
        return stageList;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PipeLineStageInfo) {
            PipeLineStageInfo otherInfo = (PipeLineStageInfo) obj;

            // All fields are compared, so the same stage with a new count or activity time is not
            // equal. A null name equals only a null name; the no-arg constructor leaves it null.
            return otherInfo.id == id && otherInfo.count == count && otherInfo.lastActivityTime == lastActivityTime && (otherInfo.name == null ? name == null : otherInfo.name.equals(name)) && otherInfo.isFinal == isFinal;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + count;
        result = 31 * result + (int) (lastActivityTime ^ (lastActivityTime >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (isFinal ? 1 : 0);
        return result;
    }
}
