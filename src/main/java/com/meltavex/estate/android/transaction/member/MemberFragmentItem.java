/*
 * Holds one transaction member's profile and turns server JSON into it, one object at a time
 * through parseFromJson or as a list through parseMemberList. parseFromJson fills the receiver's
 * own fields and derives fullName from the name parts. parseMemberList builds fresh items and
 * leaves the receiver's fields untouched, so it is usually called on the shared object from
 * getInstance.
 */
package com.meltavex.estate.android.transaction.member;

import android.text.TextUtils;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MemberFragmentItem {
    public long memberRecordId;
    public String firstName;
    public String lastName;
    /**
     * Set only by parseFromJson, from the trimmed first and last names; parseMemberList never sets
     * it, so list items keep null.
     */
    public String fullName;
    public String headUrl;
    public int role;
    public String roleName;
    public int team;
    public String phoneNumber;
    /**
     * parseMemberList fills this from the "memberId" key but parseFromJson reads "memberUserId",
     * so the two parsers expect different key names for the same field.
     */
    public long memberUserId;
    /**
     * Neither parser touches this flag; it stays false until other code sets it.
     */
    public boolean selected = false;
    public String email;
    /**
     * Only parseFromJson reads docSwitch and taskSwitch, so items from parseMemberList keep false
     * for both.
     */
    public boolean docSwitch;
    public boolean taskSwitch;
    public boolean user;
    
    private static MemberFragmentItem instance;
    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static MemberFragmentItem getInstance() {
        if(instance == null) {
            instance = new MemberFragmentItem();
        }
        return instance;
    }
    
    /**
     * Walks the "member" array and builds one new item per element, in array order. The loop runs
     * only when the outer object has at least one key; otherwise an empty list is returned.
     */
    public List<MemberFragmentItem> parseMemberList(JsonObject jsonObject) {
        List<MemberFragmentItem> list = new ArrayList<MemberFragmentItem>();
        JsonArray array = jsonObject.getJsonArray("member");
        if(jsonObject.size() > 0) {
            for(int i = 0;i < array.size(); i++) {
                MemberFragmentItem item= new MemberFragmentItem();
                // Each element is cast to JsonObject, so an element of any other type throws
                // ClassCastException.
                JsonObject indexObject = (JsonObject)array.get(i);
                item.memberRecordId = indexObject.getNum("id");
                item.firstName = indexObject.getString("firstName");
                item.lastName = indexObject.getString("lastName");
                item.headUrl= indexObject.getString("headUrl");
                item.role = (int)indexObject.getNum("role");
                item.roleName = indexObject.getString("roleName");
                item.team= (int)indexObject.getNum("isTeam");
                item.phoneNumber = indexObject.getString("phoneNumber");
                item.memberUserId = indexObject.getNum("memberId");
                item.email = indexObject.getString("email");
                item.user = indexObject.getBool("isUser");
                list.add(item);
            }
        }
        return list;
    }
    
    /**
     * A null argument leaves every field as it was.
     */
    public void parseFromJson(JsonObject jsonObject) {
        if(jsonObject != null) {
            memberRecordId = jsonObject.getNum("id");
            firstName = jsonObject.getString("firstName");
            lastName = jsonObject.getString("lastName");
            headUrl = jsonObject.getString("headUrl");
            role = (int)jsonObject.getNum("role");
            roleName = jsonObject.getString("roleName");
            team = (int) jsonObject.getNum("isTeam");
            phoneNumber = jsonObject.getString("phoneNumber");
            memberUserId = jsonObject.getNum("memberUserId");
            email = jsonObject.getString("email");
            user = jsonObject.getBool("isUser");
            docSwitch = jsonObject.getBool("docSwitch");
            taskSwitch = jsonObject.getBool("taskSwitch");
            // TextUtils.isEmpty treats null and zero length as empty. First " Ann " with last
            // "Lee" gives "Ann Lee", and first "Ann" with a null last gives "Ann". If both are
            // empty, fullName keeps its earlier value.
            if(!TextUtils.isEmpty(firstName) && !TextUtils.isEmpty(lastName)) {
                StringBuffer sb = new StringBuffer();
                sb.append(firstName.trim())
                  .append(" ")
                  .append(lastName.trim());
                fullName = new String(sb);
            }else if(!TextUtils.isEmpty(firstName)) {
                fullName = new String(firstName.trim());
            }else if(!TextUtils.isEmpty(lastName)) {
                fullName = new String(lastName.trim());
            }
            
        }
    } 
}
