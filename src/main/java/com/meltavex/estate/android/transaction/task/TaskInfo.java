/*
 * Holds one task record built from a server JsonObject, and can turn its lead's data into a family
 * list or travel through an Android Parcel. parseInfo fills the public fields, with some JSON keys
 * mapped to fields of other names. toFamilyList wraps the lead's name, phones and emails in a
 * single "Primary" entry. writeToParcel and the protected Parcel constructor handle the same
 * fields in the same fixed order, so any field added or moved must change in both.
 */
package com.meltavex.estate.android.transaction.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.android.people.lead.detail.model.FamilyMembersInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadEmailInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneInfo;
import com.meltavex.estate.android.widget.swipetodelete.ItemBase;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

public class TaskInfo extends ItemBase implements Parcelable {

    public long id;
    public long transactionId;
    public long superId;
    /**
     * Starts as an empty string, but parseInfo overwrites it on every call without checking that
     * the key exists.
     */
    public String content = "";
    public long createrId;
    public boolean assignedFlag;
    public int assignedRole;
    public long assignedId;
    /**
     * Filled from the JSON key "assignedMemberId" on every parse, while assignedMemberId below is
     * set from the same key only when it is present.
     */
    public long assignMemberId;
    public String assignedFirstname;
    public String assignedLastname;
    public String assignedEmail;
    public long deadline;
    public boolean finishFlag;
    public long finishId;
    public long finishTimeStatus;
    public long createTime;
    public boolean overdueFlag;
    public boolean newFlag;
    public long leadId;
    public int way;
    public long finishTime;
    public long lastUpdate;
    public boolean deleteFlag;
    public boolean emailFlag;
    public int emailTemplateId;
    public long templateId;
    public long executorId;
    public String users;
    public long assignedMemberId;
    /**
     * Filled from the JSON key "url".
     */
    public String signUrl;
    public long docId;
    public String createName;
    public String transactionName;
    /**
     * Never read by parseInfo, so it keeps whatever the caller assigns; it is parcelled as its
     * ordinal, or -1 when null.
     */
    public LocalTaskType localType;
    public String leadName = "";
    public String leadPhone;
    public String leadFirstName;
    public String leadLastName;
    /**
     * Filled from the JSON key "email", not "leadEmail".
     */
    public String leadEmail = "";
    public long leadUserId;
    public String nimAccid = "";

    /**
     * reminder comes from the JSON key "reminderType" and sendType from "timeType".
     */
    public int reminder;
    public int sendType;

    public String assignToName;
    public int assignToRole;

    public int type;
    public String subject = "";
    public String body = "";

    public boolean allDay;

    /**
     * parseInfo replaces these lists when "phoneList" or "emailList" is present rather than
     * appending to them.
     */
    public ArrayList<LeadPhoneInfo> mLeadPhoneList = new ArrayList<>();
    public ArrayList<LeadEmailInfo> mLeadEmailList = new ArrayList<>();


    public TaskInfo() {

    }


