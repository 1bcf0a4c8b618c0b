/*
 * Holds one open house entry read from JSON, with its address, lead counts, creator and send/share
 * flags, and passes it between Android components as a Parcelable. parse fills every field except
 * editable from fixed keys. writeToParcel and the Parcel constructor must list the same fields in
 * the same order.
 */
package com.meltavex.estate.android.more.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonObject;

public class OpenHouseInfo implements Parcelable {
    public long id;
    public long listingId;
    public String streetAddress = "";
    public String city = "";
    public String state = "";
    public String zipcode = "";
    public String photo;
    public int leadCount;
    public String linkUrl;
    public boolean editable = false;

    public long creatorId;  // 创建者id
    public String creatorName = ""; // 创建者姓名
    /**
     * Filled from the same leadCount JSON value as leadCount, but kept as a full long.
     */
    public long leadCountLong = 0; // 到访客户数量
    public boolean isSendEmail;
    public boolean isSendSms;
    public boolean isShareLead;

    /**
     * Read order must mirror writeToParcel exactly, including leadCount before photo and the
     * trailing block from creatorId on.
     */
    protected OpenHouseInfo(Parcel in) {
        id = in.readLong();
        listingId = in.readLong();
        streetAddress = in.readString();
        city = in.readString();
        state = in.readString();
        zipcode = in.readString();
        leadCount = in.readInt();
        photo = in.readString();
        linkUrl = in.readString();
        // editable is carried through the parcel, but parse never sets it, so a freshly parsed
        // instance holds false.
        editable = in.readByte() != 0;

        // A new field must be added at the same position both here and in writeToParcel, or every
        // field read after it shifts.
        creatorId = in.readLong();
        creatorName = in.readString();
        leadCountLong = in.readLong();
        isSendEmail = in.readByte() != 0;
        isSendSms = in.readByte() != 0;
        isShareLead = in.readByte() != 0;
    }

    public static final Creator<OpenHouseInfo> CREATOR = new Creator<OpenHouseInfo>() {
        @Override
        public OpenHouseInfo createFromParcel(Parcel in) {
            return new OpenHouseInfo(in);
        }

        @Override
        public OpenHouseInfo[] newArray(int size) {
            return new OpenHouseInfo[size];
        }
    };

    /**
     * Returns null for a null object, unlike AgentPartnerInfo.parse, which returns an instance
     * with default values, so callers must check the result.
     */
    public static OpenHouseInfo parse(JsonObject jsonObject) {
        if (jsonObject == null)
            return null;

        OpenHouseInfo openHouseInfo = new OpenHouseInfo();
        openHouseInfo.id = jsonObject.getNum("id");
        openHouseInfo.listingId = jsonObject.getNum("listingId");
        openHouseInfo.streetAddress = jsonObject.getString("streetAddress");
        openHouseInfo.city = jsonObject.getString("city");
        openHouseInfo.state = jsonObject.getString("state");
        openHouseInfo.zipcode = jsonObject.getString("zipcode");
        openHouseInfo.photo = jsonObject.getString("photo");
        // The leadCount key is read twice: here it is narrowed with an (int) cast, and below it
        // goes into leadCountLong unnarrowed. A count of 3 gives 3 in both fields.
        openHouseInfo.leadCount = (int) jsonObject.getNum("leadCount");
        // Here the JSON key and the field name differ: addLeadUrl fills linkUrl, and creatorUserId
        // fills creatorId below.
        openHouseInfo.linkUrl = jsonObject.getString("addLeadUrl");

        openHouseInfo.creatorId = jsonObject.getNum("creatorUserId");
        openHouseInfo.creatorName = jsonObject.getString("creatorName");
        openHouseInfo.leadCountLong = jsonObject.getNum("leadCount");
        openHouseInfo.isSendEmail = jsonObject.getBool("isSendEmail");
        openHouseInfo.isSendSms = jsonObject.getBool("isSendSms");
        openHouseInfo.isShareLead = jsonObject.getBool("isShareLead");

        return openHouseInfo;
    }

    public OpenHouseInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(listingId);
        dest.writeString(streetAddress);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zipcode);
        dest.writeInt(leadCount);
        dest.writeString(photo);
        dest.writeString(linkUrl);
        // Each boolean is written as a byte of 1 or 0, and the reader treats any nonzero byte as
        // true.
        dest.writeByte((byte) (editable ? 1 : 0));

        dest.writeLong(creatorId);
        dest.writeString(creatorName);
        dest.writeLong(leadCountLong);
        dest.writeByte((byte) (isSendEmail ? 1 : 0));
        dest.writeByte((byte) (isSendSms ? 1 : 0));
        dest.writeByte((byte) (isShareLead ? 1 : 0));
    }
}
