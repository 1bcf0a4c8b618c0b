/*
 * Carries a list of smart call list summaries, each with id, name, unfinished task count, type and
 * sync flag, and lets both the list holder and each summary travel through an Android Parcel. The
 * outer writeToParcel hands the list to Parcel.writeList, which writes each summary with its own
 * Parcelable code, and the Parcel constructor rebuilds a fresh ArrayList from that data.
 */
package com.meltavex.estate.android.dialer.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.List;

@Keep
public class SmartCallListInfo implements Parcelable {

    public List<SmartCallListsBaseInfoVosBean> smartCallListsBaseInfoVos;

    @Keep
    public static class SmartCallListsBaseInfoVosBean implements Parcelable {

        public long id;
        public String name;
        public int unfinishedTaskCount;
        public int type;
        public boolean syncStatus;

        public SmartCallListsBaseInfoVosBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order here must match the Parcel constructor exactly, since Parcel values are
         * read back in the order they were written.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.id);
            dest.writeString(this.name);
            dest.writeInt(this.unfinishedTaskCount);
            dest.writeInt(this.type);
            // The flag is written as one byte, 1 for true and 0 for false, and is read back as
            // true for any nonzero byte.
            dest.writeByte(this.syncStatus ? (byte) 1 : (byte) 0);
        }

        protected SmartCallListsBaseInfoVosBean(Parcel in) {
            this.id = in.readLong();
            this.name = in.readString();
            this.unfinishedTaskCount = in.readInt();
            this.type = in.readInt();
            this.syncStatus = in.readByte() != 0;
        }

        public static final Creator<SmartCallListsBaseInfoVosBean> CREATOR = new Creator<SmartCallListsBaseInfoVosBean>() {
            @Override
            public SmartCallListsBaseInfoVosBean createFromParcel(Parcel source) {
                return new SmartCallListsBaseInfoVosBean(source);
            }

            @Override
            public SmartCallListsBaseInfoVosBean[] newArray(int size) {
                return new SmartCallListsBaseInfoVosBean[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.smartCallListsBaseInfoVos);
    }

    public SmartCallListInfo() {
    }

    protected SmartCallListInfo(Parcel in) {
        // A new ArrayList is made first because readList appends into the list it is given; the
        // class loader lets the summaries' class be found while unparcelling.
        this.smartCallListsBaseInfoVos = new ArrayList<SmartCallListsBaseInfoVosBean>();
        in.readList(this.smartCallListsBaseInfoVos, SmartCallListsBaseInfoVosBean.class.getClassLoader());
    }

    public static final Creator<SmartCallListInfo> CREATOR = new Creator<SmartCallListInfo>() {
        @Override
        public SmartCallListInfo createFromParcel(Parcel source) {
            return new SmartCallListInfo(source);
        }

        @Override
        public SmartCallListInfo[] newArray(int size) {
            return new SmartCallListInfo[size];
        }
    };
}
