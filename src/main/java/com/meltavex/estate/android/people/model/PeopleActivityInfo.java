package com.meltavex.estate.android.people.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder for one activity entry, with sender and receiver names and mail thread data.
 */
public class PeopleActivityInfo implements Parcelable {

    /**
     * Activity id
     */
    public long activityId;
    /**
     * Activity time
     */
    public long activityTime;
    /**
     * Activity type
     */
    public int activityType;
    /**
     * From first name
     */
    public String fromFirstName = "";
    /**
     * From last name
     */
    public String fromLastName = "";
    /**
     * From type
     */
    public int fromType;
    /**
     * To first name
     */
    public String toFirstName = "";
    /**
     * To last name
     */
    public String toLastName = "";
    /**
     * To type
     */
    public int toType;
    /**
     * Message
     */
    public String message = "";
    /**
     * Mail thread id
     */
    public String threadId;
    /**
     * Mail message id
     */
    public String messageId;
    /**
     * mail topic num
     */
    public int mailNum;
    /**
     * Mail主题
     */
    public String subject = "";

    /**
     * Instantiates a new People activity info.
     */
    public PeopleActivityInfo() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field must change both methods, or every later field reads the wrong data.
     */
    protected PeopleActivityInfo(Parcel in) {
        activityId = in.readLong();
        activityTime = in.readLong();
        activityType = in.readInt();
        // A string written as null reads back as null, so the empty-string defaults do not survive
        // a round trip.
        fromFirstName = in.readString();
        fromLastName = in.readString();
        fromType = in.readInt();
        toFirstName = in.readString();
        toLastName = in.readString();
        toType = in.readInt();
        message = in.readString();
        threadId = in.readString();
        messageId = in.readString();
        mailNum = in.readInt();
        subject = in.readString();
    }

    /**
     * The Creator constant.
     */
    public static final Creator<PeopleActivityInfo> CREATOR = new Creator<PeopleActivityInfo>() {
        @Override
        public PeopleActivityInfo createFromParcel(Parcel in) {
            return new PeopleActivityInfo(in);
        }

        @Override
        public PeopleActivityInfo[] newArray(int size) {
            return new PeopleActivityInfo[size];
        }
    };

    @Override
    public String toString() {
        return "PeopleActivityInfo{" +
                "activityId=" + activityId +
                ", activityTime=" + activityTime +
                ", activityType=" + activityType +
                ", fromFirstName='" + fromFirstName + '\'' +
                ", fromLastName='" + fromLastName + '\'' +
                ", fromType = " + fromType + "\'" +
                ", toFirstName='" + toFirstName + '\'' +
                ", toLastName='" + toLastName + '\'' +
                ", toType = " + toType + "\'" +
                ", message='" + message + '\'' +
                ", threadId='" + threadId + '\'' +
                ", messageId='" + messageId + '\'' +
                ", mailNum=" + mailNum +
                ", subject='" + subject + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order identical to the Parcel constructor.
        dest.writeLong(activityId);
        dest.writeLong(activityTime);
        dest.writeInt(activityType);
        dest.writeString(fromFirstName);
        dest.writeString(fromLastName);
        dest.writeInt(fromType);
        dest.writeString(toFirstName);
        dest.writeString(toLastName);
        dest.writeInt(toType);
        dest.writeString(message);

        // threadId and messageId have no default and may be written as null.
        dest.writeString(threadId);
        dest.writeString(messageId);
        dest.writeInt(mailNum);
        dest.writeString(subject);
    }

    /**
     * The enum People acticity type.
     */
    public enum PeopleActicityType {
        /**
         * Call people acticity type.
         */
        CALL(1),
        /**
         * Email people acticity type.
         */
        EMAIL(2),
        /**
         * Appointment people acticity type.
         */
        APPOINTMENT(3),
        /**
         * Showing people acticity type.
         */
        SHOWING(4),
        /**
         * Task email people acticity type.
         */
        TASK_EMAIL(5),
        /**
         * Other people acticity type.
         */
        OTHER(-1);

        /**
         * The Value.
         */
        public int VALUE;

        /**
         * Instantiates a new People acticity type.
         *
         * @param value the value
         */
        PeopleActicityType(int value) {
            this.VALUE = value;
        }
    }

}
