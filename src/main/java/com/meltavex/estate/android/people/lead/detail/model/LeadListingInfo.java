/*
 * Describes one property listing tied to a lead, with price range, address, size and parking
 * fields, converting between a server JSON object, a JSON string and an Android Parcel. fromJson
 * fills present keys on a new instance, toJson writes every field back out under the same keys,
 * and writeToParcel and the Parcel constructor share one field order. Numeric fields starting at
 * -1 keep that value when a key is absent.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonObject;

public class LeadListingInfo implements Parcelable {
    public long id;
    public long leadId;
    public long priceMin = -1;
    public long priceMax = -1;
    public String streetAddress;
    public String city;
    public String state;
    public String zipcode;
    public String propertyType;
    public int bedrooms = -1;
    public String bathrooms;
    public String timeFrame;
    public long squareFeet = -1;
    /**
     * lotSize is a double, read with getNumDouble and parceled with writeDouble, while the other
     * numeric fields are long or int.
     */
    public double lotSize = -1;
    public long parkingSpace = -1;
    public int floors = -1;
    public String mortgage;
    public String buyHouse;
    public String hasAgent;


    /**
     * Returns null for a null argument, unlike the other fromJson methods here which return an
     * instance holding only defaults, so callers must check the result. Keys missing from the
     * object leave field defaults; for example, no priceMin key keeps priceMin at -1.
     */
    public static LeadListingInfo fromJson(JsonObject jsonObject) {
        if (jsonObject != null) {
            LeadListingInfo leadListingInfo = new LeadListingInfo();
            if (jsonObject.containsKey("id")) {
                leadListingInfo.id = jsonObject.getNum("id");
            }
            if (jsonObject.containsKey("leadId")) {
                leadListingInfo.leadId = jsonObject.getNum("leadId");
            }
            if (jsonObject.containsKey("streetAddress")) {
                leadListingInfo.streetAddress = jsonObject.getString("streetAddress");
            }
            if (jsonObject.containsKey("priceMax")) {
                leadListingInfo.priceMax = jsonObject.getNum("priceMax");
            }
            if (jsonObject.containsKey("priceMin")) {
                leadListingInfo.priceMin = jsonObject.getNum("priceMin");
            }
            if (jsonObject.containsKey("zipcode")) {
                leadListingInfo.zipcode = jsonObject.getString("zipcode");
            }
            if (jsonObject.containsKey("city")) {
                leadListingInfo.city = jsonObject.getString("city");
            }
            if (jsonObject.containsKey("state")) {
                leadListingInfo.state = jsonObject.getString("state");
            }

            if (jsonObject.containsKey("propertyType")) {
                leadListingInfo.propertyType = jsonObject.getString("propertyType");
            }
            if (jsonObject.containsKey("bedrooms")) {
                // bedrooms and floors are narrowed to int from getNum; a value outside int range
                // keeps only its low 32 bits.
                leadListingInfo.bedrooms = (int) jsonObject.getNum("bedrooms");
            }
            if (jsonObject.containsKey("bathrooms")) {
                leadListingInfo.bathrooms = jsonObject.getString("bathrooms");
            }
            if (jsonObject.containsKey("squareFeet")) {
                leadListingInfo.squareFeet = jsonObject.getNum("squareFeet");
            }
            if (jsonObject.containsKey("lotSize")) {
                leadListingInfo.lotSize = jsonObject.getNumDouble("lotSize");
            }
            if (jsonObject.containsKey("parkingSpace")) {
                leadListingInfo.parkingSpace = jsonObject.getNum("parkingSpace");
            }
            if (jsonObject.containsKey("floors")) {
                leadListingInfo.floors = (int) jsonObject.getNum("floors");
            }
            if (jsonObject.containsKey("timeFrame")) {
                leadListingInfo.timeFrame = jsonObject.getString("timeFrame");
            }
            if (jsonObject.containsKey("mortgage")) {
                leadListingInfo.mortgage = jsonObject.getString("mortgage");
            }
            if (jsonObject.containsKey("buyHouse")) {
                leadListingInfo.buyHouse = jsonObject.getString("buyHouse");
            }
            if (jsonObject.containsKey("hasAgent")) {
                leadListingInfo.hasAgent = jsonObject.getString("hasAgent");
            }

            return leadListingInfo;
        }
        return null;
    }

    /**
     * Puts all nineteen fields, including those still at -1, under the same keys fromJson reads,
     * and returns the object's string form.
     */
    public String toJson() {
        JsonObject object = new JsonObject();

        object.put("id", id);
        object.put("leadId", leadId);
        object.put("priceMax", priceMax);
        object.put("priceMin", priceMin);
        object.put("streetAddress", streetAddress);
        object.put("zipcode", zipcode);
        object.put("city", city);
        object.put("state", state);

        object.put("propertyType", propertyType);
        object.put("bedrooms", bedrooms);
        object.put("bathrooms", bathrooms);
        object.put("squareFeet", squareFeet);
        object.put("lotSize", lotSize);
        object.put("parkingSpace", parkingSpace);
        object.put("floors", floors);

        object.put("timeFrame", timeFrame);

        object.put("mortgage", mortgage);
        object.put("buyHouse", buyHouse);
        object.put("hasAgent", hasAgent);

        return object.toJsonString();
    }

    public LeadListingInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly; lotSize goes through writeDouble
     * and must be read with readDouble, or every later value is misread.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.leadId);
        dest.writeLong(this.priceMin);
        dest.writeLong(this.priceMax);
        dest.writeString(this.streetAddress);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.zipcode);
        dest.writeString(this.propertyType);
        dest.writeInt(this.bedrooms);
        dest.writeString(this.bathrooms);
        dest.writeLong(this.squareFeet);
        dest.writeDouble(this.lotSize);
        dest.writeLong(this.parkingSpace);
        dest.writeInt(this.floors);
        dest.writeString(this.timeFrame);
        dest.writeString(this.mortgage);
        dest.writeString(this.buyHouse);
        dest.writeString(this.hasAgent);
    }

    /**
     * Reads fields in writeToParcel's order and types; CREATOR below calls it to rebuild an
     * instance.
     */
    protected LeadListingInfo(Parcel in) {
        this.id = in.readLong();
        this.leadId = in.readLong();
        this.priceMin = in.readLong();
        this.priceMax = in.readLong();
        this.streetAddress = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.zipcode = in.readString();
        this.propertyType = in.readString();
        this.bedrooms = in.readInt();
        this.bathrooms = in.readString();
        this.squareFeet = in.readLong();
        this.lotSize = in.readDouble();
        this.parkingSpace = in.readLong();
        this.floors = in.readInt();
        this.timeFrame = in.readString();
        this.mortgage = in.readString();
        this.buyHouse = in.readString();
        this.hasAgent = in.readString();
    }

    /**
     * Required by the Parcelable contract: createFromParcel rebuilds a LeadListingInfo through the
     * Parcel constructor, and newArray allocates typed arrays of it.
     */
    public static final Creator<LeadListingInfo> CREATOR = new Creator<LeadListingInfo>() {
        @Override
        public LeadListingInfo createFromParcel(Parcel source) {
            return new LeadListingInfo(source);
        }

        @Override
        public LeadListingInfo[] newArray(int size) {
            return new LeadListingInfo[size];
        }
    };
}
