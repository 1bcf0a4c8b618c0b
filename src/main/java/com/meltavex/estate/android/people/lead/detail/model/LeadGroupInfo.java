/*
 * Holds a group id and name, built from JSON through fromJson or listFromJson and passed through a
 * Parcel as a long followed by a string.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

public class LeadGroupInfo implements Parcelable {
    public long groupId;//id
    public String name;//name


    public static final Creator<LeadGroupInfo> CREATOR = new Creator<LeadGroupInfo>() {
        @Override
        public LeadGroupInfo createFromParcel(Parcel in) {
            return new LeadGroupInfo(in);
        }

        @Override
        public LeadGroupInfo[] newArray(int size) {
            return new LeadGroupInfo[size];
        }
    };

    public LeadGroupInfo() {
    }

    /**
     * Absent keys keep the defaults, groupId 0 and name null, and a null argument returns such a
     * default instance.
     */
    public static LeadGroupInfo fromJson(JsonObject json) {
        LeadGroupInfo res = new LeadGroupInfo();
        if (json != null) {
            if (json.containsKey("id")) {
                res.groupId = json.getNum("id");
            }
            if (json.containsKey("name")) {
                res.name = json.getString("name");
            }
        }
        return res;
    }

    /**
     * Each element is cast to JsonObject, so a non-object element throws ClassCastException. A
     * null or empty array gives an empty list.
     */
    public static ArrayList<LeadGroupInfo> listFromJson(JsonArray arr) {
        ArrayList<LeadGroupInfo> list = new ArrayList<>();
        LeadGroupInfo item;
        if (arr != null && arr.size() > 0) {
            for (int i = 0; i < arr.size(); i++) {
                item = fromJson((JsonObject) arr.get(i));
                list.add(item);
            }
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.groupId);
        dest.writeString(this.name);
    }

    /**
     * Must read groupId and then name, the order in which writeToParcel writes them.
     */
    protected LeadGroupInfo(Parcel in) {
        this.groupId = in.readLong();
        this.name = in.readString();
    }
}
