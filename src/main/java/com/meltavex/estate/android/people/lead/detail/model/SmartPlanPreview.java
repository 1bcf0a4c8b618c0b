/*
 * Holds one suggested smart-plan item parsed from JSON and passes it through Parcels. fromJson
 * reads the plan name and id from a nested suggestionPlan object, and content, url and address
 * from a nested suggestionContent object. It also reads a top-level suggestionType, and it skips
 * any part whose key is absent. listFromJson applies fromJson to each array element. The Parcel
 * writer and constructor share one field order.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

public class SmartPlanPreview implements Parcelable {
    public String planName;
    /**
     * A boxed Long, so it stays null when suggestionPlan is absent; writeValue and readValue carry
     * that null through a Parcel.
     */
    public Long planId;
    public String content;
    public String url;
    public String address;
    /**
     * Stays 0 when the suggestionType key is absent.
     */
    public int suggestionType;


    public SmartPlanPreview() {
    }

    public static SmartPlanPreview fromJson(JsonObject object) {
        SmartPlanPreview smartPlanPreview = new SmartPlanPreview();
        if (object != null) {
            // Both the key check and the null check must pass before the nested fields are read;
            // otherwise the name and id keep their null defaults.
            if (object.containsKey("suggestionPlan")) {
                JsonObject suggestionPlanJson = object.getJsonObject("suggestionPlan");
                if (suggestionPlanJson != null) {
                    smartPlanPreview.planName = suggestionPlanJson.getString("name");
                    smartPlanPreview.planId = suggestionPlanJson.getNum("id");
                }
            }

            if (object.containsKey("suggestionContent")) {
                JsonObject suggestionContentJson = object.getJsonObject("suggestionContent");
                if (suggestionContentJson != null) {
                    smartPlanPreview.content = suggestionContentJson.getString("content");
                    smartPlanPreview.url = suggestionContentJson.getString("url");
                    // The JSON key is addr, stored here as address.
                    smartPlanPreview.address = suggestionContentJson.getString("addr");
                }
            }

            if (object.containsKey("suggestionType")) {
                smartPlanPreview.suggestionType = (int) object.getNum("suggestionType");
            }
        }

        return smartPlanPreview;
    }

    /**
     * A null array gives an empty list. Each element is cast to JsonObject, and a null element
     * still adds a default preview because fromJson accepts null.
     */
    public static ArrayList<SmartPlanPreview> listFromJson(JsonArray array) {
        ArrayList<SmartPlanPreview> smartPlanPreviews = new ArrayList<SmartPlanPreview>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                smartPlanPreviews.add(SmartPlanPreview.fromJson((JsonObject) array.get(i)));
            }
        }

        return smartPlanPreviews;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Order: planName, content, planId, suggestionType, url, address; the Parcel constructor below
     * must read in this same order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.planName);
        dest.writeString(this.content);
        dest.writeValue(this.planId);
        dest.writeInt(this.suggestionType);
        dest.writeString(this.url);
        dest.writeString(this.address);
    }

    protected SmartPlanPreview(Parcel in) {
        this.planName = in.readString();
        this.content = in.readString();
        // readValue returns Object; the cast restores the Long, which may be null.
        this.planId = (Long) in.readValue(Long.class.getClassLoader());
        this.suggestionType = in.readInt();
        this.url = in.readString();
        this.address = in.readString();
    }

    public static final Creator<SmartPlanPreview> CREATOR = new Creator<SmartPlanPreview>() {
        public SmartPlanPreview createFromParcel(Parcel source) {
            return new SmartPlanPreview(source);
        }

        public SmartPlanPreview[] newArray(int size) {
            return new SmartPlanPreview[size];
        }
    };
}
