/*
 * Team role definition that Gson maps from JSON and that can be passed between Android components
 * as a Parcelable. A Parcel carries no field names, so the parcel constructor and writeToParcel
 * must handle the eleven fields in the same order with matching types. CREATOR rebuilds instances
 * from that stream by calling the parcel constructor.
 */
package com.meltavex.estate.android.network.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class AssignedRole implements Parcelable {
    @SerializedName("id")
    public int id;
    @SerializedName("teamId")
    public long teamId;
    @SerializedName("roleName")
    public String roleName;
    @SerializedName("specialDesc")
    public String specialDesc;
    @SerializedName("isRequired")
    public boolean isRequired;
    @SerializedName("createUserId")
    public long createUserId;
    @SerializedName("modifiedUserId")
    public long modifiedUserId;
    @SerializedName("createTime")
    public String createTime;
    @SerializedName("updateTime")
    public String updateTime;
    @SerializedName("createUserName")
    public String createUserName;
    @SerializedName("modifiedUserName")
    public String modifiedUserName;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on only one side shifts every later read and corrupts the object.
     */
    protected AssignedRole(Parcel in) {
        id = in.readInt();
        teamId = in.readLong();
        roleName = in.readString();
        specialDesc = in.readString();
        // The boolean travels as a byte, and any nonzero value reads as true, matching the 1 or 0
        // written below.
        isRequired = in.readByte() != 0;
        createUserId = in.readLong();
        modifiedUserId = in.readLong();
        createTime = in.readString();
        updateTime = in.readString();
        createUserName = in.readString();
        modifiedUserName = in.readString();
    }

    /**
     * String fields may be null; writeString and readString carry null through, so fields missing
     * from the JSON survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(teamId);
        dest.writeString(roleName);
        dest.writeString(specialDesc);
        dest.writeByte((byte) (isRequired ? 1 : 0));
        dest.writeLong(createUserId);
        dest.writeLong(modifiedUserId);
        dest.writeString(createTime);
        dest.writeString(updateTime);
        dest.writeString(createUserName);
        dest.writeString(modifiedUserName);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract; newArray only allocates a null-filled array of the
     * requested size.
     */
    public static final Creator<AssignedRole> CREATOR = new Creator<AssignedRole>() {
        @Override
        public AssignedRole createFromParcel(Parcel in) {
            return new AssignedRole(in);
        }

        @Override
        public AssignedRole[] newArray(int size) {
            return new AssignedRole[size];
        }
    };
}
