/*
 * Holds one custom attribute value for a lead user: the attribute's id, name and type, plus the
 * value's id and its text. Instances come from JSON through fromJson or listFromJson and go back
 * to JSON through toJson with the same keys. They cross component boundaries as Parcelables, whose
 * constructor reads fields in the order writeToParcel writes them.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

public class LeadCustomFieldInfo implements Parcelable {

    public long leadUserId;
    public long attributeId;
    public long valueId;
    public String attributeName;
    public String attributeType;
    /**
     * value is always kept as a String whatever attributeType says, so any date or number
     * interpretation is left to the caller.
     */
    public String value;

    public LeadCustomFieldInfo() {
    }

    /**
     * Returns a fresh instance for any input; a null object leaves all fields at their defaults.
     * Missing numeric keys become 0 and missing string keys become null, so attributeName,
     * attributeType and value may be null afterwards.
     */
    public static LeadCustomFieldInfo fromJson(JsonObject jsonObject) {
        LeadCustomFieldInfo item = new LeadCustomFieldInfo();
        if (jsonObject != null) {
            item.leadUserId = jsonObject.containsKey("leadUserId") ? jsonObject.getNum("leadUserId") : 0;
            item.attributeId = jsonObject.containsKey("attributeId") ? jsonObject.getNum("attributeId") : 0;
            item.valueId = jsonObject.containsKey("valueId") ? jsonObject.getNum("valueId") : 0;
            item.attributeName = jsonObject.containsKey("attributeName") ? jsonObject.getString("attributeName") : null;
            item.attributeType = jsonObject.containsKey("attributeType") ? jsonObject.getString("attributeType") : null;
            item.value = jsonObject.containsKey("value") ? jsonObject.getString("value") : null;
        }
        return item;
    }

    /**
     * Never returns null: a null or empty array gives an empty list. Each element is cast to
     * JsonObject and parsed; a null element becomes an instance with default fields, because
     * fromJson accepts null.
     */
    public static ArrayList<LeadCustomFieldInfo> listFromJson(JsonArray jsonArray) {
        ArrayList<LeadCustomFieldInfo> resultList = new ArrayList<>();
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                resultList.add(LeadCustomFieldInfo.fromJson((JsonObject) jsonArray.get(i)));
            }
        }

        return resultList;
    }

    /**
     * Puts every field as it stands, including null strings; how a null is stored depends on
     * JsonObject.put.
     */
    public JsonObject toJson() {
        JsonObject object = new JsonObject();

        object.put("leadUserId", leadUserId);
        object.put("attributeId", attributeId);
        object.put("valueId", valueId);
        object.put("attributeName", attributeName);
        object.put("attributeType", attributeType);
        object.put("value", value);

        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here is the Parcel layout: the three longs, then the three strings. The
     * Parcel constructor below must stay in step with it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.leadUserId);
        dest.writeLong(this.attributeId);
        dest.writeLong(this.valueId);
        dest.writeString(this.attributeName);
        dest.writeString(this.attributeType);
        dest.writeString(this.value);
    }

    protected LeadCustomFieldInfo(Parcel in) {
        this.leadUserId = in.readLong();
        this.attributeId = in.readLong();
        this.valueId = in.readLong();
        this.attributeName = in.readString();
        this.attributeType = in.readString();
        this.value = in.readString();
    }

    public static final Creator<LeadCustomFieldInfo> CREATOR = new Creator<LeadCustomFieldInfo>() {
        @Override
        public LeadCustomFieldInfo createFromParcel(Parcel source) {
            return new LeadCustomFieldInfo(source);
        }

        @Override
        public LeadCustomFieldInfo[] newArray(int size) {
            return new LeadCustomFieldInfo[size];
        }
    };
}
