/*
 * Holds one team member record, filled from server JSON and passed between components as
 * Serializable or Parcelable. parseList maps a JSON array to records through parseData, which
 * copies fields and then derives userName from the first and last names. writeToParcel and the
 * Parcel constructor must write and read the fields in the same order, so a new field must sit at
 * the same position in both.
 */
package com.meltavex.estate.android.team.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 团队成员信息
 */
public class TeamMemberInfo implements Serializable, Parcelable {

    /**
     * Values of status; a record whose JSON has no "status" keeps RECEIVED.
     */
    public static final int RECEIVED = 0; //邀请已经接受或默认
    public static final int UNRESPONSE = 1; //邀请未响应
    public static final int REFUSE = 2; //已拒绝

    public String firstName;

    public String lastName;

    public String email;

    public String phoneNumber;

    public String headUrl;

    public String pinyin;

    /**
     * Filled from the JSON key "firstLetter".
     */
    public String key;

    public long teamMemberId;

    public long invitorUserId;

    public long memberUserId;

    public long agentGroupId;

    public int role;

    public String roleName;

    public int status = RECEIVED;

    public String userName;

    public int newLeadCount;

    /**
     * Filled from the JSON key "assignedLeadCount".
     */
    public int totalLeadCount;

    public String virtualNumber;

    /**
     * Starts as an empty string and stays so when the JSON has no "nimAccid".
     */
    public String nimAccid = "";

    //聊天头像地址
    public String chatHeadUrl;

    public TeamMemberInfo() {
    }

