/*
 * Holds one agent partner search record read from JSON and passes it between Android components as
 * a Parcelable. parseList runs parse on each array element, and parse copies only the keys that
 * are present. writeToParcel and the Parcel constructor must move the seven fields in one shared
 * order.
 */
package com.meltavex.estate.android.more.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

/**
 * 经纪人合作伙伴搜索信息
 *
 */
public class AgentPartnerInfo implements Parcelable {

    public String agentName;
    public String email;
    public String phone;
    public int leadCount;
    public String headUrl;
    public boolean hasMemberFlag;
    public long teamId;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A parcel carries no field
     * names, so swapping two reads of the same type silently swaps their values, and a type
     * mismatch misreads every later field.
     */
    protected AgentPartnerInfo(Parcel in) {
        agentName = in.readString();
        email = in.readString();
        phone = in.readString();
        leadCount = in.readInt();
        headUrl = in.readString();
        // The boolean travels as one byte, and any nonzero byte reads as true, matching the 1 or 0
        // written below.
        hasMemberFlag = in.readByte() != 0;
        teamId = in.readLong();
    }

    public static final Creator<AgentPartnerInfo> CREATOR = new Creator<AgentPartnerInfo>() {
        @Override
        public AgentPartnerInfo createFromParcel(Parcel in) {
            return new AgentPartnerInfo(in);
        }

        @Override
        public AgentPartnerInfo[] newArray(int size) {
            return new AgentPartnerInfo[size];
        }
    };

    /**
     * Never returns null: a null or empty array yields an empty list. Each element must be a
     * JsonObject, or the cast throws ClassCastException.
     */
    public static ArrayList<AgentPartnerInfo> parseList(JsonArray jsonArray) {
        ArrayList<AgentPartnerInfo> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = (JsonObject) jsonArray.get(i);
                AgentPartnerInfo info = parse(jsonObject);
                list.add(info);
            }
        }
        return list;
    }

    /**
     * A null object, or any missing key, leaves the matching field at its Java default (null, 0 or
     * false). Callers therefore always get an instance, never null.
     */
    public static AgentPartnerInfo parse(JsonObject jsonObject) {
        AgentPartnerInfo info = new AgentPartnerInfo();
        if (jsonObject != null) {
            if (jsonObject.containsKey("agentName")) {
                info.agentName = jsonObject.getString("agentName");
            }
            if (jsonObject.containsKey("email")) {
                info.email = jsonObject.getString("email");
            }
            if (jsonObject.containsKey("phone")) {
                info.phone = jsonObject.getString("phone");
            }
            if (jsonObject.containsKey("leadCount")) {
                // The count is narrowed to int, while teamId below keeps the full long.
                info.leadCount = (int) jsonObject.getNum("leadCount");
            }
            if (jsonObject.containsKey("headUrl")) {
                info.headUrl = jsonObject.getString("headUrl");
            }
            if (jsonObject.containsKey("hasMemberFlag")) {
                info.hasMemberFlag = jsonObject.getBool("hasMemberFlag");
            }
            if (jsonObject.containsKey("teamId")) {
                info.teamId = jsonObject.getNum("teamId");
            }
        }
        return info;
    }

    public AgentPartnerInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(agentName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeInt(leadCount);
        dest.writeString(headUrl);
        dest.writeByte((byte) (hasMemberFlag ? 1 : 0));
        dest.writeLong(teamId);
    }
}
