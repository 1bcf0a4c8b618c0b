/*
 * Turns a timeline JSON entry into a note record for display, and carries it through Android
 * Parcels. parse accepts two shapes of "content": a plain note, or an activity whose message, call
 * number and outcome sit in a nested "activityContent" object. Any other shape yields null. Times
 * are formatted into display strings while parsing, and the sender's first and last names are
 * joined into one name. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.meltavex.estate.android.people.lead.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonObject;

/**
 * Description:时间线中Note
 */
public class LeadNoteLogForTimeline implements Parcelable {
    public long id;
    public long leadId;
    public int timelineType;
    public String note;
    public String callNumber;
    public String outcome;

    /**
     * These two hold already formatted display text, not raw timestamps.
     */
    public String updateTime;
    public String timelineTime;
    public String fromName;
    public boolean sticky;

    public String atUserIds;
    public String atUserNames;

    /**
     * Returns null for a null argument, a missing "content" key, or content that has neither a
     * non-null "note" nor an "activityContent" key. The top-level fields are read only after the
     * content is accepted.
     */
    public static LeadNoteLogForTimeline parse(JsonObject json){
        if(json == null)
            return null;

        LeadNoteLogForTimeline leadNoteLog = new LeadNoteLogForTimeline();
        if(json.containsKey("content")){
            JsonObject contentObject = json.getJsonObject("content");
            // A non-null note takes priority: when content has both "note" and "activityContent",
            // only this branch runs, and callNumber and outcome stay null.
            if(contentObject != null && contentObject.getString("note")!=null){
                leadNoteLog.note = contentObject.getString("note");
                leadNoteLog.atUserIds = contentObject.getString("atUserIds");
                leadNoteLog.atUserNames = contentObject.getString("atUserNames");
            } else if(contentObject != null && contentObject.containsKey("activityContent")){


                // The at-user fields are copied before activityContent is checked, but they are
                // discarded with the whole object if that check returns null.
                leadNoteLog.atUserIds = contentObject.getString("atUserIds");
                leadNoteLog.atUserNames = contentObject.getString("atUserNames");

                JsonObject activityContent = contentObject.getJsonObject("activityContent");
                if(activityContent == null){
                    return null;
                } else {
                    // In this branch the activity's "message" fills the note field, so the
                    // timeline shows it as the note text.
                    leadNoteLog.note = activityContent.getString("message");
                    leadNoteLog.callNumber = activityContent.getString("callNumber");
                    leadNoteLog.outcome = activityContent.getString("outcome");
                }
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
        leadNoteLog.id = json.getNum("id");
        leadNoteLog.leadId = json.getNum("leadId");
        leadNoteLog.timelineType = (int)json.getNum("timelineType");
        // Both times go through DateFormat.formatMonthDayOptional with both flags true, so the
        // stored string depends on that formatter.
        leadNoteLog.updateTime = DateFormat.formatMonthDayOptional(json.getNum("updateTime"), true, true);
        leadNoteLog.timelineTime = DateFormat.formatMonthDayOptional(json.getNum("timelineTime"), true, true);
        String firstName = json.getString("fromFirstName");
        String lastName = json.getString("fromLastName");
        // Null names become empty strings, so the join below never prints the word null.
        if(firstName == null)
            firstName = "";
        if(lastName == null)
            lastName = "";
        // The parts are joined with one space, and a missing part is left out; "Ann" and "Lee" give
        // "Ann Lee".
        leadNoteLog.fromName = (firstName + " " + lastName).trim();
        leadNoteLog.sticky = json.getBool("sticky");

        return leadNoteLog;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same field order as the Parcel constructor; sticky travels as a byte, 1 or 0, and any
        // non-zero byte reads back as true.
        out.writeLong(this.id);
        out.writeLong(this.leadId);
        out.writeInt(this.timelineType);
        out.writeString(this.note);
        out.writeString(this.callNumber);
        out.writeString(this.outcome);
        out.writeString(this.updateTime);
        out.writeString(this.timelineTime);
        out.writeString(this.fromName);
        out.writeByte(this.sticky ? (byte) 1 : (byte) 0);
        out.writeString(this.atUserIds);
        out.writeString(this.atUserNames);
    }

    /**
     * Lets Android rebuild single instances and arrays from a Parcel, as the Parcelable contract
     * requires.
     */
    public static final Creator<LeadNoteLogForTimeline> CREATOR = new Creator<LeadNoteLogForTimeline>() {
        @Override
        public LeadNoteLogForTimeline createFromParcel(Parcel source) {
            return new LeadNoteLogForTimeline(source);
        }

        @Override
        public LeadNoteLogForTimeline[] newArray(int size) {
            return new LeadNoteLogForTimeline[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel wrote them; a change to one method must be
     * mirrored in the other.
     */
    protected LeadNoteLogForTimeline(Parcel in) {
        this.id = in.readLong();
        this.leadId = in.readLong();
        this.timelineType = in.readInt();
        this.note = in.readString();
        this.callNumber = in.readString();
        this.outcome = in.readString();
        this.updateTime = in.readString();
        this.timelineTime = in.readString();
        this.fromName = in.readString();
        this.sticky = in.readByte() != 0;
        this.atUserIds = in.readString();
        this.atUserNames = in.readString();
    }

    public LeadNoteLogForTimeline() {
    }
}
