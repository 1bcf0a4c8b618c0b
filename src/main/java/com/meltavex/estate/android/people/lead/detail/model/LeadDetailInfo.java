/*
 * Aggregates one lead's detail record in a single object. fromJson fills each sub-model, list and
 * flag from the matching key of one JSON object, and leaves the field default for any key that is
 * absent. The class is Parcelable, and clone reuses that path, so writeToParcel and the Parcel
 * constructor must keep one shared field order. The toJson helpers turn custom fields, emails,
 * phones and family members back into JSON array strings. The two build methods merge the lead's
 * own emails or phones with family members into one list headed by a synthesized primary entry.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.android.people.lead.note.LeadNoteLogInfo;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class LeadDetailInfo implements Parcelable {
    /**
     * Object and list fields start as empty instances, so a bare instance, or fromJson given null
     * or a sparse object, does not leave them null. A Parcel round trip restores whatever was
     * written, including null.
     */
    public LeadScoreInfo leadScore = new LeadScoreInfo();//leadScore
    public ArrayList<SmartPlanPreview> smartSuggestions = new ArrayList<>();//smartSuggestionList
    public LeadInfo lead = new LeadInfo();//lead
    public List<LeadSocialInfo> socialInfos = new ArrayList<>();//socialInfoList
    public LeadInquiriesInfo leadInquiries = new LeadInquiriesInfo();//leadInquiries
    public TowerDataInfo towerData = new TowerDataInfo();//towerData
    public ArrayList<LeadGroupInfo> groups = new ArrayList<>();//groupList
    public LeadListingInfo listingInfo = new LeadListingInfo();//leadListingInfo
    public boolean hasLender;//hasLender
    public boolean initialized;// set once parsed from json
    public boolean displayLeadAssignInfo;//displayLeadAssignInfo
    public boolean displayShareWithButton;//displayShareWithButton
    public boolean hasMoreLogTimeline;//hasMoreLogTimeline
    public boolean agentHasLender;//agentHasLender
    public boolean canAssignLender;//canAssignLender
    public int dripSubscribe;//dripSubscribe
    /**
     * Unlike the other lists this one starts null, and only fromJson creates it when the
     * dripmailList key exists, so readers must handle null.
     */
    public List<JsonObject> dripMails;//dripmailList
    public ArrayList<LeadEmailInfo> emails = new ArrayList<>();//emailList
    public ArrayList<LeadPhoneInfo> phones = new ArrayList<>();//phoneList
    public ArrayList<LeadNoteLogInfo> noteLogs = new ArrayList<>();//logTimeline
    public LeadDetailLenderInfo lender = new LeadDetailLenderInfo();//lender
    public ArrayList<LeadCustomFieldInfo> customFields = new ArrayList<>();
    public ArrayList<FamilyMembersInfo> familyMembers = new ArrayList<>();
    public boolean routingStatus;
    public ArrayList<LeadAssignModel> assignees = new ArrayList<>();
    public boolean leadRefuseLender;

    public boolean belongLeadPond;


    /**
     * Parcel uses this to rebuild instances, including the readValue call in clone;
     * createFromParcel delegates to the Parcel constructor.
     */
    public static final Creator<LeadDetailInfo> CREATOR = new Creator<LeadDetailInfo>() {
        @Override
        public LeadDetailInfo createFromParcel(Parcel in) {
            return new LeadDetailInfo(in);
        }

        @Override
        public LeadDetailInfo[] newArray(int size) {
            return new LeadDetailInfo[size];
        }
    };

    public LeadDetailInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added, removed or moved
     * in one place must change in the other as well, or every later field reads the wrong bytes.
     * Booleans come back from single bytes, where any nonzero byte means true, and objects or
     * lists written as null come back null.
     */
    protected LeadDetailInfo(Parcel in) {
        leadScore = in.readParcelable(LeadScoreInfo.class.getClassLoader());
        smartSuggestions = in.createTypedArrayList(SmartPlanPreview.CREATOR);
        lead = in.readParcelable(LeadInfo.class.getClassLoader());
        socialInfos = in.createTypedArrayList(LeadSocialInfo.CREATOR);
        leadInquiries = in.readParcelable(LeadInquiriesInfo.class.getClassLoader());
        towerData = in.readParcelable(TowerDataInfo.class.getClassLoader());
        groups = in.createTypedArrayList(LeadGroupInfo.CREATOR);
        listingInfo = in.readParcelable(LeadListingInfo.class.getClassLoader());
        hasLender = in.readByte() != 0;
        initialized = in.readByte() != 0;
        displayLeadAssignInfo = in.readByte() != 0;
        displayShareWithButton = in.readByte() != 0;
        hasMoreLogTimeline = in.readByte() != 0;
        agentHasLender = in.readByte() != 0;
        canAssignLender = in.readByte() != 0;
        dripSubscribe = in.readInt();
        dripMails = in.readArrayList(JsonObject.class.getClassLoader());
        emails = in.createTypedArrayList(LeadEmailInfo.CREATOR);
        phones = in.createTypedArrayList(LeadPhoneInfo.CREATOR);
        noteLogs = in.createTypedArrayList(LeadNoteLogInfo.CREATOR);
        lender = in.readParcelable(LeadDetailLenderInfo.class.getClassLoader());
        customFields = in.createTypedArrayList(LeadCustomFieldInfo.CREATOR);
        familyMembers = in.createTypedArrayList(FamilyMembersInfo.CREATOR);
        routingStatus = in.readByte() != 0;
        assignees = in.createTypedArrayList(LeadAssignModel.CREATOR);
        leadRefuseLender = in.readByte() != 0;
        belongLeadPond = in.readByte() != 0;
    }

    /**
     * Only keys that are present are copied, so absent keys keep the field defaults. A null
     * argument returns a default instance with initialized false and empty lists. Example: an
     * object holding only hasLender true yields hasLender true, initialized true and everything
     * else at its default.
     */
    public static LeadDetailInfo fromJson(JsonObject json) {
        LeadDetailInfo res = new LeadDetailInfo();
        if (json != null) {
            res = new LeadDetailInfo();
            if (json.containsKey("socialInfoList")) {
                res.socialInfos = LeadSocialInfo.listFromJson(json.getJsonArray("socialInfoList"));
            }
            if (json.containsKey("groupList")) {
                res.groups = LeadGroupInfo.listFromJson(json.getJsonArray("groupList"));
            }
            if (json.containsKey("leadInquiries")) {
                res.leadInquiries = LeadInquiriesInfo.fromJson(json.getJsonObject("leadInquiries"));
            }
            if (json.containsKey("lead")) {
                res.lead = LeadInfo.fromJson(json.getJsonObject("lead"));
            }
            if (json.containsKey("towerData")) {
                res.towerData = TowerDataInfo.fromJson(json.getJsonObject("towerData"));
            }
            if (json.containsKey("leadListingInfo")) {
                res.listingInfo = LeadListingInfo.fromJson(json.getJsonObject("leadListingInfo"));
            }
            if (json.containsKey("hasLender")) {
                res.hasLender = json.getBool("hasLender");
            }
            if (json.containsKey("displayLeadAssignInfo")) {
                res.displayLeadAssignInfo = json.getBool("displayLeadAssignInfo");
            }
            if (json.containsKey("displayShareWithButton")) {
                res.displayShareWithButton = json.getBool("displayShareWithButton");
            }
            // Set for any non-null object, even one with no recognized keys, so it records that
            // parsing ran, not that data arrived.
            res.initialized = true;
            if (json.containsKey("emailList")) {
                res.emails = LeadEmailInfo.listFromJson(json.getJsonArray("emailList"));
            }
            if (json.containsKey("phoneList")) {
                res.phones = LeadPhoneInfo.listFromJson(json.getJsonArray("phoneList"));
            }
            if (json.containsKey("lender")) {
                res.lender = LeadDetailLenderInfo.fromJson(json.getJsonObject("lender"));
            }
            if (json.containsKey("agentHasLender")) {
                res.agentHasLender = json.getBool("agentHasLender");
            }
            if (json.containsKey("canAssignLender")) {
                res.canAssignLender = json.getBool("canAssignLender");
            }
            if (json.containsKey("dripSubscribe")) {
                // Cast to int because the field is an int, while sibling models store getNum
                // results directly in long fields.
                res.dripSubscribe = (int) json.getNum("dripSubscribe");
            }
            // The list is created whenever the key exists, so a null or empty array still yields
            // an empty list. Elements that are not JSON objects are dropped instead of failing the
            // parse.
            if (json.containsKey("dripmailList")) {
                JsonArray array = json.getJsonArray("dripmailList");
                res.dripMails = new ArrayList<>();
                for (int i = 0; array != null && i < array.size(); i++) {
                    if (array.get(i) instanceof JsonObject) {
                        res.dripMails.add((JsonObject) array.get(i));
                    }
                }
            }
            if (json.containsKey("leadScore")) {
                res.leadScore = LeadScoreInfo.fromJson(json.getJsonObject("leadScore"));
            }
            // An absent or null array leaves the empty default list in place.
            if (json.containsKey("smartSuggestionList")) {
                JsonArray array = json.getJsonArray("smartSuggestionList");
                if (array != null) {
                    res.smartSuggestions = SmartPlanPreview.listFromJson(array);
                }
            }
            if(json.containsKey("leadAssigneeList")){
                res.assignees = LeadAssignModel.listFromJson(json.getJsonArray("leadAssigneeList"));
            }
            // Entries are appended to the list already on res, which at this point is the fresh
            // empty default.
            if (json.containsKey("logTimeline")) {
                JsonArray array = json.getJsonArray("logTimeline");
                if (array != null) {
                    addNoteLogs(array, res.noteLogs);
                }
            }
            if (json.containsKey("hasMoreLogTimeline")) {
                res.hasMoreLogTimeline = json.getBool("hasMoreLogTimeline");
            }
            if (json.containsKey("leadCustomFieldList")) {
                res.customFields = LeadCustomFieldInfo.listFromJson(json.getJsonArray("leadCustomFieldList"));
            }
            if(json.containsKey("familyMemberList")){
                res.familyMembers = FamilyMembersInfo.listFromJson(json.getJsonArray("familyMemberList"));
            }
            if (json.containsKey("routingStatus")) {
                res.routingStatus = json.getBool("routingStatus");
            }
            if(json.containsKey("leadRefuseLender")){
                res.leadRefuseLender = json.getBool("leadRefuseLender");
            }
            if(json.containsKey("belongLeadPond")){
                res.belongLeadPond = json.getBool("belongLeadPond");
            }
        }
        return res;
    }

    /**
     * Appends one parsed note log to list for each JSON-object element of array, keeping input
     * order. Non-object elements and null parse results are skipped, and a null array or list
     * makes the call do nothing. Example: an array of an object, a number and an object adds two
     * entries.
     */
    private static void addNoteLogs(JsonArray array, List<LeadNoteLogInfo> list) {
        if (array != null && list != null) {
            JsonValue value;
            LeadNoteLogInfo info;
            for (int i = 0; i < array.size(); i++) {
                value = array.get(i);
                if (value != null && value instanceof JsonObject) {
                    info = LeadNoteLogInfo.fromJson((JsonObject) value);
                    if (info != null) {
                        list.add(info);
                    }
                }
            }
        }
    }

    @Override
    public LeadDetailInfo clone() {
        Parcel dest = Parcel.obtain();
        dest.writeValue(this);
        dest.setDataPosition(0);
        LeadDetailInfo copy = (LeadDetailInfo) dest.readValue(LeadDetailInfo.class.getClassLoader());
        dest.recycle();
        return copy;
    }

    /**
     * Converts each custom field with its toJson into one JSON array string, in list order; an
     * empty list gives an empty array. The list must be non-null, or the size call throws.
     */
    public String customFieldsToJson() {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < customFields.size(); i++) {
            jsonArray.add(customFields.get(i).toJson());
        }
        return jsonArray.toJsonString();
    }
    /**
     * Same pattern applied to emails. Each entry comes from LeadEmailInfo.toJson, which writes
     * eight keys per email.
     */
    public String emailsToJson() {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < emails.size(); i++) {
            jsonArray.add(emails.get(i).toJson());
        }
        return jsonArray.toJsonString();
    }
    /**
     * Same pattern applied to the familyMembers field.
     */
    public String familyMembersToJson() {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < familyMembers.size(); i++) {
            jsonArray.add(familyMembers.get(i).toJson());
        }
        return jsonArray.toJsonString();
    }
    /**
     * Same pattern applied to phones.
     */
    public String phonesToJson() {
        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < phones.size(); i++) {
            jsonArray.add(phones.get(i).toJson());
        }
        return jsonArray.toJsonString();
    }

    /**
     * Returns a new list. If the lead has any emails, the list starts with a synthesized member
     * tagged Primary that carries the lead's id, user id, names and birthday plus the lead's
     * emails. It then adds, in stored order, every existing family member whose emailList is
     * non-empty. Example: two lead emails and three family members, of whom one has emails, give
     * two entries. Family members are added by reference, not copied.
     */
    public List<FamilyMembersInfo> buildEmailFamilyMembers() {
        // This local shadows the field, which is why the field is reached as this.familyMembers
        // below.
        List<FamilyMembersInfo> familyMembers = new ArrayList<>();
        if(this.emails != null && this.emails.size() > 0){
            FamilyMembersInfo primary = new FamilyMembersInfo();
            // With a null lead, the primary entry still gets the emails but keeps default identity
            // fields and no relation.
            if(lead != null){
                primary.id = lead.leadId;
                primary.userId = lead.leadUserId;
                primary.firstName = lead.firstName;
                primary.lastName = lead.lastName;
                primary.relation = "Primary";
                primary.birthday = lead.birthday;
            }
            // A fresh list holding the same email objects, so adding to it or removing from it
            // later does not change this.emails.
            primary.emailList = new ArrayList<>();
            primary.emailList.addAll(this.emails);
            familyMembers.add(primary);
        }

        if(this.familyMembers != null && this.familyMembers.size()>0){
            for(FamilyMembersInfo member: this.familyMembers){
                if(member.emailList != null && member.emailList.size()>0){
                    familyMembers.add(member);
                }
            }
        }

        return familyMembers;
    }

    /**
     * Mirrors buildEmailFamilyMembers for phones, keyed on phoneList, but returns an ArrayList
     * instead of a List.
     */
    public ArrayList<FamilyMembersInfo> buildPhoneFamilyMembers() {
        ArrayList<FamilyMembersInfo> familyMembers = new ArrayList<>();
        if(this.phones != null && this.phones.size() > 0){
            FamilyMembersInfo primary = new FamilyMembersInfo();
            if(lead != null){
                primary.id = lead.leadId;
                primary.userId = lead.leadUserId;
                primary.firstName = lead.firstName;
                primary.lastName = lead.lastName;
                primary.relation = "Primary";
                primary.birthday = lead.birthday;
            }
            primary.phoneList = new ArrayList<>();
            primary.phoneList.addAll(this.phones);
            familyMembers.add(primary);
        }

        if(this.familyMembers != null && this.familyMembers.size()>0){
            for(FamilyMembersInfo member: this.familyMembers){
                if(member.phoneList != null && member.phoneList.size()>0){
                    familyMembers.add(member);
                }
            }
        }

        return familyMembers;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract the Parcel constructor reads back, and booleans go out as one
        // byte, 1 or 0. writeParcelable and writeTypedList accept null and mark it, so the reader
        // restores null.
        dest.writeParcelable(this.leadScore, flags);
        dest.writeTypedList(this.smartSuggestions);
        dest.writeParcelable(this.lead, flags);
        dest.writeTypedList(this.socialInfos);
        dest.writeParcelable(this.leadInquiries, flags);
        dest.writeParcelable(this.towerData, flags);
        dest.writeTypedList(this.groups);
        dest.writeParcelable(this.listingInfo, flags);
        dest.writeByte(this.hasLender ? (byte) 1 : (byte) 0);
        dest.writeByte(this.initialized ? (byte) 1 : (byte) 0);
        dest.writeByte(this.displayLeadAssignInfo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.displayShareWithButton ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasMoreLogTimeline ? (byte) 1 : (byte) 0);
        dest.writeByte(this.agentHasLender ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canAssignLender ? (byte) 1 : (byte) 0);
        dest.writeInt(this.dripSubscribe);
        // writeList writes each element through writeValue, so every JsonObject must be a type
        // Parcel can marshal, or the write throws at runtime.
        dest.writeList(this.dripMails);
        dest.writeTypedList(this.emails);
        dest.writeTypedList(this.phones);
        dest.writeTypedList(this.noteLogs);
        dest.writeParcelable(this.lender, flags);
        dest.writeTypedList(this.customFields);
        dest.writeTypedList(this.familyMembers);
        dest.writeByte(this.routingStatus ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.assignees);
        dest.writeByte(this.leadRefuseLender ? (byte) 1 : (byte) 0);
        dest.writeByte(this.belongLeadPond ? (byte) 1 : (byte) 0);
    }
}
