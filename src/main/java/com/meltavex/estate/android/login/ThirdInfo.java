package com.meltavex.estate.android.login;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the free-trial pages hand on to each other: the phone number for the code path (type 1), or
 * the Google (type 2) or Facebook (type 3) account that signed in.
 */
public class ThirdInfo implements Parcelable {
    public int type;
    public String email;
    public String firstName;
    public String lastName;
    public String phoneNum;
    public String token;
    public String userId;
    public String password;

    public ThirdInfo() {
    }

    protected ThirdInfo(Parcel in) {
        type = in.readInt();
        email = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        phoneNum = in.readString();
        token = in.readString();
        userId = in.readString();
        password = in.readString();
    }

    /** The thirdParty value the free-trial endpoints take; null on the phone path. */
    public String getThirdType() {
        if (type == 2) return "google";
        if (type == 3) return "facebook";
        return null;
    }

    public boolean isThirdLogin() {
        return type == 2 || type == 3;
    }

    /** A Google or Facebook sign-in skips the code step, so the trial has one page less. */
    public boolean isShortTrail() {
        return isThirdLogin();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(email);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(phoneNum);
        dest.writeString(token);
        dest.writeString(userId);
        dest.writeString(password);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThirdInfo> CREATOR = new Creator<ThirdInfo>() {
        @Override
        public ThirdInfo createFromParcel(Parcel in) {
            return new ThirdInfo(in);
        }

        @Override
        public ThirdInfo[] newArray(int size) {
            return new ThirdInfo[size];
        }
    };
}