    /**
     * Does nothing when jsonObject is null. A field read inside a containsKey check keeps its
     * current value when the key is missing, so on a fresh object it stays 0, false, null or its
     * initializer. Calling this again on a used object can leave older values in place. JSON
     * numbers come back as long, and the (int) casts keep only the low 32 bits.
     */
    public void parseInfo(JsonObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        // The id is read with no containsKey check, as are the content through finishTimeStatus
        // reads further down.
        this.id = jsonObject.getNum("id");

        if (jsonObject.containsKey("transactionId")) {
            this.transactionId = jsonObject.getNum("transactionId");
        }
        if (jsonObject.containsKey("leadId")) {
            this.leadId = jsonObject.getNum("leadId");
        }
        if (jsonObject.containsKey("way")) {
            this.way = (int) jsonObject.getNum("way");
        }

        if (jsonObject.containsKey("finishTime")) {
            this.finishTime = jsonObject.getNum("finishTime");
        }
        if (jsonObject.containsKey("createTime")) {
            this.createTime = jsonObject.getNum("createTime");
        }

        if (jsonObject.containsKey("nimAccid")) {
            this.nimAccid = jsonObject.getString("nimAccid");
        }
        if (jsonObject.containsKey("superId")) {
            this.superId = jsonObject.getNum("superId");
        }

        if (jsonObject.containsKey("lastUpdate")) {
            this.lastUpdate = jsonObject.getNum("lastUpdate");
        }
        if (jsonObject.containsKey("deleteFlag")) {
            this.deleteFlag = jsonObject.getBool("deleteFlag");
        }

        if (jsonObject.containsKey("allDay")) {
            this.allDay = jsonObject.getBool("allDay");
        }

        if (jsonObject.containsKey("emailFlag")) {
            this.emailFlag = jsonObject.getBool("emailFlag");
        }
        if (jsonObject.containsKey("emailTemplateId")) {
            this.emailTemplateId = (int) jsonObject.getNum("emailTemplateId");
        }

        if (jsonObject.containsKey("templateId")) {
            this.templateId = jsonObject.getNum("templateId");
        }
        if (jsonObject.containsKey("executorId")) {
            this.executorId = jsonObject.getNum("executorId");
        }

        // These unguarded reads replace the field on every call, whatever the JSON holds.
        this.content = jsonObject.getString("content");
        this.createrId = jsonObject.getNum("createrId");
        this.assignedFlag = jsonObject.getBool("assignedFlag");
        this.assignedRole = (int) jsonObject.getNum("assignedRole");
        this.assignedId = jsonObject.getNum("assignedId");
        this.assignMemberId = jsonObject.getNum("assignedMemberId");
        this.assignedFirstname = jsonObject.getString("assignedFirstname");
        this.assignedLastname = jsonObject.getString("assignedLastname");
        this.assignedEmail = jsonObject.getString("assignedEmail");
        this.deadline = jsonObject.getNum("deadline");
        this.finishFlag = jsonObject.getBool("finishFlag");
        this.finishId = jsonObject.getNum("finishId");
        this.finishTimeStatus = jsonObject.getNum("finishTimeStatus");

        if (jsonObject.containsKey("users")) {
            this.users = jsonObject.getString("users");
        }
        if (jsonObject.containsKey("assignedMemberId")) {
            this.assignedMemberId = jsonObject.getNum("assignedMemberId");
        }
        if (jsonObject.containsKey("url")) {
            this.signUrl = jsonObject.getString("url");
        }
        if (jsonObject.containsKey("overdueFlag")) {
            this.overdueFlag = jsonObject.getBool("overdueFlag");
        }
        if (jsonObject.containsKey("docId")) {
            this.docId = jsonObject.getNum("docId");
        }
        if (jsonObject.containsKey("transactionName")) {
            this.transactionName = jsonObject.getString("transactionName");
        }
        if (jsonObject.containsKey("newFlag")) {
            this.newFlag = jsonObject.getBool("newFlag");
        }
        if (jsonObject.containsKey("leadName")) {
            this.leadName = jsonObject.getString("leadName");
        }
        if (jsonObject.containsKey("email")) {
            this.leadEmail = jsonObject.getString("email");
        }
        if (jsonObject.containsKey("leadFirstName")) {
            this.leadFirstName = jsonObject.getString("leadFirstName");
        }
        if (jsonObject.containsKey("leadLastName")) {
            this.leadLastName = jsonObject.getString("leadLastName");
        }

        if (jsonObject.containsKey("leadPhone")) {
            this.leadPhone = jsonObject.getString("leadPhone");
        }
        if (jsonObject.containsKey("leadUserId")) {
            this.leadUserId = jsonObject.getNum("leadUserId");
        }

        // Both keys are read without a guard, with 1L passed to getNum next to the key. Each
        // result is then narrowed to int.
        this.reminder = (int) jsonObject.getNum("reminderType", 1L);
        this.sendType = (int) jsonObject.getNum("timeType", 1L);

        if (jsonObject.containsKey("phoneList")) {
            // listFromJson builds a new list, so any list the caller held before is dropped from
            // this object.
            mLeadPhoneList = LeadPhoneInfo.listFromJson(jsonObject.getJsonArray("phoneList"));
        }

        if (jsonObject.containsKey("emailList")) {
            mLeadEmailList = LeadEmailInfo.listFromJson(jsonObject.getJsonArray("emailList"));
        }

        if (jsonObject.containsKey("type")) {
            this.type = (int) jsonObject.getNum("type");
        }
        if (jsonObject.containsKey("subject")) {
            this.subject = jsonObject.getString("subject");
        }
        if (jsonObject.containsKey("body")) {
            this.body = jsonObject.getString("body");
        }

        if (jsonObject.containsKey("body")) {
            this.body = jsonObject.getString("body");
            if (jsonObject.containsKey("assignToName")) {
                this.assignToName = jsonObject.getString("assignToName");
            }
            if (jsonObject.containsKey("assignToRole")) {
                this.assignToRole = (int) jsonObject.getNum("assignToRole");
            }
        }

        // These are taken whenever their own keys exist, whether or not "body" is present.
        if (jsonObject.containsKey("assignToName")) {
            this.assignToName = jsonObject.getString("assignToName");
        }
        if (jsonObject.containsKey("assignToRole")) {
            this.assignToRole = (int) jsonObject.getNum("assignToRole");
        }
    }


