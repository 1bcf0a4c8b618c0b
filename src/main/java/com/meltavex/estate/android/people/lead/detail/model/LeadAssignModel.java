/*
 * Represents a user assigned to a lead: ids, names, role code and description, and avatar URL.
 * Instances are built from JSON and passed between Android components as Parcelables. fromJson
 * derives a display fullName from the first and last names, and listFromJson collects the parsed
 * items. Unlike the other list parsers in this package, this one returns null instead of an empty
 * list for a null or empty array, so callers must check for null.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

public class LeadAssignModel implements Parcelable {
    public long id;
    public long userId;
    public String firstName;
    public String lastName;
    public int role;
    public String roleDesc;
    public String headUrl;
    public String fullName;

    public LeadAssignModel() {
    }

    public static ArrayList<LeadAssignModel> listFromJson(JsonArray jsonArray) {
        int count = 0;
        // The assignment inside the condition caches the size for presizing and for the loop
        // bound. It only runs when jsonArray is not null.
        if (jsonArray == null || (count = jsonArray.size()) == 0) {
            return null;
        }

        ArrayList<LeadAssignModel> resultList = new ArrayList<LeadAssignModel>(count);

        for (int i = 0; i < count; ++i) {
            JsonObject jsonObject = (JsonObject) jsonArray.get(i);

            // fromJson returns null only for a null element, and such elements are skipped rather
            // than added.
            LeadAssignModel modle = fromJson(jsonObject);
            if (modle != null) {
                resultList.add(modle);
            }
        }


        return resultList;
    }

    public static LeadAssignModel fromJson(JsonObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        LeadAssignModel item = new LeadAssignModel();

        item.id = jsonObject.getNum("id");
        item.userId = jsonObject.getNum("userId");
        item.firstName = jsonObject.getString("firstName");
        item.lastName = jsonObject.getString("lastName");
        // role is read as a number and narrowed to int, so a value outside int range would wrap.
        item.role = (int) jsonObject.getNum("role");
        item.roleDesc = jsonObject.getString("roleDesc");
        item.headUrl = jsonObject.getString("headUrl");
        // Chooses fullName by which names are non-empty: "Ann" and "Lee" give "Ann Lee", only
        // "Ann" gives "Ann", only "Lee" gives "Lee". If neither is set, fullName stays null.
        if (!TextUtils.isEmpty(item.firstName) && !TextUtils.isEmpty(item.lastName))
            item.fullName = item.firstName + " " + item.lastName;
        else if (!TextUtils.isEmpty(item.firstName))
            item.fullName = item.firstName;
        else if (!TextUtils.isEmpty(item.lastName))
            item.fullName = item.lastName;


        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // fullName is written too, so the receiver gets it without recomputing. The Parcel
        // constructor reads the eight fields in this same order.
        dest.writeLong(this.id);
        dest.writeLong(this.userId);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeInt(this.role);
        dest.writeString(this.roleDesc);
        dest.writeString(this.headUrl);
        dest.writeString(this.fullName);
    }

    protected LeadAssignModel(Parcel in) {
        this.id = in.readLong();
        this.userId = in.readLong();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.role = in.readInt();
        this.roleDesc = in.readString();
        this.headUrl = in.readString();
        this.fullName = in.readString();
    }

    public static final Creator<LeadAssignModel> CREATOR = new Creator<LeadAssignModel>() {
        @Override
        public LeadAssignModel createFromParcel(Parcel source) {
            return new LeadAssignModel(source);
        }

        @Override
        public LeadAssignModel[] newArray(int size) {
            return new LeadAssignModel[size];
        }
    };
}
