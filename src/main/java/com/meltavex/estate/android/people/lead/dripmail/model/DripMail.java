/*
 * Holds one drip email with its send and open statistics, and flattens it into an Android Parcel
 * so it can move between components. DripMailParser fills it from JSON. writeToParcel and the
 * Parcel constructor must stay in the same field order.
 */
package com.meltavex.estate.android.people.lead.dripmail.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DripMail implements Parcelable {

    public long id;
    public String subject;
    public long groupId;
    public String content;
    public int openCount;
    public int openRate;
    public int sendCount;
    public int wait;
    public long timing;
    public boolean hasSend;
    public long sendDate;
    public boolean hasOpen;
    /**
     * -1 is used both here and by DripMailParser when the JSON has no "type" key, so it marks an
     * unset type; parcelling keeps it unchanged.
     */
    public int type = -1;

    public DripMail() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(subject);
        out.writeLong(groupId);
        out.writeString(content);
        out.writeInt(openCount);
        out.writeInt(openRate);
        out.writeInt(sendCount);
        out.writeInt(wait);
        out.writeLong(timing);
        // Booleans travel as ints 1 or 0, and the reader treats only 1 as true.
        out.writeInt(hasSend ? 1 : 0);
        out.writeLong(sendDate);
        out.writeInt(hasOpen ? 1 : 0);
        out.writeInt(type);
    }

    public static final Creator<DripMail> CREATOR = new Creator<DripMail>() {
        @Override
        public DripMail createFromParcel(Parcel in) {
            return new DripMail(in);
        }

        @Override
        public DripMail[] newArray(int size) {
            return new DripMail[size];
        }
    };

    protected DripMail(Parcel in) {
        id = in.readLong();
        subject = in.readString();
        groupId = in.readLong();
        content = in.readString();
        openCount = in.readInt();
        openRate = in.readInt();
        sendCount = in.readInt();
        wait = in.readInt();
        timing = in.readLong();
        hasSend = in.readInt() == 1;
        sendDate = in.readLong();
        hasOpen = in.readInt() == 1;
        type = in.readInt();
    }
}
