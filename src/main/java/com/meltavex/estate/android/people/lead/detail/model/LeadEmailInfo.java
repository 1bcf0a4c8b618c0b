/*
 * Models one email address entry with its flags and owning ids, converted from and back to JSON
 * and carried through a Parcel. fromJson reads most keys only when they are present, but reads
 * familyMemberId, teamId, autoId and the isToAll flag unconditionally. listFromJson maps an array
 * element by element. toJson writes a subset of the fields, while the Parcel path carries all of
 * them, including the private toAll flag declared at the end.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

public class LeadEmailInfo implements Parcelable {
    public long userId;// userId
    public String email;// email
    public String description;// description
    public boolean isPrimary;// isPrimary
    public boolean valid;// valid
    public boolean bounced;// bounced
    public boolean reserved;
    public long familyMemberId;
    public long teamId;
    public long autoId;

    public static final Creator<LeadEmailInfo> CREATOR = new Creator<LeadEmailInfo>() {
        @Override
        public LeadEmailInfo createFromParcel(Parcel in) {
            return new LeadEmailInfo(in);
        }

        @Override
        public LeadEmailInfo[] newArray(int size) {
            return new LeadEmailInfo[size];
        }
    };

    public LeadEmailInfo() {
    }

    public static LeadEmailInfo fromJson(JsonObject json){
        LeadEmailInfo res = new LeadEmailInfo();
        if(json != null){
            if(json.containsKey("userId")){
                res.userId = json.getNum("userId");
            }
            if(json.containsKey("email")){
                res.email = json.getString("email");
            }
            if(json.containsKey("description")){
                res.description = json.getString("description");
            }
            if(json.containsKey("isPrimary")){
                res.isPrimary = json.getBool("isPrimary");
            }
            if(json.containsKey("valid")){
                res.valid = json.getBool("valid");
            }
            if(json.containsKey("bounced")){
                res.bounced = json.getBool("bounced");
            }
            // These three are read without a containsKey guard, so their value for a missing key
            // depends on getNum.
            res.familyMemberId = json.getNum("familyMemberId");
            res.teamId = json.getNum("teamId");
            res.autoId = json.getNum("autoId");

            // The JSON key isToAll fills the private toAll field, which is read elsewhere only by
            // writeToParcel.
            res.toAll = json.getBool("isToAll");
        }
        return res;
    }

    /**
     * Casts every element to JsonObject, so a non-object element throws ClassCastException. A null
     * or empty array returns an empty list. Example: an array of two email objects yields two
     * entries in the same order.
     */
    public static ArrayList<LeadEmailInfo> listFromJson(JsonArray arr){
        ArrayList<LeadEmailInfo> list = new ArrayList<>();
        LeadEmailInfo item;
        if(arr != null && arr.size() > 0){
            for(int i = 0; i < arr.size(); i++){
                item = fromJson((JsonObject) arr.get(i));
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Writes eight keys; bounced, reserved and toAll are not included, so a value rebuilt from
     * this JSON does not carry them.
     */
    public JsonObject toJson(){
        JsonObject jsonObject = new JsonObject();
        jsonObject.put("userId", userId);
        jsonObject.put("email", email);
        jsonObject.put("description", description);
        jsonObject.put("isPrimary", isPrimary);
        jsonObject.put("valid", valid);
        jsonObject.put("familyMemberId", familyMemberId);
        jsonObject.put("teamId", teamId);
        jsonObject.put("autoId", autoId);
        return jsonObject;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        dest.writeString(this.email);
        dest.writeString(this.description);
        dest.writeByte(this.isPrimary ? (byte) 1 : (byte) 0);
        dest.writeByte(this.valid ? (byte) 1 : (byte) 0);
        dest.writeByte(this.bounced ? (byte) 1 : (byte) 0);
        dest.writeByte(this.reserved ? (byte) 1 : (byte) 0);
        dest.writeLong(this.familyMemberId);
        dest.writeLong(this.teamId);
        dest.writeLong(this.autoId);
        dest.writeByte(this.toAll ? (byte) 1 : (byte) 0);
    }

    protected LeadEmailInfo(Parcel in) {
        this.userId = in.readLong();
        this.email = in.readString();
        this.description = in.readString();
        this.isPrimary = in.readByte() != 0;
        this.valid = in.readByte() != 0;
        this.bounced = in.readByte() != 0;
        this.reserved = in.readByte() != 0;
        this.familyMemberId = in.readLong();
        this.teamId = in.readLong();
        this.autoId = in.readLong();
        this.toAll = in.readByte() != 0;
    }

    /**
     * Declared after the constructor, but still written and read last in the Parcel order.
     */
    private boolean toAll;

}
