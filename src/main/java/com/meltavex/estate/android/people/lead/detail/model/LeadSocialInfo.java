package com.meltavex.estate.android.people.lead.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * One social profile of a lead ("socialInfoList"). type 0 carries the default name; 1-5 are the
 * networks LeadSocialAdapter draws.
 */
public class LeadSocialInfo implements Parcelable {
    public int type;
    public String name;
    public String iconUrl;
    public String url;

    public LeadSocialInfo() {
    }

    protected LeadSocialInfo(Parcel in) {
        type = in.readInt();
        name = in.readString();
        iconUrl = in.readString();
        url = in.readString();
    }

    public static LeadSocialInfo fromJson(JsonObject json) {
        LeadSocialInfo info = new LeadSocialInfo();
        info.type = (int) json.getNum("type");
        info.name = json.getString("name");
        info.iconUrl = json.getString("iconUrl");
        info.url = json.getString("url");
        return info;
    }

    public static List<LeadSocialInfo> listFromJson(JsonArray array) {
        List<LeadSocialInfo> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JsonValue value = array.get(i);
                if (value instanceof JsonObject) {
                    list.add(fromJson((JsonObject) value));
                }
            }
        }
        return list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(iconUrl);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LeadSocialInfo> CREATOR = new Creator<LeadSocialInfo>() {
        @Override
        public LeadSocialInfo createFromParcel(Parcel in) {
            return new LeadSocialInfo(in);
        }

        @Override
        public LeadSocialInfo[] newArray(int size) {
            return new LeadSocialInfo[size];
        }
    };
}
