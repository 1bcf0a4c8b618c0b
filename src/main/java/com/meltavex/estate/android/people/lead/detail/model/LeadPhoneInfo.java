/*
 * Carries one phone entry of a lead, built from JSON, written back to JSON, compared with equals
 * and passed between Android components as a Parcelable. fromJson copies each key that is present
 * and leaves the others at Java defaults, and toJson writes all ten JSON fields back under the
 * same names. extraFlag sits outside that cycle: the parcel methods are the only code here that
 * reads or writes it.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

public class  LeadPhoneInfo implements Parcelable {
    public  long userId;
    public  String phone;
    public  String description;
    public boolean isPrimary;
    public boolean valid;
    public int state;
    public String type;
    public long autoId;
    public long familyMemberId;

    public long teamId;

    /**
     * Not touched by fromJson, toJson or equals; it survives a parcel round trip but is lost
     * through toJson followed by fromJson.
     */
    public boolean extraFlag;

    public static LeadPhoneInfo fromJson(JsonObject json){
        LeadPhoneInfo leadPhoneInfo = new LeadPhoneInfo();
        // A null object returns a record with zero ids and state, null strings and false flags.
        if(json != null){

            if(json.containsKey("userId")){
                leadPhoneInfo.userId = json.getNum("userId");
            }
            if(json.containsKey("phone")){
                leadPhoneInfo.phone = json.getString("phone");
            }

            if(json.containsKey("description")){
                leadPhoneInfo.description = json.getString("description");
            }

            if(json.containsKey("isPrimary")){
                leadPhoneInfo.isPrimary = json.getBool("isPrimary");
            }

            if(json.containsKey("valid")){
                leadPhoneInfo.valid = json.getBool("valid");
            }

            if(json.containsKey("state")){
                leadPhoneInfo.state = (int)json.getNum("state");
            }

            if(json.containsKey("type")){
                leadPhoneInfo.type = json.getString("type");
            }

            if(json.containsKey("autoId")){
                leadPhoneInfo.autoId = json.getNum("autoId");
            }

            if(json.containsKey("familyMemberId")){
                leadPhoneInfo.familyMemberId = json.getNum("familyMemberId");
            }

            if(json.containsKey("teamId")){
                leadPhoneInfo.teamId = json.getNum("teamId");
            }
        }
        return leadPhoneInfo;
    }

    public static ArrayList<LeadPhoneInfo> listFromJson(JsonArray jsonArray){
        ArrayList<LeadPhoneInfo> leadPhoneInfoArrayList= new ArrayList<LeadPhoneInfo>();
        // A null or empty array gives an empty list; each element is cast to JsonObject, so a
        // non-object element throws ClassCastException.
        if(jsonArray != null && jsonArray.size() > 0){
            for(int i=0;i<jsonArray.size();i++){
                JsonObject jsonObject = (JsonObject) jsonArray.get(i);
                LeadPhoneInfo leadPhoneInfo = LeadPhoneInfo.fromJson(jsonObject);
                leadPhoneInfoArrayList.add(leadPhoneInfo);
            }
        }
        return leadPhoneInfoArrayList;
    }

    public JsonObject toJson(){
        JsonObject jsonObject = new JsonObject();
        // Every JSON field is written, including ones fromJson left at defaults, so a key missing
        // on input comes back as its default value rather than absent.
        jsonObject.put("userId", this.userId);
        jsonObject.put("phone", this.phone);
        jsonObject.put("description", this.description);
        jsonObject.put("isPrimary",this.isPrimary);
        jsonObject.put("valid", this.valid);
        jsonObject.put("state", this.state);
        jsonObject.put("type", this.type);
        jsonObject.put("autoId", this.autoId);
        jsonObject.put("familyMemberId", this.familyMemberId);
        jsonObject.put("teamId", this.teamId);
        return jsonObject;
    }

    /**
     * Compares the ten JSON fields with null-safe string checks; extraFlag is left out, so two
     * entries differing only in extraFlag are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null){
            return false;
        }
        if(this == obj){
            return true;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        LeadPhoneInfo other = (LeadPhoneInfo) obj;

        boolean result = this.userId == other.userId &&
                (this.phone == null ? other.phone == null : this.phone.equals(other.phone)) &&
                (this.description == null ? other.description == null : this.description.equals(other.description)) &&
                this.isPrimary == other.isPrimary &&
                this.valid == other.valid &&
                this.state == other.state &&
                (this.type == null ? other.type == null : this.type.equals(other.type)) &&
                this.autoId == other.autoId &&
                this.familyMemberId == other.familyMemberId &&
                this.teamId == other.teamId;

        return result;
    }

    /**
     * Public no-argument constructor that fromJson starts from before copying keys in.
     */
    public LeadPhoneInfo(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read in this same order; each boolean goes as one byte, 1
        // for true, and any non-zero byte reads back as true.
        dest.writeLong(this.userId);
        dest.writeString(this.phone);
        dest.writeString(this.description);
        dest.writeByte(this.isPrimary ? (byte) 1 : (byte) 0);
        dest.writeByte(this.valid ? (byte) 1 : (byte) 0);
        dest.writeInt(this.state);
        dest.writeString(this.type);
        dest.writeLong(this.autoId);
        dest.writeLong(this.familyMemberId);
        dest.writeLong(this.teamId);
        dest.writeByte(this.extraFlag ? (byte) 1 : (byte) 0);
    }

    protected LeadPhoneInfo(Parcel in) {
        this.userId = in.readLong();
        this.phone = in.readString();
        this.description = in.readString();
        this.isPrimary = in.readByte() != 0;
        this.valid = in.readByte() != 0;
        this.state = in.readInt();
        this.type = in.readString();
        this.autoId = in.readLong();
        this.familyMemberId = in.readLong();
        this.teamId = in.readLong();
        this.extraFlag = in.readByte() != 0;
    }

    public static final Parcelable.Creator<LeadPhoneInfo> CREATOR = new Parcelable.Creator<LeadPhoneInfo>() {
        @Override
        public LeadPhoneInfo createFromParcel(Parcel source) {
            return new LeadPhoneInfo(source);
        }

        @Override
        public LeadPhoneInfo[] newArray(int size) {
            return new LeadPhoneInfo[size];
        }
    };
}
