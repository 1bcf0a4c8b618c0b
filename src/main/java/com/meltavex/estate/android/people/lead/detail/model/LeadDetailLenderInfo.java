/*
 * Holds one lender record parsed from JSON, with fullName derived from the first and last names
 * during parsing. fromJson copies only the keys that are present. writeToParcel and the Parcel
 * constructor mirror each other field by field, including the derived fullName.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltavex.estate.utils.json.JsonObject;

public class LeadDetailLenderInfo implements Parcelable {
    public long recordId;//id
    public long lenderUserId;//lenderUserId
    public String firstName;//firstName
    public String lastName;//lastName
    public String email;//email
    public String phoneNumber;//phoneNumber
    public boolean active;//active

    /**
     * Only fromJson sets this field, and the Parcel round trip carries it, so a parceled copy
     * keeps it without reparsing.
     */
    public String fullName;//无对应json


    public static final Creator<LeadDetailLenderInfo> CREATOR = new Creator<LeadDetailLenderInfo>() {
        @Override
        public LeadDetailLenderInfo createFromParcel(Parcel in) {
            return new LeadDetailLenderInfo(in);
        }

        @Override
        public LeadDetailLenderInfo[] newArray(int size) {
            return new LeadDetailLenderInfo[size];
        }
    };

    public LeadDetailLenderInfo() {
    }

    /**
     * A null argument returns a default instance with fullName null. Any non-null object sets
     * fullName, possibly to an empty string.
     */
    public static LeadDetailLenderInfo fromJson(JsonObject json) {
        LeadDetailLenderInfo res = new LeadDetailLenderInfo();
        if (json != null) {
            if (json.containsKey("id")) {
                res.recordId = json.getNum("id");
            }
            if (json.containsKey("lenderUserId")) {
                res.lenderUserId = json.getNum("lenderUserId");
            }
            if (json.containsKey("firstName")) {
                res.firstName = json.getString("firstName");
            }
            if (json.containsKey("lastName")) {
                res.lastName = json.getString("lastName");
            }
            if (json.containsKey("email")) {
                res.email = json.getString("email");
            }
            if (json.containsKey("phoneNumber")) {
                res.phoneNumber = json.getString("phoneNumber");
            }
            if (json.containsKey("active")) {
                res.active = json.getBool("active");
            }
            // Joins the non-empty name parts with one space. Ann and Lee give Ann Lee, only Lee
            // gives Lee, and neither gives an empty string.
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(res.firstName)) {
                sb.append(res.firstName);
            }
            if (!TextUtils.isEmpty(res.lastName)) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(res.lastName);
            }
            res.fullName = sb.toString();
        }
        return res;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.recordId);
        dest.writeLong(this.lenderUserId);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        // fullName sits between lastName and email both here and in the constructor, and the two
        // orders must stay identical.
        dest.writeString(this.fullName);
        dest.writeString(this.email);
        dest.writeString(this.phoneNumber);
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads back in writeToParcel order; active is true for any nonzero byte.
     */
    protected LeadDetailLenderInfo(Parcel in) {
        this.recordId = in.readLong();
        this.lenderUserId = in.readLong();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.fullName = in.readString();
        this.email = in.readString();
        this.phoneNumber = in.readString();
        this.active = in.readByte() != 0;
    }
}
