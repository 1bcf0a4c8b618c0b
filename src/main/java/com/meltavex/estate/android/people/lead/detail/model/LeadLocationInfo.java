/*
 * Holds one matched location as a type, value and state code, read from JSON or a parcel and
 * written back out as JSON or to a parcel. fromJson and toJson use the same three keys, so a
 * record written by toJson reads back equal through fromJson. The city, county and zip-code
 * factories each read a different value key and stamp a fixed type string, so equals can compare
 * locations that came from different kinds of JSON. listFromJson maps each array element through
 * fromJson.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

//匹配数据的位置
public class LeadLocationInfo implements Parcelable{

    /**
     * Fields start as empty strings, so a key missing from the JSON leaves its field empty rather
     * than null.
     */
    public String locationType = "";
    public String locationValue = "";
    public String stateCode = "";

    public LeadLocationInfo(){}


    /**
     * Copies only the keys that are present; a null object yields a record with all three fields
     * empty.
     */
    public static LeadLocationInfo fromJson(JsonObject jsonObject){
        LeadLocationInfo locationInfo = new LeadLocationInfo();
        if (jsonObject != null){
            if (jsonObject.containsKey("type")){
                locationInfo.locationType = jsonObject.getString("type");
            }
            if (jsonObject.containsKey("value")){
                locationInfo.locationValue = jsonObject.getString("value");
            }
            if (jsonObject.containsKey("stateCode")){
                locationInfo.stateCode = jsonObject.getString("stateCode");
            }
        }
        return locationInfo;
    }

    //city
    public static LeadLocationInfo fromCityJson(JsonObject jsonObject){
        LeadLocationInfo locationInfo = new LeadLocationInfo();
        if (jsonObject != null){
            // The type is set only when the object is non-null, so fromCityJson(null) returns a
            // record whose type is empty, not "city".
            locationInfo.locationType = "city";
            if (jsonObject.containsKey("city")){
                locationInfo.locationValue = jsonObject.getString("city");
            }
            if (jsonObject.containsKey("stateCode")){
                locationInfo.stateCode = jsonObject.getString("stateCode");
            }
        }
        return locationInfo;
    }

    //county
    public static LeadLocationInfo fromCountyJson(JsonObject jsonObject){
        LeadLocationInfo locationInfo = new LeadLocationInfo();
        if (jsonObject != null){
            locationInfo.locationType = "county";
            if (jsonObject.containsKey("county")){
                locationInfo.locationValue = jsonObject.getString("county");
            }
            if (jsonObject.containsKey("stateCode")){
                locationInfo.stateCode = jsonObject.getString("stateCode");
            }
        }
        return locationInfo;
    }

    public static ArrayList<LeadLocationInfo> listFromJson(JsonArray jsonArray) {
        ArrayList<LeadLocationInfo> list = new ArrayList<LeadLocationInfo>();
        // A null or empty array gives an empty list; each element is cast to JsonObject, so a
        // non-object element throws ClassCastException.
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject object = (JsonObject) jsonArray.get(i);
                list.add(LeadLocationInfo.fromJson(object));
            }
        }
        return list;
    }

    public static   LeadLocationInfo fromZipCodeJson(JsonObject jsonObject){
        LeadLocationInfo locationInfo = new LeadLocationInfo();
        if (jsonObject != null){
            // The value comes from the zipCode key, while stateCode is read under the same key as
            // in the other factories.
            locationInfo.locationType = "zipCode";
            if (jsonObject.containsKey("zipCode")){
                locationInfo.locationValue = jsonObject.getString("zipCode");
            }
            if (jsonObject.containsKey("stateCode")){
                locationInfo.stateCode = jsonObject.getString("stateCode");
            }
        }
        return locationInfo;
    }

    /**
     * Writes the generic type and value keys that fromJson reads, not the city, county or zipCode
     * keys, so a city record comes back through fromJson rather than fromCityJson.
     */
    public JsonObject toJson() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.put("type", locationType);
        jsonObject.put("value", locationValue);
        jsonObject.put("stateCode", stateCode);
        return jsonObject;
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LeadLocationInfo that = (LeadLocationInfo) o;

        // Parcel reads can leave fields null, so each comparison is null-safe and two nulls count
        // as equal.
        if (locationType != null ? !locationType.equals(that.locationType) : that.locationType != null)
            return false;
        if (locationValue != null ? !locationValue.equals(that.locationValue) : that.locationValue != null)
            return false;
        return stateCode != null ? stateCode.equals(that.stateCode) : that.stateCode == null;

    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals with the 31 multiplier, so equal records hash
        // equally in sets and maps.
        int result = locationType != null ? locationType.hashCode() : 0;
        result = 31 * result + (locationValue != null ? locationValue.hashCode() : 0);
        result = 31 * result + (stateCode != null ? stateCode.hashCode() : 0);
        return result;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel constructor reads the strings back in this exact order, so a new field must
        // go at the same position in both places.
        dest.writeString(this.locationType);
        dest.writeString(this.locationValue);
        dest.writeString(this.stateCode);
    }

    protected LeadLocationInfo(Parcel in) {
        this.locationType = in.readString();
        this.locationValue = in.readString();
        this.stateCode = in.readString();
    }

    public static final Parcelable.Creator<LeadLocationInfo> CREATOR = new Parcelable.Creator<LeadLocationInfo>() {
        @Override
        public LeadLocationInfo createFromParcel(Parcel source) {
            return new LeadLocationInfo(source);
        }

        @Override
        public LeadLocationInfo[] newArray(int size) {
            return new LeadLocationInfo[size];
        }
    };
}
