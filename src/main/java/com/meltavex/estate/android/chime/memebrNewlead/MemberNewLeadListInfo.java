/*
 * Plain record for one team member and that member's new-lead count, built from JSON. fromJson
 * copies each key only when it is present, so a missing key leaves the default value: null for
 * strings and zero for numbers. listFromJson maps each array element through fromJson and keeps
 * their order.
 */
package com.meltavex.estate.android.chime.memebrNewlead;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MemberNewLeadListInfo {

    public String roleName;//角色名
    public long memberUserId;//用户id
    public String firstName;
    public String lastName;
    public String headUrl;//此用户的头像
    public long leadCount;//此用户的newlead数量



    /**
     * A null json yields an empty record rather than null, so callers always get an object.
     */
    public static MemberNewLeadListInfo fromJson(JsonObject json) {
        MemberNewLeadListInfo memberNewLeadListInfo = new MemberNewLeadListInfo();
        if (json == null) {
            return memberNewLeadListInfo;
        } else {
            if (json.containsKey("roleName")){
                memberNewLeadListInfo.roleName = json.getString("roleName");
            }
            if (json.containsKey("memberUserId")){
                memberNewLeadListInfo.memberUserId = json.getNum("memberUserId");
            }
            if (json.containsKey("firstName")){
                memberNewLeadListInfo.firstName = json.getString("firstName");
            }
            if (json.containsKey("lastName")){
                memberNewLeadListInfo.lastName = json.getString("lastName");
            }
            if (json.containsKey("headUrl")){
                memberNewLeadListInfo.headUrl = json.getString("headUrl");
            }
            // The count arrives under the key "count", not "leadCount".
            if (json.containsKey("count")){
                memberNewLeadListInfo.leadCount = json.getNum("count");
            }

            return memberNewLeadListInfo;
        }
    }


    /**
     * A null or empty array yields an empty list, never null. Each element is cast to JsonObject,
     * so an element of another type throws ClassCastException.
     */
    public static List<MemberNewLeadListInfo> listFromJson(JsonArray jlistism) {
        List<MemberNewLeadListInfo> listItems = new ArrayList<MemberNewLeadListInfo>();
        if (jlistism == null || jlistism.size() == 0) {
            return listItems;
        } else {
            int listSize = jlistism.size();
            for (int i = 0; i < listSize; i++) {
                listItems.add(fromJson((JsonObject) jlistism.get(i)));
            }
        }
    return  listItems;
    }
}
