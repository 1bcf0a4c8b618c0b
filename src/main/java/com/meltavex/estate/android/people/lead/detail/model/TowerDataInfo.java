package com.meltavex.estate.android.people.lead.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonObject;

/**
 * Demographic data about a lead ("towerData"), shown by LeadDetailMoreInformationView. Each
 * field is null when the server has no value.
 */
public class TowerDataInfo implements Parcelable {
    public String age;
    public String gender;
    public String nationality;
    public String marital;
    public String children;
    public String occupation;
    public String organization;
    public String job;
    public String income;

    public TowerDataInfo() {
    }

    protected TowerDataInfo(Parcel in) {
        age = in.readString();
        gender = in.readString();
        nationality = in.readString();
        marital = in.readString();
        children = in.readString();
        occupation = in.readString();
        organization = in.readString();
        job = in.readString();
        income = in.readString();
    }

    /** A null json gives an empty instance. */
    public static TowerDataInfo fromJson(JsonObject json) {
        TowerDataInfo info = new TowerDataInfo();
        if (json != null) {
            info.age = json.getString("age");
            info.gender = json.getString("gender");
            info.nationality = json.getString("nationality");
            info.marital = json.getString("marital");
            info.children = json.getString("children");
            info.occupation = json.getString("occupation");
            info.organization = json.getString("organization");
            info.job = json.getString("job");
            info.income = json.getString("income");
        }
        return info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(age);
        dest.writeString(gender);
        dest.writeString(nationality);
        dest.writeString(marital);
        dest.writeString(children);
        dest.writeString(occupation);
        dest.writeString(organization);
        dest.writeString(job);
        dest.writeString(income);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TowerDataInfo> CREATOR = new Creator<TowerDataInfo>() {
        @Override
        public TowerDataInfo createFromParcel(Parcel in) {
            return new TowerDataInfo(in);
        }

        @Override
        public TowerDataInfo[] newArray(int size) {
            return new TowerDataInfo[size];
        }
    };
}
