/*
 * Holds one website record read from JSON and passes it between Android components as a
 * Parcelable. The JSON constructor fills the fields, and parseList applies it to each array
 * element. writeToParcel and the Parcel constructor move the eight fields in one shared order.
 */
package com.meltavex.estate.android.more.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

/**
 * 网站信息
 */
public class WebsiteInfo implements Parcelable {

    // 团队id
    public int teamId;
    // 网站id
    public int siteId;
    // 网站类型
    public int siteType;
    // 域名
    public String domain;
    // 状态
    public int status;
    // 图片
    public String photo;
    // 创建者id
    public int creatorUserId;
    // 网站URL
    public String siteUrl;

    /**
     * The numeric keys are read without a presence check and narrowed to int. The three string
     * fields become an empty string when their key is absent. A null object leaves every field at
     * its Java default, so the strings stay null.
     */
    public WebsiteInfo(JsonObject jsonObject) {
        if (jsonObject != null) {
            teamId = (int) jsonObject.getNum("teamId");
            siteId = (int) jsonObject.getNum("siteId");
            siteType = (int) jsonObject.getNum("siteType");
            domain = jsonObject.containsKey("domain") ? jsonObject.getString("domain") : "";
            status = (int) jsonObject.getNum("status");
            photo = jsonObject.containsKey("photo") ? jsonObject.getString("photo") : "";
            creatorUserId = (int) jsonObject.getNum("creatorUserId");
            siteUrl = jsonObject.containsKey("siteUrl") ? jsonObject.getString("siteUrl") : "";
        }
    }

    /**
     * A null array gives an empty list, and an empty array just skips the loop. Each element must
     * be a JsonObject, or the cast throws ClassCastException.
     */
    public static ArrayList<WebsiteInfo> parseList(JsonArray jsonList) {
        ArrayList<WebsiteInfo> list = new ArrayList<>();
        if (jsonList != null) {
            for (int i = 0; i < jsonList.size(); i++) {
                JsonObject jsonObject = (JsonObject) jsonList.get(i);
                WebsiteInfo info = new WebsiteInfo(jsonObject);
                list.add(info);
            }
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is teamId, siteId, siteType, domain, status, photo, creatorUserId, siteUrl,
        // and the Parcel constructor reads that same sequence. Changing one side alone corrupts
        // every field after the change.
        dest.writeInt(this.teamId);
        dest.writeInt(this.siteId);
        dest.writeInt(this.siteType);
        dest.writeString(this.domain);
        dest.writeInt(this.status);
        dest.writeString(this.photo);
        dest.writeInt(this.creatorUserId);
        dest.writeString(this.siteUrl);
    }

    public WebsiteInfo() {
    }

    protected WebsiteInfo(Parcel in) {
        this.teamId = in.readInt();
        this.siteId = in.readInt();
        this.siteType = in.readInt();
        this.domain = in.readString();
        this.status = in.readInt();
        this.photo = in.readString();
        this.creatorUserId = in.readInt();
        this.siteUrl = in.readString();
    }

    public static final Creator<WebsiteInfo> CREATOR = new Creator<WebsiteInfo>() {
        @Override
        public WebsiteInfo createFromParcel(Parcel source) {
            return new WebsiteInfo(source);
        }

        @Override
        public WebsiteInfo[] newArray(int size) {
            return new WebsiteInfo[size];
        }
    };
}
