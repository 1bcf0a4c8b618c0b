package com.meltavex.estate.android.people.lead.note;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonObject;

/**
 * One note or call/email/text log shown in the lead profile's notes section ("logTimeline" of
 * the lead detail). content is the note text, or the message of a logged activity.
 */
public class LeadNoteLogInfo implements Parcelable {
    public long id;
    public String content;

    public LeadNoteLogInfo() {
    }

    protected LeadNoteLogInfo(Parcel in) {
        id = in.readLong();
        content = in.readString();
    }

    /**
     * Reads the same timeline entry as LeadNoteLogForTimeline.parse: "content.note", else
     * "content.activityContent.message". Returns null for entries that carry neither.
     */
    public static LeadNoteLogInfo fromJson(JsonObject json) {
        if (json == null) {
            return null;
        }
        JsonObject contentObject = json.getJsonObject("content");
        if (contentObject == null) {
            return null;
        }
        LeadNoteLogInfo info = new LeadNoteLogInfo();
        if (contentObject.getString("note") != null) {
            info.content = contentObject.getString("note");
        } else {
            JsonObject activityContent = contentObject.getJsonObject("activityContent");
            if (activityContent == null) {
                return null;
            }
            info.content = activityContent.getString("message");
        }
        info.id = json.getNum("id");
        return info;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LeadNoteLogInfo> CREATOR = new Creator<LeadNoteLogInfo>() {
        @Override
        public LeadNoteLogInfo createFromParcel(Parcel in) {
            return new LeadNoteLogInfo(in);
        }

        @Override
        public LeadNoteLogInfo[] newArray(int size) {
            return new LeadNoteLogInfo[size];
        }
    };
}
