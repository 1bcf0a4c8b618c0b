/*
 * Carries one contact between components as a Parcelable: an id, name fields, a label, and lists
 * of phone and email entries that are themselves Parcelable. The Parcel constructors must read
 * values in exactly the order writeToParcel writes them. The lists are written with writeTypedList
 * and rebuilt through each nested CREATOR.
 */
package com.meltavex.estate.deprecate.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ContactInfo implements Parcelable{
    public int id;
    public String displayName;
    public String firstName;
    public String lastName;
    public String label;
    /**
     * Both lists start empty so a new instance can be filled directly; the Parcel constructor
     * replaces them.
     */
    public List<ContactPhone> phoneList = new ArrayList<ContactPhone>();
    public List<ContactEmail> emailList = new ArrayList<ContactEmail>();
    /**
     * Not written by writeToParcel, so an instance rebuilt from a Parcel holds 0 here.
     */
    public int nameVersion;

    public static class ContactPhone implements Parcelable {
        public String phone;
        public String label;

        /**
         * Writes phone, then label; the Parcel constructor below reads them in the same order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.phone);
            dest.writeString(this.label);
        }

        public ContactPhone() {
        }

        protected ContactPhone(Parcel in) {
            this.phone = in.readString();
            this.label = in.readString();
        }

        /**
         * createTypedArrayList needs this to rebuild phone entries from a Parcel.
         */
        public static final Creator<ContactPhone> CREATOR = new Creator<ContactPhone>() {
            @Override
            public ContactPhone createFromParcel(Parcel source) {
                return new ContactPhone(source);
            }

            @Override
            public ContactPhone[] newArray(int size) {
                return new ContactPhone[size];
            }
        };

        @Override
        public int describeContents() {
            // No file descriptors are written, so this returns 0.
            return 0;
        }
    }

    public static class ContactEmail implements Parcelable {
        public String email;
        public String label;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.email);
            dest.writeString(this.label);
        }

        public ContactEmail() {
        }

        protected ContactEmail(Parcel in) {
            this.email = in.readString();
            this.label = in.readString();
        }

        public static final Creator<ContactEmail> CREATOR = new Creator<ContactEmail>() {
            @Override
            public ContactEmail createFromParcel(Parcel source) {
                return new ContactEmail(source);
            }

            @Override
            public ContactEmail[] newArray(int size) {
                return new ContactEmail[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, displayName, firstName, lastName, label, phones, emails. A new field
        // must be added at the same position in the Parcel constructor.
        dest.writeInt(this.id);
        dest.writeString(this.displayName);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.label);
        dest.writeTypedList(phoneList);
        dest.writeTypedList(emailList);
    }

    protected ContactInfo(Parcel in) {
        this.id = in.readInt();
        this.displayName = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.label = in.readString();
        // Yields null rather than an empty list if a null list was written.
        this.phoneList = in.createTypedArrayList(ContactPhone.CREATOR);
        this.emailList = in.createTypedArrayList(ContactEmail.CREATOR);
    }

    public ContactInfo() {
    }

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel source) {
            return new ContactInfo(source);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
}
