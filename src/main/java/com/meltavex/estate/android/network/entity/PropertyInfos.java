/*
 * Groups property entries into a selling list and a buying list that Gson fills from JSON. Each
 * PropertyInfo can also be passed through an Android Parcel. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order and with the same types, because a
 * Parcel stores no field names. Unset numeric fields hold -1, so callers can tell a missing value
 * from a real zero.
 */
package com.meltavex.estate.android.network.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class PropertyInfos {
    // 卖房信息
    @SerializedName("sellingList")
    private List<PropertyInfo> sellingList;
    // 买房信息
    @SerializedName("buyingList")
    private List<PropertyInfo> buyingList;

    @Getter
    @EqualsAndHashCode
    @ToString
    public static class PropertyInfo implements Parcelable {

        /**
         * Android calls this to rebuild instances. createFromParcel hands the Parcel to the
         * protected constructor, and newArray returns an array of nulls of the requested size.
         */
        public static final Creator<PropertyInfo> CREATOR = new Creator<PropertyInfo>() {
            @Override
            public PropertyInfo createFromParcel(Parcel source) {
                return new PropertyInfo(source);
            }

            @Override
            public PropertyInfo[] newArray(int size) {
                return new PropertyInfo[size];
            }
        };
        /**
         * id
         */
        @SerializedName("id")
        private long id;
        /**
         * lead id
         */
        @Setter
        @SerializedName("leadId")
        private long leadId;
        /**
         * lead userId
         */
        @Setter
        @SerializedName("leadUserId")
        private long leadUserId;
        /**
         * streetAddress
         */
        @Setter
        @SerializedName("streetAddress")
        private String streetAddress;
        /**
         * city
         */
        @Setter
        @SerializedName("city")
        private String city;
        /**
         * state
         */
        @Setter
        @SerializedName("state")
        private String state;
        /**
         * zipcode
         */
        @Setter
        @SerializedName("zipcode")
        private String zipCode;
        /**
         * county
         */
        @Setter
        @SerializedName("county")
        private String country;
        /**
         * unit
         */
        @Setter
        @SerializedName("unit")
        private String unit;
        /**
         * label
         */
        @Setter
        @SerializedName("label")
        private String label;
        /**
         * property type
         */
        @Setter
        @SerializedName("propertyType")
        private String propertyType;
        /**
         * property source
         */
        @Setter
        @SerializedName("propertySource")
        private String propertySource;
        /**
         * bedRooms
         */
        @Setter
        @SerializedName("bedRooms")
        private int bedRooms = -1;
        /**
         * bathRooms
         */
        @Setter
        @SerializedName("bathRooms")
        private double bathRooms = -1.0;
        /**
         * square feet
         */
        @Setter
        @SerializedName("squareFeet")
        private long squareFeet = -1L;
        /**
         * lot size
         */
        @Setter
        @SerializedName("lotSize")
        private double lotSize = -1.0;
        /**
         * note
         */
        @Setter
        @SerializedName("note")
        private String note;
        /**
         * price
         */
        @Setter
        @SerializedName("price")
        private long price = -1L;
        /**
         * listingStatus
         */
        @SerializedName("listingStatus")
        private String listingStatus;
        /**
         * listingId
         */
        @SerializedName("listingId")
        private String listingId;
        /**
         * updatedTime
         */
        @SerializedName("updateTime")
        private long updatedTime;
        /**
         * createdTime
         */
        @SerializedName("createTime")
        private long createdTime;
        /**
         * mailAddress
         */
        @Setter
        @SerializedName("mailAddress")
        private boolean mailingAddress;

        /**
         * Field initializers run here, so bedRooms, bathRooms, squareFeet, lotSize and price start at
         * -1. When Gson builds the object and the JSON omits them, they stay -1 rather than 0.
         */
        public PropertyInfo() {
        }

        /**
         * Reads in exactly the order writeToParcel wrote. Adding, removing or reordering a field
         * on only one side shifts every later read and corrupts the result without any error. The
         * -1 defaults survive a round trip because the written values are read back. For example,
         * JSON with only id 5 gives bedRooms -1 and price -1 before parceling and after.
         */
        protected PropertyInfo(Parcel in) {
            this.id = in.readLong();
            this.leadId = in.readLong();
            this.leadUserId = in.readLong();
            this.streetAddress = in.readString();
            this.city = in.readString();
            this.state = in.readString();
            this.zipCode = in.readString();
            this.country = in.readString();
            this.unit = in.readString();
            this.label = in.readString();
            this.propertyType = in.readString();
            this.propertySource = in.readString();
            // bedRooms is an int, while squareFeet and price are longs. Reading a different width
            // from the one written misaligns everything after it.
            this.bedRooms = in.readInt();
            this.bathRooms = in.readDouble();
            this.squareFeet = in.readLong();
            this.lotSize = in.readDouble();
            this.note = in.readString();
            this.price = in.readLong();
            this.listingStatus = in.readString();
            this.listingId = in.readString();
            this.updatedTime = in.readLong();
            this.createdTime = in.readLong();
            // The flag travels as a byte, and any non-zero byte reads as true.
            this.mailingAddress = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A null String passes through writeString and comes back as null, so the optional
            // text fields keep their null state.
            dest.writeLong(this.id);
            dest.writeLong(this.leadId);
            dest.writeLong(this.leadUserId);
            dest.writeString(this.streetAddress);
            dest.writeString(this.city);
            dest.writeString(this.state);
            dest.writeString(this.zipCode);
            dest.writeString(this.country);
            dest.writeString(this.unit);
            dest.writeString(this.label);
            dest.writeString(this.propertyType);
            dest.writeString(this.propertySource);
            dest.writeInt(this.bedRooms);
            dest.writeDouble(this.bathRooms);
            dest.writeLong(this.squareFeet);
            dest.writeDouble(this.lotSize);
            dest.writeString(this.note);
            dest.writeLong(this.price);
            dest.writeString(this.listingStatus);
            dest.writeString(this.listingId);
            dest.writeLong(this.updatedTime);
            dest.writeLong(this.createdTime);
            // Encodes true as 1 and false as 0 to match the byte check in the constructor.
            dest.writeByte(this.mailingAddress ? (byte) 1 : (byte) 0);
        }

    }
}
