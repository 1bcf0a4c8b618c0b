/*
 * Holds a lead's property search preferences, such as price, bedroom, size and time frame ranges
 * plus a list of locations, parsed from server JSON and serialized back to a JSON string. fromJson
 * copies present keys onto a fresh instance, toJson sends a subset of fields together with the
 * location list built by toLocationsJsonArray, and the Parcelable methods carry every field,
 * locations included, between Android components. Numeric fields that start at -1 keep that value
 * when their key is missing, which lets callers tell an absent value from zero.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

public class LeadInquiriesInfo implements Parcelable {
    public long leadId;
    public String favoriteCity;
    public String city;
    public String bathrooms;
    public String propertyType;
    /**
     * The -1 initializers survive any fromJson call whose JSON lacks the key, and toJson sends
     * them unchanged; for example {priceMin: 200000} leaves priceMax at -1, and toJson then emits
     * priceMin 200000 and priceMax -1.
     */
    public int bedrooms = -1;
    public int floors = -1;
    public long lotSize = -1;
    public int carport = -1;
    public long size = -1;
    public long budget = -1;
    public String streetAddress;
    public String state;
    public String zipcode;
    public String preQual;
    public String fthb;
    public String timeFrame;
    public String sellHouse;
    public String hasAgent;
    public String mortgage;
    public String buyHouse;
    public long priceMin = -1;
    public long priceMax = -1;
    public long sizeMax = -1;
    public long sizeMin = -1;
    public long bedroomsMin = -1;
    public long bedroomsMax = -1;
    public String bathroomsMin;
    public String bathroomsMax;
    /**
     * timeFrameMin and timeFrameMax have no initializer, so unlike the other ranges they default
     * to 0 when their keys are missing.
     */
    public long timeFrameMin;
    public long timeFrameMax;

    //Location
    public ArrayList<LeadLocationInfo> locations = new ArrayList<>();


    /**
     * Returns a new instance and never null; a null argument yields one holding only the defaults.
     * leadId is never read from the JSON, so it stays 0 until a caller assigns it before toJson
     * writes it out.
     */
    public static LeadInquiriesInfo fromJson(JsonObject jsonObject) {
        LeadInquiriesInfo mLeadInquiriesInfo = new LeadInquiriesInfo();
        if (jsonObject != null) {
            if (jsonObject.containsKey("favoriteCity")) {
                mLeadInquiriesInfo.favoriteCity = jsonObject.getString("favoriteCity");
            }
            if (jsonObject.containsKey("city")) {
                mLeadInquiriesInfo.city = jsonObject.getString("city");
            }
            if (jsonObject.containsKey("bathrooms")) {
                mLeadInquiriesInfo.bathrooms = jsonObject.getString("bathrooms");
            }
            if (jsonObject.containsKey("propertyType")) {
                mLeadInquiriesInfo.propertyType = jsonObject.getString("propertyType");
            }
            if (jsonObject.containsKey("bedrooms")) {
                // bedrooms, floors and carport are narrowed to int here, while bedroomsMin and
                // bedroomsMax stay long; a value outside int range keeps only its low 32 bits.
                mLeadInquiriesInfo.bedrooms = (int) jsonObject.getNum("bedrooms");
            }
            if (jsonObject.containsKey("floors")) {
                mLeadInquiriesInfo.floors = (int) jsonObject.getNum("floors");
            }
            if (jsonObject.containsKey("size")) {
                mLeadInquiriesInfo.size = jsonObject.getNum("size");
            }
            if (jsonObject.containsKey("lotSize")) {
                mLeadInquiriesInfo.lotSize = jsonObject.getNum("lotSize");
            }
            if (jsonObject.containsKey("carport")) {
                mLeadInquiriesInfo.carport = (int) jsonObject.getNum("carport");
            }
            if (jsonObject.containsKey("budget")) {
                mLeadInquiriesInfo.budget = jsonObject.getNum("budget");
            }
            if (jsonObject.containsKey("streetAddress")) {
                mLeadInquiriesInfo.streetAddress = jsonObject.getString("streetAddress");
            }
            if (jsonObject.containsKey("state")) {
                mLeadInquiriesInfo.state = jsonObject.getString("state");
            }
            if (jsonObject.containsKey("zipcode")) {
                mLeadInquiriesInfo.zipcode = jsonObject.getString("zipcode");
            }
            if (jsonObject.containsKey("preQual")) {
                mLeadInquiriesInfo.preQual = jsonObject.getString("preQual");
            }
            if (jsonObject.containsKey("fthb")) {
                mLeadInquiriesInfo.fthb = jsonObject.getString("fthb");
            }
            if (jsonObject.containsKey("timeFrame")) {
                mLeadInquiriesInfo.timeFrame = jsonObject.getString("timeFrame");
            }
            if (jsonObject.containsKey("sellHouse")) {
                mLeadInquiriesInfo.sellHouse = jsonObject.getString("sellHouse");
            }
            if (jsonObject.containsKey("mortgage")) {
                mLeadInquiriesInfo.mortgage = jsonObject.getString("mortgage");
            }
            if (jsonObject.containsKey("buyHouse")) {
                mLeadInquiriesInfo.buyHouse = jsonObject.getString("buyHouse");
            }
            if (jsonObject.containsKey("hasAgent")) {
                mLeadInquiriesInfo.hasAgent = jsonObject.getString("hasAgent");
            }
            if (jsonObject.containsKey("priceMin")) {
                mLeadInquiriesInfo.priceMin = jsonObject.getNum("priceMin");
            }
            if (jsonObject.containsKey("priceMax")) {
                mLeadInquiriesInfo.priceMax = jsonObject.getNum("priceMax");
            }
            if (jsonObject.containsKey("bedroomsMax")) {
                mLeadInquiriesInfo.bedroomsMax = jsonObject.getNum("bedroomsMax");
            }
            if (jsonObject.containsKey("bedroomsMin")) {
                mLeadInquiriesInfo.bedroomsMin = jsonObject.getNum("bedroomsMin");
            }
            if (jsonObject.containsKey("sizeMax")) {
                mLeadInquiriesInfo.sizeMax = jsonObject.getNum("sizeMax");
            }
            if (jsonObject.containsKey("sizeMin")) {
                mLeadInquiriesInfo.sizeMin = jsonObject.getNum("sizeMin");
            }
            if (jsonObject.containsKey("timeFrameMin")) {
                mLeadInquiriesInfo.timeFrameMin = jsonObject.getNum("timeFrameMin");
            }
            if (jsonObject.containsKey("timeFrameMax")) {
                mLeadInquiriesInfo.timeFrameMax = jsonObject.getNum("timeFrameMax");
            }
            // Bathroom bounds are read as strings, unlike the numeric bedroom and size bounds, so
            // they keep the text the server sends and stay null when absent.
            if (jsonObject.containsKey("bathroomsMin")) {
                mLeadInquiriesInfo.bathroomsMin = jsonObject.getString("bathroomsMin");
            }
            if (jsonObject.containsKey("bathroomsMax")) {
                mLeadInquiriesInfo.bathroomsMax = jsonObject.getString("bathroomsMax");
            }
            // A present locations key replaces the initial empty list with whatever listFromJson
            // returns; without the key the empty list from the field initializer stays.
            if (jsonObject.containsKey("locations")) {
                mLeadInquiriesInfo.locations = LeadLocationInfo.listFromJson(jsonObject.getJsonArray("locations"));
            }
        }
        return mLeadInquiriesInfo;
    }

    /**
     * Builds a JSON object from leadId, favoriteCity, propertyType, the price, bedroom, bathroom
     * and size bounds, the five qualification strings and the locations array, then returns its
     * string form; fields such as city, budget and the time frame bounds are not included.
     */
    public String toJson() {
        JsonObject object = new JsonObject();

        object.put("leadId", leadId);
        object.put("favoriteCity", favoriteCity);
        object.put("propertyType", propertyType);

        object.put("priceMin", priceMin);
        object.put("priceMax", priceMax);
        object.put("bedroomsMin", bedroomsMin);
        object.put("bedroomsMax", bedroomsMax);
        object.put("bathroomsMin", bathroomsMin);
        object.put("bathroomsMax", bathroomsMax);
        object.put("sizeMin", sizeMin);
        object.put("sizeMax", sizeMax);

        object.put("timeFrame", timeFrame);
        object.put("preQual", preQual);
        object.put("fthb", fthb);
        object.put("sellHouse", sellHouse);
        object.put("hasAgent", hasAgent);

        object.put("locations", toLocationsJsonArray());

        return object.toJsonString();
    }

    /**
     * Converts each location with its own toJson in list order; an empty list gives an empty
     * array. locations must be non-null, since size() is called on it directly.
     */
    public JsonArray toLocationsJsonArray() {
        JsonArray array = new JsonArray();
        for (int i = 0; i < locations.size(); i++) {
            array.add(locations.get(i).toJson());
        }
        return array;
    }

    public LeadInquiriesInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes all fields in the same order the Parcel constructor reads them, ending with the
     * locations list; writeTypedList stores the count followed by each element, so element order
     * survives.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.leadId);
        dest.writeString(this.favoriteCity);
        dest.writeString(this.city);
        dest.writeString(this.bathrooms);
        dest.writeString(this.propertyType);
        dest.writeInt(this.bedrooms);
        dest.writeInt(this.floors);
        dest.writeLong(this.lotSize);
        dest.writeInt(this.carport);
        dest.writeLong(this.size);
        dest.writeLong(this.budget);
        dest.writeString(this.streetAddress);
        dest.writeString(this.state);
        dest.writeString(this.zipcode);
        dest.writeString(this.preQual);
        dest.writeString(this.fthb);
        dest.writeString(this.timeFrame);
        dest.writeString(this.sellHouse);
        dest.writeString(this.hasAgent);
        dest.writeString(this.mortgage);
        dest.writeString(this.buyHouse);
        dest.writeLong(this.priceMin);
        dest.writeLong(this.priceMax);
        dest.writeLong(this.sizeMax);
        dest.writeLong(this.sizeMin);
        dest.writeLong(this.bedroomsMin);
        dest.writeLong(this.bedroomsMax);
        dest.writeString(this.bathroomsMin);
        dest.writeString(this.bathroomsMax);
        dest.writeLong(this.timeFrameMin);
        dest.writeLong(this.timeFrameMax);
        dest.writeTypedList(this.locations);
    }

    /**
     * Reads back in writeToParcel's order; the final createTypedArrayList uses
     * LeadLocationInfo.CREATOR to rebuild each element, so that class's parcel format must stay in
     * step with its own writer.
     */
    protected LeadInquiriesInfo(Parcel in) {
        this.leadId = in.readLong();
        this.favoriteCity = in.readString();
        this.city = in.readString();
        this.bathrooms = in.readString();
        this.propertyType = in.readString();
        this.bedrooms = in.readInt();
        this.floors = in.readInt();
        this.lotSize = in.readLong();
        this.carport = in.readInt();
        this.size = in.readLong();
        this.budget = in.readLong();
        this.streetAddress = in.readString();
        this.state = in.readString();
        this.zipcode = in.readString();
        this.preQual = in.readString();
        this.fthb = in.readString();
        this.timeFrame = in.readString();
        this.sellHouse = in.readString();
        this.hasAgent = in.readString();
        this.mortgage = in.readString();
        this.buyHouse = in.readString();
        this.priceMin = in.readLong();
        this.priceMax = in.readLong();
        this.sizeMax = in.readLong();
        this.sizeMin = in.readLong();
        this.bedroomsMin = in.readLong();
        this.bedroomsMax = in.readLong();
        this.bathroomsMin = in.readString();
        this.bathroomsMax = in.readString();
        this.timeFrameMin = in.readLong();
        this.timeFrameMax = in.readLong();
        this.locations = in.createTypedArrayList(LeadLocationInfo.CREATOR);
    }

    /**
     * Required by the Parcelable contract so Android can rebuild instances and allocate typed
     * arrays of them.
     */
    public static final Creator<LeadInquiriesInfo> CREATOR = new Creator<LeadInquiriesInfo>() {
        @Override
        public LeadInquiriesInfo createFromParcel(Parcel source) {
            return new LeadInquiriesInfo(source);
        }

        @Override
        public LeadInquiriesInfo[] newArray(int size) {
            return new LeadInquiriesInfo[size];
        }
    };
}
