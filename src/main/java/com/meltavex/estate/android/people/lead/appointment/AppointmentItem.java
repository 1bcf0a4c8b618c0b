/*
 * Holds one appointment as read from server JSON by parseInfo, and travels between screens as a
 * Parcelable. The parcel constructor and writeToParcel handle the same fields in the same order,
 * so a change to one must be matched in the other. toLeadContactList wraps the lead's phones as a
 * single contact for the call and message helpers.
 */
package com.meltavex.estate.android.people.lead.appointment;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.android.people.lead.detail.model.FamilyMembersInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneInfo;
import com.meltavex.estate.android.widget.swipetodelete.ItemBase;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonParser;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;

public class AppointmentItem extends ItemBase implements Parcelable {
    public long id;
    public long createrId;
    public long leadId;
    /**
     * Text fields start as empty strings, so a fresh item has no null text until parseInfo or a
     * parcel replaces them.
     */
    public String leadName  = "";
    public String leadEmail = "";
    public String leadPhone = "";
    public String address   = "";
    public String link      = "";
    public String desc      = "";
    /**
     * parseInfo fills source from the JSON "type" key; the type field below is set only by the
     * parcel constructor.
     */
    public int source;
    public boolean finishFlag;
    public int type;
    public int reminderType;
    public int timeType;
    /**
     * parseInfo fills startTime from the JSON "deadline" key.
     */
    public long startTime;
    public long endTime;
    public double longitude;
    public double latitude;
    public String locationTitle;
    /**
     * Set to true only when the coordinate object holds both lng and lat; parseInfo never sets it
     * back to false.
     */
    public boolean hasLocation;
    public boolean isAllDay;
    public long createTime;
    public ArrayList<LeadPhoneInfo> phoneList = new ArrayList<>();
    public String nimAccid;
    public String mAssignName;
    public int assignRoleType;
    public long bookingDate;

    /**
     * Reads in exactly the order writeToParcel writes, with each boolean stored as a byte where
     * non-zero means true. A field read out of order would shift every later value.
     */
    protected AppointmentItem(Parcel in) {
        id = in.readLong();
        createrId = in.readLong();
        leadId = in.readLong();
        leadName = in.readString();
        leadEmail = in.readString();
        leadPhone = in.readString();
        address = in.readString();
        link = in.readString();
        desc = in.readString();
        source = in.readInt();
        finishFlag = in.readByte() != 0;
        type = in.readInt();
        reminderType = in.readInt();
        timeType = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        longitude = in.readDouble();
        latitude = in.readDouble();
        locationTitle = in.readString();
        hasLocation = in.readByte() != 0;
        isAllDay = in.readByte() != 0;
        createTime = in.readLong();
        phoneList = in.createTypedArrayList(LeadPhoneInfo.CREATOR);
        nimAccid = in.readString();
        mAssignName = in.readString();
        assignRoleType = in.readInt();
        bookingDate = in.readLong();
    }

    public AppointmentItem() {

    }