    /**
     * Returns an empty list when there are no lead phones, even if emails exist. Otherwise it
     * returns one entry carrying the leadId, the first and last names and relation "Primary". For
     * example, a task with two phones and no emails gives a list of size 1 whose phoneList holds
     * those two phones.
     */
    public ArrayList<FamilyMembersInfo> toFamilyList() {
        ArrayList<FamilyMembersInfo> familyList = new ArrayList<>();

        if (mLeadPhoneList == null || mLeadPhoneList.size() <= 0) {
            return familyList;
        }

        FamilyMembersInfo primary = new FamilyMembersInfo();
        primary.id = leadId;
        primary.firstName = leadFirstName;
        primary.lastName = leadLastName;
        primary.relation = "Primary";
        // The entry gets the same list objects, not copies, so editing the family entry's phones
        // or emails also changes this task's lists.
        primary.phoneList = mLeadPhoneList;
        primary.emailList = mLeadEmailList;

        familyList.add(primary);
        return familyList;
    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.transactionId);
        dest.writeLong(this.superId);
        dest.writeString(this.content);
        dest.writeLong(this.createrId);
        dest.writeByte(this.assignedFlag ? (byte) 1 : (byte) 0);
        dest.writeInt(this.assignedRole);
        dest.writeLong(this.assignedId);
        dest.writeLong(this.assignMemberId);
        dest.writeString(this.assignedFirstname);
        dest.writeString(this.assignedLastname);
        dest.writeString(this.assignedEmail);
        dest.writeLong(this.deadline);
        dest.writeByte(this.finishFlag ? (byte) 1 : (byte) 0);
        dest.writeLong(this.finishId);
        dest.writeLong(this.finishTimeStatus);
        dest.writeLong(this.createTime);
        dest.writeByte(this.overdueFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.newFlag ? (byte) 1 : (byte) 0);
        dest.writeLong(this.leadId);
        dest.writeInt(this.way);
        dest.writeLong(this.finishTime);
        dest.writeLong(this.lastUpdate);
        dest.writeByte(this.deleteFlag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.emailFlag ? (byte) 1 : (byte) 0);
        dest.writeInt(this.emailTemplateId);
        dest.writeLong(this.templateId);
        dest.writeLong(this.executorId);
        dest.writeString(this.users);
        dest.writeLong(this.assignedMemberId);
        dest.writeString(this.signUrl);
        dest.writeLong(this.docId);
        dest.writeString(this.createName);
        dest.writeString(this.transactionName);
        // -1 stands for a null localType. Any other value is the constant's ordinal, so reordering
        // LocalTaskType's constants changes what a stored number means.
        dest.writeInt(this.localType == null ? -1 : this.localType.ordinal());
        dest.writeString(this.leadName);
        dest.writeString(this.leadPhone);
        dest.writeString(this.leadFirstName);
        dest.writeString(this.leadLastName);
        dest.writeString(this.leadEmail);
        dest.writeLong(this.leadUserId);
        dest.writeString(this.nimAccid);
        dest.writeInt(this.reminder);
        dest.writeInt(this.sendType);
        dest.writeString(this.assignToName);
        dest.writeInt(this.assignToRole);
        dest.writeInt(this.type);
        dest.writeString(this.subject);
        dest.writeString(this.body);
        dest.writeByte(this.allDay ? (byte) 1 : (byte) 0);
        // writeTypedList records a null list as a marker, and createTypedArrayList then gives back
        // null, so a null list comes back as null and not empty.
        dest.writeTypedList(this.mLeadPhoneList);
        dest.writeTypedList(this.mLeadEmailList);
    }

    /**
     * Mirrors writeToParcel read for read. A byte read as a flag is true for any non-zero value.
     */
    protected TaskInfo(Parcel in) {
        this.id = in.readLong();
        this.transactionId = in.readLong();
        this.superId = in.readLong();
        this.content = in.readString();
        this.createrId = in.readLong();
        this.assignedFlag = in.readByte() != 0;
        this.assignedRole = in.readInt();
        this.assignedId = in.readLong();
        this.assignMemberId = in.readLong();
        this.assignedFirstname = in.readString();
        this.assignedLastname = in.readString();
        this.assignedEmail = in.readString();
        this.deadline = in.readLong();
        this.finishFlag = in.readByte() != 0;
        this.finishId = in.readLong();
        this.finishTimeStatus = in.readLong();
        this.createTime = in.readLong();
        this.overdueFlag = in.readByte() != 0;
        this.newFlag = in.readByte() != 0;
        this.leadId = in.readLong();
        this.way = in.readInt();
        this.finishTime = in.readLong();
        this.lastUpdate = in.readLong();
        this.deleteFlag = in.readByte() != 0;
        this.emailFlag = in.readByte() != 0;
        this.emailTemplateId = in.readInt();
        this.templateId = in.readLong();
        this.executorId = in.readLong();
        this.users = in.readString();
        this.assignedMemberId = in.readLong();
        this.signUrl = in.readString();
        this.docId = in.readLong();
        this.createName = in.readString();
        this.transactionName = in.readString();
        int tmpLocalType = in.readInt();
        // Indexes values() with the stored ordinal, so a value outside 0 to values().length - 1,
        // other than -1, throws ArrayIndexOutOfBoundsException.
        this.localType = tmpLocalType == -1 ? null : LocalTaskType.values()[tmpLocalType];
        this.leadName = in.readString();
        this.leadPhone = in.readString();
        this.leadFirstName = in.readString();
        this.leadLastName = in.readString();
        this.leadEmail = in.readString();
        this.leadUserId = in.readLong();
        this.nimAccid = in.readString();
        this.reminder = in.readInt();
        this.sendType = in.readInt();
        this.assignToName = in.readString();
        this.assignToRole = in.readInt();
        this.type = in.readInt();
        this.subject = in.readString();
        this.body = in.readString();
        this.allDay = in.readByte() != 0;
        this.mLeadPhoneList = in.createTypedArrayList(LeadPhoneInfo.CREATOR);
        this.mLeadEmailList = in.createTypedArrayList(LeadEmailInfo.CREATOR);
    }

    /**
     * Android uses this static field to rebuild TaskInfo objects and arrays from a Parcel, for
     * example when a task is passed inside an Intent or Bundle.
     */
    public static final Creator<TaskInfo> CREATOR = new Creator<TaskInfo>() {
        @Override
        public TaskInfo createFromParcel(Parcel source) {
            return new TaskInfo(source);
        }

        @Override
        public TaskInfo[] newArray(int size) {
            return new TaskInfo[size];
        }
    };
}
