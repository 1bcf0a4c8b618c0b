/*
 * Models one family member of a lead: names, relation, birthday, email and phone lists, and three
 * email-subscription flags. It converts both ways between the app's JSON types and Android
 * Parcels. fromJson and listFromJson build instances from JSON and hand the nested lists to
 * LeadEmailInfo and LeadPhoneInfo. toJson writes back the same keys fromJson reads, including
 * userEmailList, userPhoneList and strBirthday. The Parcel constructor must read fields in the
 * order writeToParcel writes them.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

public class FamilyMembersInfo implements Parcelable {
    public static final Creator<FamilyMembersInfo> CREATOR = new Creator<FamilyMembersInfo>() {
        @Override
        public FamilyMembersInfo createFromParcel(Parcel in) {
            return new FamilyMembersInfo(in);
        }

        @Override
        public FamilyMembersInfo[] newArray(int size) {
            return new FamilyMembersInfo[size];
        }
    };

    public long id;
    public long userId;
    /**
     * These non-null defaults survive whenever fromJson finds no matching key, because it
     * overwrites a field only when that key is present.
     */
    public String relation = "";
    public String firstName = "";
    public String lastName = "";
    public ArrayList<LeadEmailInfo> emailList = new ArrayList<>();
    public ArrayList<LeadPhoneInfo> phoneList = new ArrayList<>();
    public String birthday = "";
    public boolean extraFlag;// 仅随Parcel传递，暂时无用

    public boolean sendSmartPlanEmail;  //Whether to recommend smart plan
    public boolean sendAlertEmail;      //Whether to subscribe alert
    public boolean sendMarketReportEmail;    //Whether to subscribe to market reports

    public FamilyMembersInfo() {
    }

    /**
     * Always returns an instance; for a null object every default stays. Each optional key is
     * copied only when present. The nested lists are replaced wholesale by what LeadEmailInfo and
     * LeadPhoneInfo parse.
     */
    public static FamilyMembersInfo fromJson(JsonObject jsonObject) {
        FamilyMembersInfo item = new FamilyMembersInfo();
        if (jsonObject != null) {
            if(jsonObject.containsKey("id")) {
                item.id = jsonObject.getNum("id");
            }

            if(jsonObject.containsKey("userId")) {
                item.userId = jsonObject.getNum("userId");
            }
            if (jsonObject.containsKey("relation")) {
                item.relation = jsonObject.getString("relation");
            }
            if (jsonObject.containsKey("firstName")) {
                item.firstName = jsonObject.getString("firstName");
            }
            if (jsonObject.containsKey("lastName")) {
                item.lastName = jsonObject.getString("lastName");
            }
            if (jsonObject.containsKey("userEmailList")) {
                item.emailList = LeadEmailInfo.listFromJson(jsonObject.getJsonArray("userEmailList"));
            }
            if (jsonObject.containsKey("userPhoneList")) {
                item.phoneList = LeadPhoneInfo.listFromJson(jsonObject.getJsonArray("userPhoneList"));
            }
            if (jsonObject.containsKey("strBirthday")) {
                item.birthday = jsonObject.getString("strBirthday");
            }
            // Unlike the fields above, the three subscription flags are read without a containsKey
            // check. Their value for a missing key is whatever JsonObject.getBool returns.
            item.sendSmartPlanEmail = jsonObject.getBool("sendSmartPlanEmail");
            item.sendAlertEmail = jsonObject.getBool("sendAlertEmail");
            item.sendMarketReportEmail = jsonObject.getBool("sendMarketReportEmail");
        }
        return item;
    }

    /**
     * Returns an empty list, never null, for a null or empty array. Each element is cast to
     * JsonObject before fromJson parses it.
     */
    public static ArrayList<FamilyMembersInfo> listFromJson(JsonArray jsonArray) {
        ArrayList<FamilyMembersInfo> resultList = new ArrayList<>();
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                resultList.add(FamilyMembersInfo.fromJson((JsonObject) jsonArray.get(i)));
            }
        }

        return resultList;
    }

    /**
     * Builds a fresh array from the current email list on every call, serializing each entry with
     * LeadEmailInfo.toJson.
     */
    public JsonArray emailsToJson() {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < emailList.size(); i++) {
            LeadEmailInfo LeadEmailInfo = emailList.get(i);
            jsonArray.add(LeadEmailInfo.toJson());
        }
        return jsonArray;
    }

    /**
     * Writes every field under the key names fromJson reads, so output from this method can be
     * parsed back by fromJson. extraFlag is not included and so does not survive a JSON round
     * trip.
     */
    public JsonObject toJson() {
        JsonObject object = new JsonObject();

        object.put("id", id);
        object.put("userId", userId);
        object.put("relation", relation);
        object.put("firstName", firstName);
        object.put("lastName", lastName);
        object.put("userEmailList", emailsToJson());
        object.put("userPhoneList", phonesToJson());
        object.put("strBirthday", birthday);
        object.put("sendSmartPlanEmail", sendSmartPlanEmail);
        object.put("sendAlertEmail", sendAlertEmail);
        object.put("sendMarketReportEmail", sendMarketReportEmail);

        return object;
    }

    public JsonArray phonesToJson() {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < phoneList.size(); i++) {
            LeadPhoneInfo phoneInfo = phoneList.get(i);
            jsonArray.add(phoneInfo.toJson());
        }
        return jsonArray;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the Parcel layout: id, userId, the three strings, the two typed lists,
     * birthday, then four bytes. The Parcel constructor mirrors it exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.userId);
        dest.writeString(this.relation);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeTypedList(this.emailList);
        dest.writeTypedList(this.phoneList);
        dest.writeString(this.birthday);
        dest.writeByte(this.extraFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.sendSmartPlanEmail ? (byte) 1 : (byte) 0);
        dest.writeByte(this.sendAlertEmail ? (byte) 1 : (byte) 0);
        dest.writeByte(this.sendMarketReportEmail ? (byte) 1 : (byte) 0);
    }

    /**
     * createTypedArrayList rebuilds each list through the element class's CREATOR, which requires
     * LeadEmailInfo and LeadPhoneInfo to provide a Parcelable.Creator.
     */
    protected FamilyMembersInfo(Parcel in) {
        this.id = in.readLong();
        this.userId = in.readLong();
        this.relation = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.emailList = in.createTypedArrayList(LeadEmailInfo.CREATOR);
        this.phoneList = in.createTypedArrayList(LeadPhoneInfo.CREATOR);
        this.birthday = in.readString();
        this.extraFlag = in.readByte() != 0;
        this.sendSmartPlanEmail = in.readByte() != 0;
        this.sendAlertEmail = in.readByte() != 0;
        this.sendMarketReportEmail = in.readByte() != 0;
    }
}
