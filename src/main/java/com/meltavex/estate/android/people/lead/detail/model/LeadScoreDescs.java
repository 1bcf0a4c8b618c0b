/*
 * Holds one key and flag pair from a lead's list of score descriptions, parsed from JSON and
 * passed between Android components as a Parcelable. LeadScoreInfo fills its scoreDescs list
 * through listFromJson and writes that list into its own parcel as a typed list, which CREATOR
 * here reads back.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

public class LeadScoreDescs implements Parcelable{

    public String key;
    public boolean value;

    public LeadScoreDescs(){}
    public static LeadScoreDescs fromJson(JsonObject jsonObject){
        LeadScoreDescs scoreDescs = new LeadScoreDescs();
        // A null object or missing keys leave key null and value false.
        if (jsonObject != null){
            if (jsonObject.containsKey("key")){
                scoreDescs.key = jsonObject.getString("key");
            }
            if (jsonObject.containsKey("value")){
                scoreDescs.value = jsonObject.getBool("value");
            }
        }
        return scoreDescs;
    }

    public static ArrayList<LeadScoreDescs> listFromJson(JsonArray jsonArray){
        ArrayList<LeadScoreDescs> scoreDescses = new ArrayList<>();
        // A null array gives an empty list; every element must be a JsonObject or the cast throws
        // ClassCastException.
        if (jsonArray != null){
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = (JsonObject) jsonArray.get(i);
                LeadScoreDescs scoreDescs = fromJson(jsonObject);
                scoreDescses.add(scoreDescs);
            }
        }
        return scoreDescses;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor reads key and then the flag byte in this order; the flag travels
        // as 1 or 0.
        dest.writeString(this.key);
        dest.writeByte(this.value ? (byte) 1 : (byte) 0);
    }

    protected LeadScoreDescs(Parcel in) {
        this.key = in.readString();
        this.value = in.readByte() != 0;
    }

    public static final Parcelable.Creator<LeadScoreDescs> CREATOR = new Parcelable.Creator<LeadScoreDescs>() {
        @Override
        public LeadScoreDescs createFromParcel(Parcel source) {
            return new LeadScoreDescs(source);
        }

        @Override
        public LeadScoreDescs[] newArray(int size) {
            return new LeadScoreDescs[size];
        }
    };
}
