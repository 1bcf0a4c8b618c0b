/*
 * Holds one contact's names, account id, emails, phones, avatars and pinned/hidden flags, and can
 * be sent through an Android Parcel. writeToParcel and the Parcel constructor handle the same
 * fields in the same order, and CREATOR uses that constructor to rebuild items. type is parceled
 * but contact is not, so rebuilt items have a null contact.
 */
package com.meltavex.estate.uikit.contact.core.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录核心数据元结构
 */

public class ContactItem extends AbsContactItem implements Parcelable {

    private final IContact contact;
    private final int type;

    public ContactItem(IContact contact, int type) {
        this.contact = contact;
        this.type = type;
    }

    // 名字
    public String firstName;
    public String lastName;

    // 帐号
    public String accid = "";

    // 联系方式
    public List<String> emails = new ArrayList<>();
    public List<String> phones = new ArrayList<>();
    public String virtualNumber;
    public long memberId;

    // 头像
    public String headUrl;
    public String chatHeadUrl;

    public boolean isPinned;
    public boolean isHidden;

    /**
     * 获取全名
     */
    public String getFullName() {
        StringBuffer sb = new StringBuffer();
        // Each part is trimmed and skipped if it is null or blank, and a space goes in only
        // between two kept parts. Example: " Ann " and "Lee" give "Ann Lee"; a blank firstName
        // with "Lee" gives "Lee"; two nulls give "".
        if ((!TextUtils.isEmpty(firstName)) && (!"".equals(firstName.trim()))) {
            sb.append(firstName.trim());
        }
        if ((!TextUtils.isEmpty(lastName)) && (!"".equals(lastName.trim()))) {
            sb.append((sb.length() > 0) ? " " : "").append(lastName.trim());
        }
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.memberId);
        dest.writeString(this.accid);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.headUrl);
        dest.writeString(this.chatHeadUrl);
        dest.writeString(this.virtualNumber);
        dest.writeStringList(this.emails);
        dest.writeStringList(this.phones);
        dest.writeInt(this.isPinned ? 1 : 0);
        dest.writeInt(this.isHidden ? 1 : 0);
        dest.writeInt(this.type);
    }

    public ContactItem() {
        // Leaves contact null and type 0. TeamParser builds items this way.
        this(null, 0);
    }

    protected ContactItem(Parcel in) {
        this.memberId = in.readLong();
        this.accid = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.headUrl = in.readString();
        this.chatHeadUrl = in.readString();
        this.virtualNumber = in.readString();
        // The lists are recreated from the parcel, replacing the empty lists set by the field
        // initializers.
        this.emails = in.createStringArrayList();
        this.phones = in.createStringArrayList();
        this.isPinned = in.readByte() != 0;
        this.isHidden = in.readByte() != 0;
        this.type = in.readInt();
        contact = null;
    }

    public static final Parcelable.Creator<ContactItem> CREATOR = new Parcelable.Creator<ContactItem>() {
        @Override
        public ContactItem createFromParcel(Parcel source) {
            return new ContactItem(source);
        }

        @Override
        public ContactItem[] newArray(int size) {
            return new ContactItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
