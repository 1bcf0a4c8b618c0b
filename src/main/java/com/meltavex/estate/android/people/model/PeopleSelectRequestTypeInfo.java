/*
 * Turns a JSON array of type strings into a list of entries, each marking whether its type appears
 * in a comma-separated condition string. listFromJsonArray casts each element and passes it to
 * fromJsonString, which splits the conditions and asks containsString for an exact, case-sensitive
 * match.
 */
package com.meltavex.estate.android.people.model;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonString;

import java.util.ArrayList;
import java.util.List;

public class PeopleSelectRequestTypeInfo {
    public String type = "";
    public boolean matched = false;

    public static boolean containsString(String type, String[] conditions) {
        if (conditions != null && conditions.length > 0) {
            for (String condition : conditions) {
                if (condition.equals(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static PeopleSelectRequestTypeInfo fromJsonString(JsonString o, String conditionStr) {
        PeopleSelectRequestTypeInfo peopleSelectRequestTypeInfo = new PeopleSelectRequestTypeInfo();
        // A null or empty condition string marks nothing as matched, and a null element still
        // yields an entry with an empty type.
        if (conditionStr == null || conditionStr.equals("")) {
            if (o != null) {
                peopleSelectRequestTypeInfo.type = o.toString();
                peopleSelectRequestTypeInfo.matched = false;
            }
        } else {
            if (o != null) {
                peopleSelectRequestTypeInfo.type = o.toString();
                // Split does not trim, so for "a, b" the second condition is " b" and the type "b"
                // is not matched.
                String[] conditions = conditionStr.split(",");
                peopleSelectRequestTypeInfo.matched = containsString(peopleSelectRequestTypeInfo.type, conditions);
            }
        }
        return peopleSelectRequestTypeInfo;
    }

    public static List<PeopleSelectRequestTypeInfo> listFromJsonArray(JsonArray jsonArray, String conditionStr) {
        List<PeopleSelectRequestTypeInfo> peopleSelectRequestTypeInfoList = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                Object o = jsonArray.get(i);
                peopleSelectRequestTypeInfoList.add(fromJsonString((JsonString) o, conditionStr));
            }
        }
        return peopleSelectRequestTypeInfoList;
    }
}
