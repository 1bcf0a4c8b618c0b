/*
 * Holds one lead's contact, lender, tag, stage and address data as public fields, built from a
 * server JSON object by fromJson and carried between Android components as a Parcelable. fromJson
 * starts from a fresh instance and overwrites most fields only when their keys are present, so the
 * field initializers act as defaults. writeToParcel and the Parcel constructor share one fixed
 * field sequence, and CREATOR uses that constructor to rebuild instances on the receiving side.
 * getFullAddress combines the four address fields that fromJson fills.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.android.people.model.LeadTagInfo;
import com.meltavex.estate.android.utils.StringUtils;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

public class LeadInfo implements Parcelable {

    public long leadId;

    /**
     * String fields initialized to an empty string keep it when fromJson finds no matching key;
     * stage and source have no initializer, so they stay null when their keys are absent.
     */
    public String email = "";
    public String firstName = "";
    public String lastName = "";
    public String photoUrl = "";
    public String phone = "";//mobile
    public String stage;
    public String assigned = "";
    public String lenderFirstName = "";
    public String lenderLastName = "";
    public String lenderEmail = "";
    public String lenderPhone = "";
    public int leadSource;
    public String source;
    public long createTime;
    public String tagNames = "";

    public String tagIds = "";

    public int relationship;
    public long leadUserId;
    public String nimAccid = "";
    public boolean canEditSource = false;
    /**
     * Filled from the keys isEmailValid and isPhoneValid rather than keys matching these names,
     * and stored as int, not boolean.
     */
    public int emailValid;
    public int phoneValid;
    public int leadListingType;
    public long assignedId;
    public boolean hasConvert;
    public String firstLetter = "";
    public int orderType;
    public long stageId;
    public long lastTouch;
    public boolean newLead;
    public boolean hasBubble = false;

    /**
     * These have no initializer, but fromJson assigns them whenever its argument is non-null,
     * using an empty string when the key is missing; an instance that was never parsed holds null
     * here.
     */
    public String streetAddress;
    public String city;
    public String state;
    public String zipCode;
    public String birthday;     //生日
    public boolean privateFlag; //是否设置隐私
    public boolean sendSmartPlanEmail;
    public boolean sendAlertEmail;
    public boolean sendMarketReportEmail;

    /**
     * Returns a new instance and never null: a null argument yields one holding only the field
     * defaults. Each guarded key is copied only when containsKey reports it, so an absent key
     * leaves the default in place; numeric values come from getNum and are narrowed with an (int)
     * cast for int fields.
     */
    public static LeadInfo fromJson(JsonObject jsonObject) {
        LeadInfo mLeadInfo = new LeadInfo();
        if (jsonObject != null) {
            if (jsonObject.containsKey("leadId")) {
                mLeadInfo.leadId = jsonObject.getNum("leadId");
            }
            if (jsonObject.containsKey("email")) {
                mLeadInfo.email = jsonObject.getString("email");
            }
            if (jsonObject.containsKey("firstName")) {
                mLeadInfo.firstName = jsonObject.getString("firstName");
            }
            if (jsonObject.containsKey("lastName")) {
                mLeadInfo.lastName = jsonObject.getString("lastName");
            }
            if (jsonObject.containsKey("photoUrl")) {
                mLeadInfo.photoUrl = jsonObject.getString("photoUrl");
            }
            if (jsonObject.containsKey("phone")) {
                mLeadInfo.phone = jsonObject.getString("phone");
            }
            if (jsonObject.containsKey("stage")) {
                mLeadInfo.stage = jsonObject.getString("stage");
            }
            if (jsonObject.containsKey("assigned")) {
                mLeadInfo.assigned = jsonObject.getString("assigned");
            }
            if (jsonObject.containsKey("lenderFirstName")) {
                mLeadInfo.lenderFirstName = jsonObject.getString("lenderFirstName");
            }
            if (jsonObject.containsKey("lenderLastName")) {
                mLeadInfo.lenderLastName = jsonObject.getString("lenderLastName");
            }
            if (jsonObject.containsKey("lenderEmail")) {
                mLeadInfo.lenderEmail = jsonObject.getString("lenderEmail");
            }
            if (jsonObject.containsKey("lenderPhone")) {
                mLeadInfo.lenderPhone = jsonObject.getString("lenderPhone");
            }
            // Flattens the tags array into two parallel comma-separated strings. Example: tags
            // [{tagId 3, tagName A}, {tagId 7, tagName B}], with parseTagInfo reporting the same
            // values, gives tagNames A,B and tagIds 3,7. An entry for which parseTagInfo returns
            // null adds nothing to either string, and an empty array sets both to empty strings.
            if (jsonObject.containsKey("tags")) {
                JsonArray dataJsonArray = jsonObject.getJsonArray("tags");
                StringBuffer ids = new StringBuffer();
                StringBuffer names = new StringBuffer();
                for (int j = 0; j < dataJsonArray.size(); j++) {
                    JsonObject tagObject = (JsonObject) dataJsonArray.get(j);
                    LeadTagInfo info = LeadTagInfo.parseTagInfo(tagObject);
                    if (info != null) {
                        // An empty ids buffer marks the first kept entry, which gets no leading
                        // comma; its name and id come from the parsed LeadTagInfo, while later
                        // entries take theirs directly from the JSON object.
                        if (ids.length() == 0) {
                            names.append(info.getTagName());
                            ids.append(String.valueOf(info.getTagId()));
                        } else {
                            names.append(",");
                            names.append(tagObject.getString("tagName"));
                            ids.append(",");
                            ids.append(tagObject.getNum("tagId"));
                        }
                    }
                }
                mLeadInfo.tagNames = names.toString();
                mLeadInfo.tagIds = ids.toString();
            }
            if (jsonObject.containsKey("leadSource")) {
                // getNum's value is narrowed to int here and for the other int fields; a value
                // outside int range keeps only its low 32 bits.
                mLeadInfo.leadSource = (int) jsonObject.getNum("leadSource");
            }
            if (jsonObject.containsKey("source")) {
                mLeadInfo.source = jsonObject.getString("source");
            }
            if (jsonObject.containsKey("canEditSource")) {
                mLeadInfo.canEditSource = jsonObject.getBool("canEditSource");
            }
            if (jsonObject.containsKey("leadUserId")) {
                mLeadInfo.leadUserId = jsonObject.getNum("leadUserId");
            }
            if (jsonObject.containsKey("nimAccid")) {
                mLeadInfo.nimAccid = jsonObject.getString("nimAccid");
            }
            if (jsonObject.containsKey("relationship")) {
                mLeadInfo.relationship = (int) jsonObject.getNum("relationship");
            }
            if (jsonObject.containsKey("stageId")) {
                mLeadInfo.stageId = jsonObject.getNum("stageId");
            }
            if (jsonObject.containsKey("isEmailValid")) {
                mLeadInfo.emailValid = (int) jsonObject.getNum("isEmailValid");
            }
            if (jsonObject.containsKey("leadListingType")) {
                mLeadInfo.leadListingType = (int) jsonObject.getNum("leadListingType");
            }
            if (jsonObject.containsKey("isPhoneValid")) {
                mLeadInfo.phoneValid = (int) jsonObject.getNum("isPhoneValid");
            }
            if (jsonObject.containsKey("assignedId")) {
                mLeadInfo.assignedId = jsonObject.getNum("assignedId");
            }
            if (jsonObject.containsKey("hasConvert")) {
                mLeadInfo.hasConvert = jsonObject.getBool("hasConvert");
            }
            if (jsonObject.containsKey("firstLetter")) {
                mLeadInfo.firstLetter = jsonObject.getString("firstLetter");
            }
            if (jsonObject.containsKey("orderType")) {
                mLeadInfo.orderType = (int) jsonObject.getNum("orderType");
            }
            if (jsonObject.containsKey("createTime")) {
                mLeadInfo.createTime = jsonObject.getNum("createTime");
            }
            if (jsonObject.containsKey("lastTouch")) {
                mLeadInfo.lastTouch = jsonObject.getNum("lastTouch");
            }
            if (jsonObject.containsKey("newLead")) {
                mLeadInfo.newLead = jsonObject.getBool("newLead");
            }
            if (jsonObject.containsKey("hasBubble")) {
                mLeadInfo.hasBubble = jsonObject.getBool("hasBubble");
            }
            mLeadInfo.streetAddress = jsonObject.containsKey("streetAddress") ? jsonObject.getString("streetAddress") : "";
            mLeadInfo.city = jsonObject.containsKey("city") ? jsonObject.getString("city") : "";
            mLeadInfo.state = jsonObject.containsKey("state") ? jsonObject.getString("state") : "";
            mLeadInfo.zipCode = jsonObject.containsKey("zipCode") ? jsonObject.getString("zipCode") : "";

            // The && short-circuit calls getBool only when the key exists, so a missing
            // privateFlag yields false.
            mLeadInfo.privateFlag = jsonObject.containsKey("privateFlag") && jsonObject.getBool("privateFlag");
            mLeadInfo.birthday = jsonObject.containsKey("birthday") ? jsonObject.getString("birthday") : "";
            mLeadInfo.sendSmartPlanEmail = jsonObject.getBool("sendSmartPlanEmail");
            mLeadInfo.sendAlertEmail = jsonObject.getBool("sendAlertEmail");
            mLeadInfo.sendMarketReportEmail = jsonObject.getBool("sendMarketReportEmail");
        }
        return mLeadInfo;
    }

    /**
     * Passes the four address parts in street, city, state, zip order to StringUtils.joinNonEmpty
     * with a trailing null argument; the separator and the treatment of empty parts are decided
     * there.
     */
    public String getFullAddress() {
        return StringUtils.joinNonEmpty(streetAddress, city, state, zipCode, null);
    }


    public LeadInfo() {
    }


    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed sequence that the Parcel constructor must read back in exactly
     * the same order and with the same types; adding, removing or reordering a field here without
     * the matching change there shifts every later read. Strings go through writeString, so null
     * and empty stay distinct across the trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.leadId);
        dest.writeString(this.email);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.photoUrl);
        dest.writeString(this.phone);
        dest.writeString(this.assigned);
        dest.writeString(this.lenderFirstName);
        dest.writeString(this.lenderLastName);
        dest.writeString(this.lenderEmail);
        dest.writeString(this.lenderPhone);
        dest.writeInt(this.leadSource);
        dest.writeString(this.source);
        dest.writeString(this.tagNames);
        dest.writeString(this.tagIds);
        dest.writeInt(this.relationship);
        dest.writeLong(this.leadUserId);
        dest.writeString(this.nimAccid);
        // Booleans travel as a single byte, 1 for true and 0 for false; the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.canEditSource ? (byte) 1 : (byte) 0);
        dest.writeInt(this.emailValid);
        dest.writeInt(this.phoneValid);
        dest.writeInt(this.leadListingType);
        dest.writeLong(this.assignedId);
        dest.writeByte(this.hasConvert ? (byte) 1 : (byte) 0);
        dest.writeString(this.firstLetter);
        dest.writeInt(this.orderType);
        dest.writeLong(this.createTime);
        dest.writeLong(this.stageId);
        // stage is written after stageId rather than in declaration order; the constructor reads
        // it at the same position, which is what keeps the two in step.
        dest.writeString(this.stage);
        dest.writeLong(this.lastTouch);
        dest.writeByte(this.newLead ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasBubble ? (byte) 1 : (byte) 0);
        dest.writeString(streetAddress);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zipCode);
        dest.writeString(birthday);
        dest.writeByte(privateFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(sendSmartPlanEmail ? (byte) 1 : (byte) 0);
        dest.writeByte(sendAlertEmail ? (byte) 1 : (byte) 0);
        dest.writeByte(sendMarketReportEmail ? (byte) 1 : (byte) 0);
    }

    /**
     * Used by CREATOR to rebuild an instance; each read consumes the value written at the same
     * position by writeToParcel, so the initializer defaults are replaced, with null for strings
     * that were written as null.
     */
    protected LeadInfo(Parcel in) {
        this.leadId = in.readLong();
        this.email = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.photoUrl = in.readString();
        this.phone = in.readString();
        this.assigned = in.readString();
        this.lenderFirstName = in.readString();
        this.lenderLastName = in.readString();
        this.lenderEmail = in.readString();
        this.lenderPhone = in.readString();
        this.leadSource = in.readInt();
        this.source = in.readString();
        this.tagNames = in.readString();
        this.tagIds = in.readString();
        this.relationship = in.readInt();
        this.leadUserId = in.readLong();
        this.nimAccid = in.readString();
        this.canEditSource = in.readByte() != 0;
        this.emailValid = in.readInt();
        this.phoneValid = in.readInt();
        this.leadListingType = in.readInt();
        this.assignedId = in.readLong();
        this.hasConvert = in.readByte() != 0;
        this.firstLetter = in.readString();
        this.orderType = in.readInt();
        this.createTime = in.readLong();
        this.stageId = in.readLong();
        this.stage = in.readString();
        this.lastTouch = in.readLong();
        this.newLead = in.readByte() != 0;
        this.hasBubble = in.readByte() != 0;
        streetAddress = in.readString();
        city = in.readString();
        state = in.readString();
        zipCode = in.readString();
        birthday = in.readString();
        privateFlag = in.readByte() != 0;
        sendSmartPlanEmail = in.readByte() != 0;
        sendAlertEmail = in.readByte() != 0;
        sendMarketReportEmail = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract: Android calls createFromParcel to rebuild a LeadInfo
     * from a Parcel and newArray to allocate typed arrays of it.
     */
    public static final Creator<LeadInfo> CREATOR = new Creator<LeadInfo>() {
        @Override
        public LeadInfo createFromParcel(Parcel source) {
            return new LeadInfo(source);
        }

        @Override
        public LeadInfo[] newArray(int size) {
            return new LeadInfo[size];
        }
    };
}
