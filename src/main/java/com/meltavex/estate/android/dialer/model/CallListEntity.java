/*
 * Holds one call list; Gson fills it in CallListParser, and it passes between Android components
 * as a Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, so a new field must be added at the same position in both. clone makes a shallow copy
 * through Object.clone, so the copy shares String references, which is harmless because Strings
 * are immutable.
 */
package com.meltavex.estate.android.dialer.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class CallListEntity implements Parcelable,Cloneable {
    private long callListId;
    private String title;
    private String status;
    private long endTime;
    private long startTime;
    private int numberOfContacts;
    private int size;
    private long ownerId;
    private String onwerName;
    private long archivedTime;

    public CallListEntity() {
    }

    /**
     * Reads by position, not by name, in this order: a long, two Strings, two longs, two ints, a
     * long, a String and a long, matching writeToParcel. Any mismatch shifts every later value.
     */
    protected CallListEntity(Parcel in) {
        this.callListId = in.readLong();
        this.title = in.readString();
        this.status = in.readString();
        this.endTime = in.readLong();
        this.startTime = in.readLong();
        this.numberOfContacts = in.readInt();
        this.size = in.readInt();
        this.ownerId = in.readLong();
        this.onwerName = in.readString();
        this.archivedTime= in.readLong();
    }

    public long getCallListId() {
        return callListId;
    }

    public void setCallListId(int callListId) {
        this.callListId = callListId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getNumberOfContacts() {
        return numberOfContacts;
    }

    public void setNumberOfContacts(int numberOfContacts) {
        this.numberOfContacts = numberOfContacts;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public String getOnwerName() {
        return onwerName;
    }

    public void setOnwerName(String onwerName) {
        this.onwerName = onwerName;
    }

    public long getArchivedTime() {
        return archivedTime;
    }

    public void setArchivedTime(int archivedTime) {
        this.archivedTime = archivedTime;
    }

    /**
     * Returns 0 because no file descriptors are written to the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.callListId);
        dest.writeString(this.title);
        dest.writeString(this.status);
        dest.writeLong(this.endTime);
        dest.writeLong(this.startTime);
        dest.writeInt(this.numberOfContacts);
        dest.writeInt(this.size);
        dest.writeLong(this.ownerId);
        dest.writeString(this.onwerName);
        dest.writeLong(this.archivedTime);
    }

    /**
     * CREATOR is the public static field Android looks up to rebuild instances. newArray just
     * allocates an array of nulls of the given size.
     */
    public static final Parcelable.Creator<CallListEntity> CREATOR = new Parcelable.Creator<CallListEntity>() {
        @Override
        public CallListEntity createFromParcel(Parcel source) {
            return new CallListEntity(source);
        }

        @Override
        public CallListEntity[] newArray(int size) {
            return new CallListEntity[size];
        }
    };

    /**
     * Returns a new object with every field copied, which callers must cast back to
     * CallListEntity. Because the class implements Cloneable, Object.clone does not throw here; if
     * it did, the catch would leave null to be returned.
     */
    @Override
    public Object clone() {
        CallListEntity o = null;
        try {
            o = (CallListEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }
}
