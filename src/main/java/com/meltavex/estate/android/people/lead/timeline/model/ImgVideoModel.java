/*
 * Describes one image or video item by its url and an integer type. getItemType returns that type,
 * so a MultiItemEntity adapter can choose a view layout from it. For Parcelable, writeToParcel
 * writes url and then type. The Parcel constructor and CREATOR read them back in that same order,
 * and the two orders must stay matched or the fields are read wrong.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ImgVideoModel implements Parcelable, MultiItemEntity {
    private String url;
    private int type;

    public ImgVideoModel() {
    }

    @Override
    public int getItemType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeInt(this.type);
    }

    public ImgVideoModel(Parcel in) {
        this.url = in.readString();
        this.type = in.readInt();
    }

    public static final Creator<ImgVideoModel> CREATOR = new Creator<ImgVideoModel>() {
        @Override
        public ImgVideoModel createFromParcel(Parcel source) {
            return new ImgVideoModel(source);
        }

        @Override
        public ImgVideoModel[] newArray(int size) {
            return new ImgVideoModel[size];
        }
    };
}
