/*
 * Row model for the lead phone table: one instance per phone number, carrying the owning lead's
 * id, names, type description and creation time. Instances are built from a database cursor or a
 * lead JSON object. toContentValues writes back the same column keys that fromCursor reads, so a
 * saved row reads back into the same fields.
 */
package com.meltavex.estate.android.dialerlisten.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class LeadPhoneInfo {
    public long leadId;
    public String firstName;
    public String lastName;
    public String leadTypeDesc;
    public String phoneNumber;
    public long createTime;

    /**
     * Reads the cursor's current row, so the caller must position the cursor first. A null cursor
     * yields null, and a missing column makes getColumnIndexOrThrow throw
     * IllegalArgumentException.
     */
    public static LeadPhoneInfo fromCursor(Cursor cursor) {
        LeadPhoneInfo phoneInfo = null;
        if(cursor == null) {
            return phoneInfo;
        }

        phoneInfo = new LeadPhoneInfo();
        phoneInfo.leadId = cursor.getLong(cursor.getColumnIndexOrThrow("leadid"));
        phoneInfo.firstName = cursor.getString(cursor.getColumnIndexOrThrow("firstname"));
        phoneInfo.lastName = cursor.getString(cursor.getColumnIndexOrThrow("lastname"));
        phoneInfo.leadTypeDesc = cursor.getString(cursor.getColumnIndexOrThrow("leadtypedes"));
        phoneInfo.phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow("phonenumber"));
        phoneInfo.createTime = cursor.getLong(cursor.getColumnIndexOrThrow("createtime"));
        return phoneInfo;
    }

    /**
     * Flattens one lead into a list with one entry per phone number. Null input gives null;
     * otherwise the list is non-null but may be empty.
     */
    public static List<LeadPhoneInfo> fromJson(JsonObject result) {
        List<LeadPhoneInfo> phoneInfoList = null;
        if(result == null) {
            return phoneInfoList;
        }

        long leadId = result.getNum("leadId");
        String firstName = result.getString("firstName");
        String lastName = result.getString("lastName");
        String leadTypeDesc = result.getString("leadListingTypeDesc");
        long createTime = result.getNum("createTime");

        // Example: a lead whose phoneList has 2 numbers, plus one family member with 1 number,
        // yields 3 entries. The first two carry the lead's names and the third carries the
        // member's names.
        phoneInfoList = new ArrayList<>();

        // 获取联系人电话号码
        JsonArray phoneNumbers = result.getJsonArray("phoneList");
        if(phoneNumbers != null && phoneNumbers.size() > 0) {
            int length = phoneNumbers.size();
            for(int index = 0; index < length; index ++) {
                LeadPhoneInfo phoneInfo = new LeadPhoneInfo();
                phoneInfo.leadId = leadId;
                phoneInfo.firstName = firstName;
                phoneInfo.lastName = lastName;
                phoneInfo.leadTypeDesc = leadTypeDesc;
                // Each element's string form is stored as the number unchanged; nothing is cleaned
                // or deduplicated, so a repeated number gives repeated entries.
                phoneInfo.phoneNumber = phoneNumbers.get(index).toString();
                phoneInfo.createTime = createTime;
                phoneInfoList.add(phoneInfo);
            }
        }

        // 获取家庭成员电话号码
        JsonArray familyMembers = result.getJsonArray("familyMemberItems");
        if(familyMembers == null || familyMembers.size() <= 0) {
            return phoneInfoList;
        }

        int length = familyMembers.size();
        for(int index = 0; index < length; index ++) {
            // Each element is cast to JsonObject; null members are skipped, and so are members
            // with no phones.
            JsonObject familyMember = (JsonObject)familyMembers.get(index);
            if(familyMember == null) {
                continue;
            }

            phoneNumbers = familyMember.getJsonArray("phoneList");
            if(phoneNumbers == null || phoneNumbers.size() == 0) {
                continue;
            }

            // Missing member names default to empty strings, while the lead's own names above are
            // read without a default.
            String memberName = familyMember.getString("firstName", "");
            String lastNameChar = familyMember.getString("lastName", "");
            int memeberPhoneCount = phoneNumbers.size();
            for(int phoneIndex = 0; phoneIndex < memeberPhoneCount; phoneIndex++) {
                LeadPhoneInfo phoneInfo = new LeadPhoneInfo();
                // Family member entries keep the lead's id, type and creation time, so every entry
                // maps back to the same lead.
                phoneInfo.leadId = leadId;
                phoneInfo.firstName = memberName;
                phoneInfo.lastName = lastNameChar;
                phoneInfo.leadTypeDesc = leadTypeDesc;
                phoneInfo.phoneNumber = phoneNumbers.get(phoneIndex).toString();
                phoneInfo.createTime = createTime;
                phoneInfoList.add(phoneInfo);
            }
        }

        return phoneInfoList;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("leadid", leadId);
        values.put("firstname", firstName);
        values.put("lastname", lastName);
        values.put("leadtypedes", leadTypeDesc);
        values.put("phonenumber", phoneNumber);
        values.put("createtime", createTime);
        return values;
    }

    public String getLabelDescription() {
        // The resource string receives first name, last name and type description as its three
        // format arguments, in that order; String.format renders a null field as "null".
        return String.format(EstateApplication.getContext().getString(R.string.overlay_view_incomming_label_des), firstName, lastName, leadTypeDesc);
    }

}