    /**
     * id, createrId and leadId are read on every call. Every other field changes only when its key
     * is present, so re-parsing an edited object keeps earlier values for missing keys.
     */
    public void parseInfo(JsonObject jsonObject) {
        id = jsonObject.getNum("id");
        createrId = jsonObject.getNum("createrId");
        leadId = jsonObject.getNum("leadId");

        if(jsonObject.containsKey("leadName")){
            leadName = jsonObject.getString("leadName");
        }

        if(jsonObject.containsKey("address")){
            address = jsonObject.getString("address");
        }

        if(jsonObject.containsKey("link")){
            link = jsonObject.getString("link");
        }

        if(jsonObject.containsKey("descr")){
            desc = jsonObject.getString("descr");
        }

        if(jsonObject.containsKey("email")){
            leadEmail = jsonObject.getString("email");
        }

        if(jsonObject.containsKey("phone")){
            leadPhone = jsonObject.getString("phone");
        }

        if(jsonObject.containsKey("deadline")){
            startTime = jsonObject.getNum("deadline");
        }

        if(jsonObject.containsKey("reminderType")){
            reminderType = (int)jsonObject.getNum("reminderType");
        }

        if(jsonObject.containsKey("timeType")){
            timeType = (int)jsonObject.getNum("timeType");
        }

        if(jsonObject.containsKey("type")){
            source = (int)jsonObject.getNum("type");
        }

        if(jsonObject.containsKey("finishFlag")){
            finishFlag = jsonObject.getBool("finishFlag");
        }

        if(jsonObject.containsKey("createTime")){
            // The second argument is the fallback value, 0, used by getNum.
            createTime = jsonObject.getNum("createTime",0);
        }

        if(jsonObject.containsKey("endTime")){
            endTime = jsonObject.getNum("endTime",0);
        }

        // The coordinate arrives as JSON text inside a string and is parsed a second time. For
        // example, the string {"lat":40.7,"lng":-74.0} gives latitude 40.7, longitude -74.0 and
        // hasLocation true. Text that does not parse to an object leaves every location field
        // unchanged.
        if(jsonObject.containsKey("coordinate")){
            JsonValue jsonValue = JsonParser.parse(jsonObject.getString("coordinate"));
            if(jsonValue != null && jsonValue instanceof JsonObject){
                JsonObject coordinateObj = (JsonObject) jsonValue;

                if(coordinateObj.containsKey("lng") && coordinateObj.containsKey("lat")){
                    longitude = coordinateObj.getNumDouble("lng");
                    latitude = coordinateObj.getNumDouble("lat");
                    hasLocation = true;
                }

                // The location title is read even when lat or lng is missing.
                if(coordinateObj.containsKey("location")){
                    locationTitle = coordinateObj.getString("location");
                }
            }
        }

        if(jsonObject.containsKey("allDay")){
            isAllDay = jsonObject.getBool("allDay");
        }

        if(jsonObject.containsKey("phoneList")){
            // Replaces the whole list rather than merging it with the phones already held.
            phoneList = LeadPhoneInfo.listFromJson(jsonObject.getJsonArray("phoneList"));
        }

        if(jsonObject.containsKey("nimAccid")){
            nimAccid = jsonObject.getString("nimAccid");
        }

        if(jsonObject.containsKey("assignToName")){
            mAssignName = jsonObject.getString("assignToName");
        }

        if(jsonObject.containsKey("assignRoleType")){
            assignRoleType = (int)jsonObject.getNum("assignRoleType");
        }

        if(jsonObject.containsKey("bookingDate")){
            bookingDate = jsonObject.getNum("bookingDate");
        }
    }

    /**
     * Returns an empty list when there are no phones. Otherwise it returns one contact marked
     * "Primary" whose phoneList is this item's own list object.
     */
    public ArrayList<FamilyMembersInfo> toLeadContactList(){
        ArrayList<FamilyMembersInfo> contactList = new ArrayList<>();
        if(phoneList != null && phoneList.size() > 0){
            FamilyMembersInfo contact = new FamilyMembersInfo();
            contact.id = leadId;
            contact.firstName = leadName;
            contact.relation = "Primary";
            contact.phoneList = phoneList;
            contactList.add(contact);
        }
        return contactList;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * The field order must stay identical to the parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(createrId);
        dest.writeLong(leadId);
        dest.writeString(leadName);
        dest.writeString(leadEmail);
        dest.writeString(leadPhone);
        dest.writeString(address);
        dest.writeString(link);
        dest.writeString(desc);
        dest.writeInt(source);
        dest.writeByte((byte) (finishFlag ? 1 : 0));
        dest.writeInt(type);
        dest.writeInt(reminderType);
        dest.writeInt(timeType);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(locationTitle);
        dest.writeByte((byte) (hasLocation ? 1 : 0));
        dest.writeByte((byte) (isAllDay ? 1 : 0));
        dest.writeLong(createTime);
        dest.writeTypedList(phoneList);
        dest.writeString(nimAccid);
        dest.writeString(mAssignName);
        dest.writeInt(assignRoleType);
        dest.writeLong(bookingDate);
    }

    /**
     * Required for Parcelable; getParcelable in the detail fragment uses it to rebuild the item.
     */
    public static final Parcelable.Creator<AppointmentItem> CREATOR = new Parcelable.Creator<AppointmentItem>() {

        @Override
        public AppointmentItem createFromParcel(Parcel source) {
            return new AppointmentItem(source);
        }

        @Override
        public AppointmentItem[] newArray(int size) {
            return new AppointmentItem[size];
        }

    };
}
