/*
 * Holds a lead's score, its latest change and the list of score descriptions, parsed from JSON or
 * restored from a parcel. fromJson builds a fresh instance on every call, stores it in the static
 * lastParsed and returns it, so lastParsed reflects the most recent fromJson call from any caller.
 * The parcel constructor leaves lastParsed unchanged.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

public class LeadScoreInfo implements Parcelable{

    public static LeadScoreInfo lastParsed; // 最后一次解析的结果

    public int score = 0;   //最终积分

    public int increment = 0;   //操作增量

    public int level;   //不从 JSON 解析

    public long lastUpdate; //最后一次修改时间

    public String scoreChangeDesc;  //改变的说明

    public ArrayList<LeadScoreDescs> scoreDescs = new ArrayList<>();   //积分说明列表

    public LeadScoreInfo(){}


    public static LeadScoreInfo fromJson(JsonObject jsonObject){
        // Even a null object replaces lastParsed, with a default instance.
        lastParsed = new LeadScoreInfo();
        if (jsonObject != null){
            if (jsonObject.containsKey("score")){


                // Adding 0.5 before the cast rounds non-negative scores to the nearest integer, so
                // 7.5 becomes 8 and 7.4 becomes 7; the cast truncates toward zero, so -2.7 becomes
                // -2.
                lastParsed.score = (int) (jsonObject.getNumDouble("score")+0.5);
            }
            if (jsonObject.containsKey("increment")){
                // No rounding here: the cast truncates, so 3.9 becomes 3.
                lastParsed.increment = (int) jsonObject.getNumDouble("increment");
            }
            if (jsonObject.containsKey("lastUpdate")){
                lastParsed.lastUpdate = jsonObject.getNum("lastUpdate");
            }
            if (jsonObject.containsKey("scoreChangeDesc")){
                lastParsed.scoreChangeDesc = jsonObject.getString("scoreChangeDesc");
            }

            if (jsonObject.containsKey("scoreDescs")){
                JsonArray jsonArray = jsonObject.getJsonArray("scoreDescs");
                // If the key is missing or its array is null, scoreDescs keeps the empty list from
                // the field initializer.
                if (jsonArray != null){
                    lastParsed.scoreDescs = LeadScoreDescs.listFromJson(jsonArray);
                }
            }
        }
        return lastParsed;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the parcel constructor; level travels only through the
        // parcel, since fromJson never sets it.
        dest.writeInt(this.score);
        dest.writeInt(this.increment);
        dest.writeInt(this.level);
        dest.writeLong(this.lastUpdate);
        dest.writeString(this.scoreChangeDesc);
        dest.writeTypedList(this.scoreDescs);
    }

    protected LeadScoreInfo(Parcel in) {
        this.score = in.readInt();
        this.increment = in.readInt();
        this.level = in.readInt();
        this.lastUpdate = in.readLong();
        this.scoreChangeDesc = in.readString();
        this.scoreDescs = in.createTypedArrayList(LeadScoreDescs.CREATOR);
    }

    public static final Parcelable.Creator<LeadScoreInfo> CREATOR = new Parcelable.Creator<LeadScoreInfo>() {
        @Override
        public LeadScoreInfo createFromParcel(Parcel source) {
            return new LeadScoreInfo(source);
        }

        @Override
        public LeadScoreInfo[] newArray(int size) {
            return new LeadScoreInfo[size];
        }
    };
}