    /**
     * Never returns null: a null or empty array gives an empty list, and elements that are not
     * JSON objects are skipped, so [obj, 5, null] yields a list of one.
     */
    public static ArrayList<TeamMemberInfo> parseList(JsonArray jArray) {
        ArrayList<TeamMemberInfo> list = new ArrayList<>();
        if (jArray != null && jArray.size() > 0) {
            for (int i = 0; i < jArray.size(); i++) {
                JsonValue jValue = jArray.get(i);
                if (jValue != null && jValue instanceof JsonObject) {
                    TeamMemberInfo item = new TeamMemberInfo();
                    item.parseData((JsonObject) jValue);
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * A null object leaves every field unchanged; guarded fields also keep their previous values
     * when their key is absent.
     */
    public void parseData(JsonObject jsonObject) {
        if (jsonObject != null) {
            // firstName, lastName and chatHeadUrl are read without a containsKey guard, so they
            // are always assigned from getString.
            firstName = jsonObject.getString("firstName");
            lastName = jsonObject.getString("lastName");
            if (jsonObject.containsKey("email"))
                email = jsonObject.getString("email");
            if (jsonObject.containsKey("phoneNumber"))
                phoneNumber = jsonObject.getString("phoneNumber");
            if (jsonObject.containsKey("headUrl"))
                headUrl = jsonObject.getString("headUrl");
            if (jsonObject.containsKey("pinyin"))
                pinyin = jsonObject.getString("pinyin");
            if (jsonObject.containsKey("firstLetter"))
                key = jsonObject.getString("firstLetter");
            // The JSON "id" becomes teamMemberId.
            if (jsonObject.containsKey("id"))
                teamMemberId = jsonObject.getNum("id");
            if (jsonObject.containsKey("invitorUserId"))
                invitorUserId = jsonObject.getNum("invitorUserId");
            if (jsonObject.containsKey("memberUserId"))
                memberUserId = jsonObject.getNum("memberUserId");
            if (jsonObject.containsKey("agentGroupId"))
                agentGroupId = jsonObject.getNum("agentGroupId");
            // The numeric value is narrowed to int by the cast.
            if (jsonObject.containsKey("role"))
                role = (int) jsonObject.getNum("role");
            if (jsonObject.containsKey("roleName"))
                roleName = jsonObject.getString("roleName");
            if (jsonObject.containsKey("status"))
                status = (int) jsonObject.getNum("status");
            if (jsonObject.containsKey("newLeadCount"))
                newLeadCount = (int) jsonObject.getNum("newLeadCount");
            if (jsonObject.containsKey("assignedLeadCount"))
                totalLeadCount = (int) jsonObject.getNum("assignedLeadCount");
            // Unlike the other guarded fields, virtualNumber is reset to "" when the key is
            // missing, so a re-parse clears an old value.
            virtualNumber = jsonObject.containsKey("virtualNumber") ? jsonObject.getString("virtualNumber") : "";
            if (jsonObject.containsKey("nimAccid"))
                nimAccid = jsonObject.getString("nimAccid");
            chatHeadUrl = jsonObject.getString("chatHeadUrl");

            // Both names present gives the trimmed names joined by a space, so " Ann " and "Lee"
            // give "Ann Lee"; with only one name, that name is used trimmed; with neither,
            // userName keeps its earlier value.
            if (TextUtils.isEmpty(firstName) == false && TextUtils.isEmpty(lastName) == false) {
                StringBuffer buffer = new StringBuffer();
                buffer.append(firstName.trim()).append(" ").append(lastName.trim());
                userName = new String(buffer);
            } else if (TextUtils.isEmpty(firstName) == false) {
                userName = new String(firstName.trim());
            } else if (TextUtils.isEmpty(lastName) == false) {
                userName = new String(lastName.trim());
            }
        }
    }

    public String toString() {
        return "TeamMemberInfo{" +
                "firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", email='" + email + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", headUrl='" + headUrl + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", key='" + key + '\'' +
                ", teamMemberId=" + teamMemberId +
                ", invitorUserId=" + invitorUserId +
                ", memberUserId=" + memberUserId +
                ", agentGroupId=" + agentGroupId +
                ", role=" + role +
                ", roleName=" + roleName +
                ", status=" + status +
                ", userName='" + userName + '\'' +
                ", newLeadCount='" + newLeadCount + '\'' +
                ", totalLeadCount='" + totalLeadCount + '\'' +
                ", virtualNumber='" + virtualNumber + '\'' +
                ", nimAccid=" + nimAccid +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the reads in the Parcel constructor one for one.
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.email);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.headUrl);
        dest.writeString(this.pinyin);
        dest.writeString(this.key);
        dest.writeLong(this.teamMemberId);
        dest.writeLong(this.invitorUserId);
        dest.writeLong(this.memberUserId);
        dest.writeLong(this.agentGroupId);
        dest.writeInt(this.role);
        dest.writeString(this.roleName);
        dest.writeInt(this.status);
        dest.writeString(this.userName);
        dest.writeInt(this.newLeadCount);
        dest.writeInt(this.totalLeadCount);
        dest.writeString(this.virtualNumber);
        dest.writeString(this.nimAccid);
        dest.writeString(this.chatHeadUrl);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any mismatch would assign values
     * to the wrong fields.
     */
    protected TeamMemberInfo(Parcel in) {
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.email = in.readString();
        this.phoneNumber = in.readString();
        this.headUrl = in.readString();
        this.pinyin = in.readString();
        this.key = in.readString();
        this.teamMemberId = in.readLong();
        this.invitorUserId = in.readLong();
        this.memberUserId = in.readLong();
        this.agentGroupId = in.readLong();
        this.role = in.readInt();
        this.roleName = in.readString();
        this.status = in.readInt();
        this.userName = in.readString();
        this.newLeadCount = in.readInt();
        this.totalLeadCount = in.readInt();
        this.virtualNumber = in.readString();
        this.nimAccid = in.readString();
        this.chatHeadUrl = in.readString();
    }

    /**
     * Android uses this creator to rebuild records from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Parcelable.Creator<TeamMemberInfo> CREATOR = new Parcelable.Creator<TeamMemberInfo>() {
        @Override
        public TeamMemberInfo createFromParcel(Parcel source) {
            return new TeamMemberInfo(source);
        }

        @Override
        public TeamMemberInfo[] newArray(int size) {
            return new TeamMemberInfo[size];
        }
    };
}
