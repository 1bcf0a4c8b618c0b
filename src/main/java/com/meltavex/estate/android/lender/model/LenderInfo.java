/*
 * Holds one lender's profile and lead counts. fillFromJson fills it from a JSON object, and it
 * moves between Android components as a Parcelable. fillFromJson sets every field, using defaults
 * for absent keys, and then derives fullName from the two name fields. writeToParcel and the
 * Parcel constructor copy the same fifteen fields in the same order, so fullName survives a round
 * trip without being recomputed.
 */
package com.meltavex.estate.android.lender.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltavex.estate.utils.json.JsonObject;

public class LenderInfo implements Parcelable {
    public long id;
    public long lenderUserId;
    public String slogan;
    public boolean sendLeadsFlag;
    public boolean showOnWebsiteFlag;
    public String firstName;
    public String lastName;
    public String headUrl;
    public String email;
    public String phoneNumber;
    public boolean active;
    public String nameFirstLetter;
    public int assignedNewLeadCount;
    public int assignedTotalLeadCount;
    public String fullName;

    public LenderInfo() {
    }

    /**
     * A null jobj leaves every field as it was. Otherwise each absent key resets its field to 0,
     * false or an empty string, so calling this again on a reused instance clears any value the
     * new JSON lacks.
     */
    public void fillFromJson(JsonObject jobj) {
        if (jobj != null) {
            id = jobj.containsKey("id") ? jobj.getNum("id") : 0;
            lenderUserId = jobj.containsKey("lenderUserId") ? jobj.getNum("lenderUserId") : 0;
            slogan = jobj.containsKey("slogan") ? jobj.getString("slogan") : "";
            sendLeadsFlag = jobj.containsKey("sendLeadsFlag") ? jobj.getBool("sendLeadsFlag") : false ;
            showOnWebsiteFlag = jobj.containsKey("showOnWebsiteFlag") ? jobj.getBool("showOnWebsiteFlag") : false ;
            firstName = jobj.containsKey("firstName") ? jobj.getString("firstName") : "" ;
            lastName = jobj.containsKey("lastName") ? jobj.getString("lastName") : "";
            headUrl = jobj.containsKey("headUrl") ? jobj.getString("headUrl") : "";
            email = jobj.containsKey("email") ? jobj.getString("email") : "";
            phoneNumber = jobj.containsKey("phoneNumber") ? jobj.getString("phoneNumber") : "";
            active = jobj.containsKey("active") ? jobj.getBool("active") : false;
            nameFirstLetter = jobj.containsKey("nameFirstLetter") ? jobj.getString("nameFirstLetter") :"";
            // The (int) casts keep only the low 32 bits, so counts above Integer.MAX_VALUE wrap
            // around.
            assignedNewLeadCount = jobj.containsKey("assignedNewLeadCount") ? (int)jobj.getNum("assignedNewLeadCount") : 0 ;
            assignedTotalLeadCount = jobj.containsKey("assignedTotalLeadCount") ? (int)jobj.getNum("assignedTotalLeadCount") : 0 ;
            // fullName joins the trimmed first and last names with one space, so firstName " Ann "
            // and lastName "Lee " give "Ann Lee". A blank firstName yields just the trimmed
            // lastName, and TextUtils.isEmpty treats a null lastName as empty.
            if (firstName != null && !TextUtils.isEmpty(firstName.trim())) {
                fullName = firstName.trim() + (TextUtils.isEmpty(lastName) ? "" : " " + lastName.trim());
            } else {
                fullName = TextUtils.isEmpty(lastName) ? "" : lastName.trim();
            }
        }
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as a byte of 1 or 0. The order and types here must match the Parcel
        // constructor exactly; adding or moving a field in only one of the two misreads every
        // field after it.
        dest.writeLong(this.id);
        dest.writeLong(this.lenderUserId);
        dest.writeString(this.slogan);
        dest.writeByte(this.sendLeadsFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showOnWebsiteFlag ? (byte) 1 : (byte) 0);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.headUrl);
        dest.writeString(this.email);
        dest.writeString(this.phoneNumber);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeString(this.nameFirstLetter);
        dest.writeInt(this.assignedNewLeadCount);
        dest.writeInt(this.assignedTotalLeadCount);
        dest.writeString(this.fullName);
    }

    /**
     * Reads the fields back in the order writeToParcel wrote them, and any nonzero byte reads as
     * true.
     */
    protected LenderInfo(Parcel in) {
        this.id = in.readLong();
        this.lenderUserId = in.readLong();
        this.slogan = in.readString();
        this.sendLeadsFlag = in.readByte() != 0;
        this.showOnWebsiteFlag = in.readByte() != 0;
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.headUrl = in.readString();
        this.email = in.readString();
        this.phoneNumber = in.readString();
        this.active = in.readByte() != 0;
        this.nameFirstLetter = in.readString();
        this.assignedNewLeadCount = in.readInt();
        this.assignedTotalLeadCount = in.readInt();
        this.fullName = in.readString();
    }

    /**
     * Android requires this static CREATOR to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<LenderInfo> CREATOR = new Parcelable.Creator<LenderInfo>() {
        @Override
        public LenderInfo createFromParcel(Parcel source) {
            return new LenderInfo(source);
        }

        @Override
        public LenderInfo[] newArray(int size) {
            return new LenderInfo[size];
        }
    };
}
