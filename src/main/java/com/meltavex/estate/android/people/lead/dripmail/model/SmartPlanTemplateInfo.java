/*
 * Turns JSON template records into SmartPlanTemplateInfo objects, compares them by value, and
 * flattens them into an Android Parcel. parseList reads the "data" array of a response and hands
 * each object element to parse, which gives every field a default when its key is absent. equals
 * and hashCode use the same ten fields, so equal objects hash alike and can be used in sets or as
 * map keys. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.meltavex.estate.android.people.lead.dripmail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class SmartPlanTemplateInfo implements Parcelable{

    public long   id;
    public String name;
    public boolean applyFlag;
    public int category;
    public int    recurringTimes;
    public int    timeBasedType;
    public int    specificMonth;
    public int    specificDay;
    /**
     * Starts at 0, the same value parse stores when "recurringType" is missing.
     */
    public int recurringType = 0;
    public String customFieldName;

    public SmartPlanTemplateInfo() {
    }

    /**
     * Returns null only for a null argument; otherwise every field gets a value, with 0, false or
     * an empty string standing in for an absent key.
     */
    public static SmartPlanTemplateInfo parse(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        SmartPlanTemplateInfo info = new SmartPlanTemplateInfo();
        info.id = jsonObject.containsKey("id") ? jsonObject.getNum("id")
                : 0;
        info.name = jsonObject.containsKey("name") ? jsonObject.getString("name")
                : "";
        // applyFlag is false unless the key exists and reads as true.
        info.applyFlag = jsonObject.containsKey("applyFlag") && jsonObject.getBool("applyFlag");
        // These five fields use the default-value form of getNum instead of a containsKey check,
        // and the cast narrows each number to int.
        info.category = (int)jsonObject.getNum("category",0);
        info.recurringTimes = (int)jsonObject.getNum("recurringTimes", 0);
        info.timeBasedType = (int)jsonObject.getNum("timeBasedType", 0);
        info.specificMonth = (int)jsonObject.getNum("specificMonth", 0);
        info.specificDay = (int)jsonObject.getNum("specificDay", 0);
        info.recurringType = jsonObject.containsKey("recurringType")?(int)jsonObject.getNum("recurringType"):0;
        info.customFieldName = jsonObject.containsKey("customFieldName")?jsonObject.getString("customFieldName"):"";
        return info;
    }

    /**
     * Always returns a list: it is empty when the argument is null, has no "data" key, or holds an
     * empty array. Elements that are not JSON objects are skipped, so an array of three objects
     * and one string gives three entries, in array order.
     */
    public static List<SmartPlanTemplateInfo> parseList(JsonObject jsonObject){
        List<SmartPlanTemplateInfo> list = new ArrayList<>();
        if(jsonObject!=null){
            JsonArray jsonArray = jsonObject.containsKey("data")?jsonObject.getJsonArray("data"):null;
            if(jsonArray!=null&&jsonArray.size()>0){
                for(int i = 0 ;i < jsonArray.size();++i) {
                    JsonValue val = jsonArray.get(i);
                    if(val!=null&&val instanceof JsonObject) {
                        SmartPlanTemplateInfo info = parse((JsonObject)val);
                        if(info!=null){
                            list.add(info);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Compares all ten fields, primitives first and then name and customFieldName; two objects
     * parsed from JSON without those keys match on them because both hold empty strings.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SmartPlanTemplateInfo)) return false;

        SmartPlanTemplateInfo info = (SmartPlanTemplateInfo) o;

        if (id != info.id) return false;
        if (applyFlag != info.applyFlag) return false;
        if (category != info.category) return false;
        if (recurringTimes != info.recurringTimes) return false;
        if (timeBasedType != info.timeBasedType) return false;
        if (specificMonth != info.specificMonth) return false;
        if (specificDay != info.specificDay) return false;
        if (recurringType != info.recurringType) return false;
        if (!name.equals(info.name)) return false;
        return customFieldName.equals(info.customFieldName);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves, then mixes in each
        // further field with the multiply-by-31 step, over the same fields equals compares.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + name.hashCode();
        result = 31 * result + (applyFlag ? 1 : 0);
        result = 31 * result + category;
        result = 31 * result + recurringTimes;
        result = 31 * result + timeBasedType;
        result = 31 * result + specificMonth;
        result = 31 * result + specificDay;
        result = 31 * result + recurringType;
        result = 31 * result + customFieldName.hashCode();
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        // applyFlag is one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.applyFlag ? (byte) 1 : (byte) 0);
        dest.writeInt(this.category);
        dest.writeInt(this.recurringTimes);
        dest.writeInt(this.timeBasedType);
        dest.writeInt(this.specificMonth);
        dest.writeInt(this.specificDay);
        dest.writeInt(this.recurringType);
        dest.writeString(this.customFieldName);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    protected SmartPlanTemplateInfo(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.applyFlag = in.readByte() != 0;
        this.category = in.readInt();
        this.recurringTimes = in.readInt();
        this.timeBasedType = in.readInt();
        this.specificMonth = in.readInt();
        this.specificDay = in.readInt();
        this.recurringType = in.readInt();
        this.customFieldName = in.readString();
    }

    /**
     * Lets Android rebuild single instances and arrays from a Parcel, as the Parcelable contract
     * requires.
     */
    public static final Creator<SmartPlanTemplateInfo> CREATOR = new Creator<SmartPlanTemplateInfo>() {
        @Override
        public SmartPlanTemplateInfo createFromParcel(Parcel source) {
            return new SmartPlanTemplateInfo(source);
        }

        @Override
        public SmartPlanTemplateInfo[] newArray(int size) {
            return new SmartPlanTemplateInfo[size];
        }
    };
}
