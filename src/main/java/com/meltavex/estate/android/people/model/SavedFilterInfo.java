/*
 * Holds one saved lead filter and moves it between three forms: JSON text written by toJsonString
 * and read back by the JsonObject constructor, an Android Parcel written by writeToParcel and read
 * by the protected Parcel constructor through CREATOR, and an in-memory copy made by the copy
 * constructor. Unset numeric bounds use -1 and unset lists stay empty. toJsonString leaves those
 * out, and the JsonObject constructor restores -1 or an empty list when a key is missing. The
 * Parcel writer and reader must keep the same field order, because a Parcel stores values by
 * position only. isDefault and equals check the filter field by field, and isDefault also asks
 * SettingManager whether the user is an admin.
 */
package com.meltavex.estate.android.people.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonNum;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every list and set field starts as an empty collection. Because of that, isDefault, equals,
 * toJsonString and the copy constructor can call size, equals or addAll on them without null
 * checks, provided nothing assigns null to these public fields.
 */
public class SavedFilterInfo implements Parcelable{
    /**
     * Zero means the filter has no id. isDefault requires 0, and the JSON constructor uses 0 when
     * the key is missing.
     */
    public long id;
    public long teamId;
    public long createTime;
    public long updateTime;
    public int sortIndex;
    /**
     * Starts empty so that equals can call name.equals and isDefault sees an unnamed filter. The
     * JSON constructor also falls back to an empty name when the key is missing.
     */
    public String name = "";
    public long userId;
    public ArrayList<Integer> leadTypes = new ArrayList<>();
    public ArrayList<Long> leadSources = new ArrayList<>();
    public ArrayList<Long> tags = new ArrayList<>();
    public ArrayList<Long> excludeTags = new ArrayList<>();
    public ArrayList<Integer> leadScores = new ArrayList<>();
    public ArrayList<Long> dripMailIds = new ArrayList<>();
    public ArrayList<Long> smartPlanIds = new ArrayList<>();
    public int subscribeSmartPlan = 0;
    public ArrayList<Long> lenderUserIds = new ArrayList<>();
    /**
     * Starts at the CreateTime sort value, and the JSON constructor uses the same value when the
     * key is absent. The int constructor replaces it. isDefault and equals do not look at it, so
     * two filters that differ only here compare equal.
     */
    public int leadSortType = LeadSortEnum.CreateTime.getValue();
    /**
     * Starts at 1. The JSON constructor sets -1 when a non-null object lacks the key, so a filter
     * built with the no-argument constructor and one parsed from an object without filterType
     * differ in this field.
     */
    public int filterType = 1;
    /**
     * -1 marks an open bound, and the same holds for maxPrice, startDay and endDay. toJsonString
     * writes each of them only when it is 0 or more, and the JSON constructor puts -1 back for a
     * missing key. So 0 is a real bound that survives the round trip, and -1 comes back as -1.
     */
    public long minPrice = -1;
    public long maxPrice = -1;
    public int endDay = -1;
    public int startDay = -1;
    /**
     * Descending by default. The JSON constructor also reads a missing key as true, so both paths
     * agree.
     */
    public boolean leadSortDesc = true;
    /**
     * isAllGroups treats an empty list, or a list of two or more ids starting with 0, as all
     * groups. setGroupId replaces the whole list with one id.
     */
    public ArrayList<Long> groupIds = new ArrayList<>();
    /**
     * isDefault checks this only when SettingManager reports an admin user. It is serialized as a
     * plain JSON array of ids.
     */
    public ArrayList<Long> assignedTo = new ArrayList<>();
    /**
     * Each entry pairs a role id with its assignee ids. In JSON, an entry is an object with roleId
     * and assigneeToIds keys. Like assignedTo, isDefault checks it only for admins.
     */
    public List<FilterRoleAssignee> roleAssigneeList = new ArrayList<>();
    public ArrayList<Integer> opportunities = new ArrayList<>();
    public boolean withReminder;
    public boolean todayNewLead;
    public boolean neverTouched;
    /**
     * Written to JSON only when above 0. The JSON constructor reads a missing key as 0, which is
     * also what isDefault requires.
     */
    public int hasListingAlert;
    public int subscribeAlert;
    public boolean privateLead;

    /**
     * Both the JSON and Parcel constructors pass this through RegDateEnum.normalizeRegDate.
     * toJsonString writes it only when above 0. isDefault rejects any scope that
     * RegDateEnum.isRegDate accepts.
     */
    public int regDateScope;
    /**
     * -1 means unset, here and in regEndTime. Each is written to JSON only when 0 or more. equals
     * compares both times, but isDefault looks only at regDateScope.
     */
    public long regStartTime = -1;
    public long regEndTime = -1;
    /**
     * Tri-state value. Both the JSON and Parcel constructors accept only -1, 0 and 1 and leave any
     * other value at the current state. isDefault requires 0.
     */
    @HasState
    public int hasPhoneState = 0;
    /**
     * Same -1/0/1 handling as hasPhoneState in both constructors.
     */
    @HasState
    public int hasEmailState = 0;
    /**
     * Unlike the tri-state fields, only 0 and 1 are kept. Both constructors map any value other
     * than 1, including -1, to 0.
     */
    public int hasBouncedEmail = 0;

    /**
     * Tri-state like hasPhoneState, with matching -1/0/1 switches in the JSON and Parcel
     * constructors.
     */
    @HasState
    public int hasMarketReport = 0;
    /**
     * The JSON constructor sets this only when the key is present, so otherwise it stays 0.
     */
    public int subscribeMarketReport = 0;
    /**
     * A set, so duplicates collapse and the JSON array follows the set's iteration order. Its JSON
     * key and getFieldsJson entry are the singular "touchType".
     */
    public Set<Integer> touchTypes = new HashSet<>();

    /**
     * Part of isDefault, equals, the copy, the JSON and the Parcel. A missing JSON key reads as
     * false.
     */
    public boolean shareLead;
    public boolean needToTouch;
    public ArrayList<Long> assignLeadIds = new ArrayList<>();


    /**
     * Every field keeps its initializer: empty collections, -1 for open bounds and times,
     * filterType 1, descending CreateTime sorting, and 0 for ids and the state ints.
     */
    public SavedFilterInfo(){
    }

    /**
     * True only when no criterion is set: id and userId are 0, name is empty, the criterion lists
     * and touchTypes are empty, bounds are below 0, flags are false, and the state and
     * subscription ints are 0. groupIds, leadSortType, leadSortDesc, filterType and the reg start
     * and end times are not checked.
     */
    public boolean isDefault(){
        // The final clause is true outright for a non-admin, so a non-admin filter with assignedTo
        // [5] still counts as default. For an admin, assignedTo and roleAssigneeList must both be
        // empty.
        return id == 0 && TextUtils.isEmpty(name) && userId == 0 && opportunities.size() == 0
                && leadTypes.size() == 0 && leadSources.size() == 0 && tags.size() == 0 && excludeTags.size() == 0 && leadScores.size() == 0 && dripMailIds.size() == 0 && smartPlanIds.size() == 0 && lenderUserIds.size() == 0
                && hasListingAlert == 0 && minPrice < 0 && maxPrice < 0 && endDay < 0 && startDay < 0 && !withReminder && !todayNewLead && !neverTouched && !privateLead
                && hasPhoneState == 0 && hasEmailState == 0 && hasBouncedEmail == 0 && hasMarketReport == 0 && subscribeSmartPlan == 0 && subscribeAlert == 0 && subscribeMarketReport == 0 && touchTypes.size() == 0 && !shareLead
                && !RegDateEnum.isRegDate(regDateScope)
                && (SettingManager.getInstance().isUserAdmin() ? (assignedTo.size() == 0 && roleAssigneeList.size() == 0) : true);
    }

    /**
     * Example: [] and [0, 7] give true. [0] and [7] give false, because a one-element list fails
     * both the empty check and the size-above-one check.
     */
    public boolean isAllGroups(){
        return groupIds.size() == 0 || (groupIds.size() > 1 && groupIds.get(0) == 0L);

    }

    /**
     * Replaces any earlier selection with exactly one id. Afterwards isAllGroups returns false,
     * even when groupId is 0, since the list has size 1.
     */
    public void setGroupId(long groupId){
        groupIds.clear();
        groupIds.add(groupId);
    }

    /**
     * Compares id, name, userId and every criterion field, including the reg date triple via
     * matchesRegDate. Lists must match element by element in order, so tags [1, 2] and [2, 1]
     * differ, while touchTypes compares as a set, ignoring order.
     */
    @Override
    public boolean equals(Object o){
        // Stays false unless o is a SavedFilterInfo (null fails instanceof) and every comparison
        // in the condition holds.
        boolean res = false;
        if(o instanceof SavedFilterInfo){
            SavedFilterInfo tempFilterInfo = (SavedFilterInfo)o;
            if(this.id == tempFilterInfo.id
                    && this.name.equals(tempFilterInfo.name)
                    && this.userId == tempFilterInfo.userId
                    && this.leadTypes.equals(tempFilterInfo.leadTypes)
                    && this.leadSources.equals(tempFilterInfo.leadSources)
                    && this.leadSortDesc == tempFilterInfo.leadSortDesc
                    && this.tags.equals(tempFilterInfo.tags)
                    && this.excludeTags.equals(tempFilterInfo.excludeTags)
                    && this.leadScores.equals(tempFilterInfo.leadScores)
                    && this.filterType == tempFilterInfo.filterType
                    && this.minPrice == tempFilterInfo.minPrice
                    && this.endDay == tempFilterInfo.endDay
                    && this.startDay == tempFilterInfo.startDay
                    && this.maxPrice == tempFilterInfo.maxPrice
                    && this.groupIds.size() == tempFilterInfo.groupIds.size() && this.groupIds.equals(tempFilterInfo.groupIds)
                    && this.assignedTo.size() == tempFilterInfo.assignedTo.size() && this.assignedTo.equals(tempFilterInfo.assignedTo)
                    && this.roleAssigneeList.size() == tempFilterInfo.roleAssigneeList.size() && this.roleAssigneeList.equals(tempFilterInfo.roleAssigneeList)
                    && this.opportunities.size() == tempFilterInfo.opportunities.size() && this.opportunities.equals(tempFilterInfo.opportunities)
                    && this.dripMailIds.equals(tempFilterInfo.dripMailIds)
                    && this.smartPlanIds.equals(tempFilterInfo.smartPlanIds)
                    && this.lenderUserIds.equals(tempFilterInfo.lenderUserIds)
                    && this.hasListingAlert == tempFilterInfo.hasListingAlert
                    && this.withReminder == tempFilterInfo.withReminder
                    && this.todayNewLead == tempFilterInfo.todayNewLead
                    && this.neverTouched == tempFilterInfo.neverTouched
                    && this.privateLead == tempFilterInfo.privateLead
                    && this.hasPhoneState == tempFilterInfo.hasPhoneState
                    && this.hasEmailState == tempFilterInfo.hasEmailState
                    && this.hasBouncedEmail == tempFilterInfo.hasBouncedEmail
                    && this.hasMarketReport == tempFilterInfo.hasMarketReport
                    && this.subscribeSmartPlan == tempFilterInfo.subscribeSmartPlan
                    && this.subscribeAlert == tempFilterInfo.subscribeAlert
                    && this.subscribeMarketReport == tempFilterInfo.subscribeMarketReport
                    && this.touchTypes.equals(tempFilterInfo.touchTypes)
                    && this.shareLead == tempFilterInfo.shareLead
                    && (matchesRegDate(tempFilterInfo))
                    ){
                res = true;
            }
        }
        return res;
    }

    /**
     * Requires the scope and both bounds to match exactly. Two filters with unset bounds match
     * because both hold -1.
     */
    private boolean matchesRegDate(SavedFilterInfo tempFilterInfo) {
        return this.regDateScope == tempFilterInfo.regDateScope && this.regStartTime == tempFilterInfo.regStartTime && this.regEndTime == tempFilterInfo.regEndTime;
    }

    /**
     * Builds a JsonObject and returns its text. id, name, userId, filterType, the sort settings,
     * the five boolean flags and most state and subscription ints are always written. Bounds,
     * hasListingAlert and the reg date fields are written only when set. Each list is written only
     * when non-empty, so an empty list and a missing key read back the same way. The keys match
     * those the JsonObject constructor reads.
     */
    public String toJsonString(){
        JsonObject obj = new JsonObject();
        obj.put("id", id);
        obj.put("name", name);
        obj.put("userId", userId);
        obj.put("filterType", filterType);
        if (minPrice >= 0) {
            obj.put("minPrice", minPrice);
        }
        if (maxPrice >= 0) {
            obj.put("maxPrice", maxPrice);
        }
        if (startDay >= 0) {
            obj.put("startDay", startDay);
        }
        if (endDay >= 0) {
            obj.put("endDay", endDay);
        }
        if(hasListingAlert > 0){
            obj.put("hasListingAlert", hasListingAlert);
        }
        obj.put("subscribeAlert", subscribeAlert);
        obj.put("withReminder", withReminder);
        obj.put("todayNewLead", todayNewLead);
        obj.put("neverTouched", neverTouched);
        obj.put("privateLead", privateLead);
        obj.put("hasPhoneState", hasPhoneState);
        obj.put("hasEmailState", hasEmailState);
        obj.put("hasBouncedEmail", hasBouncedEmail);
        obj.put("hasMarketReport", hasMarketReport);
        obj.put("subscribeMarketReport", subscribeMarketReport);
        // Scope 0 is omitted. The constructor passes 0 as getNum's fallback for this key and then
        // normalizes it.
        if (regDateScope > 0) {
            obj.put("regDateScope", regDateScope);
        }
        if (regStartTime >= 0) {
            obj.put("regStartTime", regStartTime);
        }
        if (regEndTime >= 0) {
            obj.put("regEndTime", regEndTime);
        }
        if (leadTypes != null && leadTypes.size() > 0) {
            JsonArray array = new JsonArray();
            for (int i = 0; i < leadTypes.size(); i++) {
                array.add(new JsonNum(leadTypes.get(i)));
            }
            obj.put("leadTypes", array);
        }
        if (leadSources != null && leadSources.size() > 0) {
            JsonArray array = new JsonArray();
            for (int i = 0; i < leadSources.size(); i++) {
                array.add(new JsonNum(leadSources.get(i)));
            }
            obj.put("leadSources", array);
        }

        if (tags.size() > 0) {
            JsonArray array = new JsonArray();
            for (int i = 0; i < tags.size(); i++) {
                array.add(new JsonNum(tags.get(i)));
            }
            obj.put("tags", array);
        }
        if (excludeTags.size() > 0) {
            JsonArray array = new JsonArray();
            for (int i = 0; i < excludeTags.size(); i++) {
                array.add(new JsonNum(excludeTags.get(i)));
            }
            obj.put("excludeTags", array);
        }
        if (leadScores.size() > 0) {
            JsonArray array = new JsonArray();
            for (int i = 0; i < leadScores.size(); i++) {
                array.add(new JsonNum(leadScores.get(i)));
            }
            obj.put("leadScores", array);
        }

        obj.put("leadSortType", leadSortType);
        obj.put("leadSortDesc", leadSortDesc);
        if (groupIds != null && groupIds.size() > 0) {
            JsonArray array = new JsonArray();
            for (int i = 0; i < groupIds.size(); i++) {
                array.add(new JsonNum(groupIds.get(i)));
            }
            obj.put("groupIds", array);
        }
        if (assignedTo != null && assignedTo.size() > 0) {
            JsonArray array = new JsonArray();
            for (int i = 0; i < assignedTo.size(); i++) {
                array.add(new JsonNum(assignedTo.get(i)));
            }
            obj.put("assignedTo", array);
        }
        // Each role becomes an object of the form {"roleId": n, "assigneeToIds": [...]}. A role
        // with no assignees still gets an empty assigneeToIds array.
        if (roleAssigneeList != null && roleAssigneeList.size() > 0) {
            JsonArray array = new JsonArray();
            for (int i = 0; i < roleAssigneeList.size(); i++) {
                JsonObject roleObj = new JsonObject();
                roleObj.put("roleId", roleAssigneeList.get(i).getRoleId());

                JsonArray assigneeArray = new JsonArray();
                for (Long assigneeId : roleAssigneeList.get(i).getAssigneeIds()) {
                    assigneeArray.add(new JsonNum(assigneeId));
                }
                roleObj.put("assigneeToIds", assigneeArray);
                array.add(roleObj);
            }
            obj.put("roleAssigneeList", array);
        }
        if(opportunities != null && opportunities.size() > 0){
            JsonArray array = new JsonArray();
            for (int i = 0; i < opportunities.size(); i++) {
                array.add(new JsonNum(opportunities.get(i)));
            }
            obj.put("opportunities", array);
        }
        if (dripMailIds != null && dripMailIds.size() > 0) {
            JsonArray array = new JsonArray();
            for (int i = 0; i < dripMailIds.size(); i++) {
                array.add(new JsonNum(dripMailIds.get(i)));
            }
            obj.put("dripMailIds", array);
        }

        if (smartPlanIds != null && smartPlanIds.size() > 0) {
            JsonArray array = new JsonArray();
            for (int i = 0; i < smartPlanIds.size(); i++) {
                array.add(new JsonNum(smartPlanIds.get(i)));
            }
            obj.put("smartPlanIds", array);
        }

        obj.put("subscribeSmartPlan", subscribeSmartPlan);

        if(lenderUserIds != null && lenderUserIds.size() > 0){
            JsonArray array = new JsonArray();
            for(int i=0; i<lenderUserIds.size(); i++){
                array.add(new JsonNum(lenderUserIds.get(i)));
            }
            obj.put("lenderUserIds", array);
        }
        if (touchTypes.size() > 0) {
            JsonArray array = new JsonArray();
            for (Integer i : touchTypes) {
                array.add(new JsonNum(i));
            }
            obj.put("touchType", array);
        }
        // shareLead is the last key written. toJsonString then renders the whole object as text in
        // one call.
        obj.put("shareLead", shareLead);
        return obj.toJsonString();
    }

    /**
     * A null obj leaves every initializer in place. Otherwise, missing scalar keys get fixed
     * fallbacks and missing or empty arrays leave the lists empty. Array elements are parsed from
     * each value's trimmed JSON text, and null elements are skipped. An element that is not a
     * plain integer in range makes parseInt or parseLong throw NumberFormatException out of the
     * constructor.
     */
    public SavedFilterInfo(JsonObject obj){
        if (obj != null) {
            id = obj.containsKey("id")?obj.getNum("id") : 0;
            name = obj.containsKey("name")?obj.getString("name") : "";
            userId = obj.containsKey("userId") ? obj.getNum("userId") : 0;
            // A missing key yields true, matching the field initializer.
            leadSortDesc = !obj.containsKey("leadSortDesc") || obj.getBool("leadSortDesc");
            leadSortType = obj.containsKey("leadSortType") ? (int)obj.getNum("leadSortType") : LeadSortEnum.CreateTime.getValue();
            filterType = obj.containsKey("filterType") ? (int)obj.getNum("filterType") : -1;
            minPrice = obj.containsKey("minPrice") ? obj.getNum("minPrice") : -1;
            maxPrice = obj.containsKey("maxPrice") ? obj.getNum("maxPrice") : -1;
            endDay = obj.containsKey("endDay") ? (int)obj.getNum("endDay") : -1;
            startDay = obj.containsKey("startDay") ? (int)obj.getNum("startDay") : -1;
            // The scope is normalized through RegDateEnum. The start and end times are kept as
            // read, with -1 passed as getNum's fallback so they line up with the unset value.
            regDateScope = RegDateEnum.normalizeRegDate((int)obj.getNum("regDateScope", 0L));
            regStartTime = obj.getNum("regStartTime", -1L);
            regEndTime = obj.getNum("regEndTime", -1L);
            // values other than -1, 0 and 1 keep the current state
            switch ((int)obj.getNum("hasPhoneState", -1L)) {
                case -1:
                    hasPhoneState = -1;
                    break;
                case 0:
                    hasPhoneState = 0;
                    break;
                case 1:
                    hasPhoneState = 1;
                    break;
            }
            switch ((int)obj.getNum("hasEmailState", -1L)) {
                case -1:
                    hasEmailState = -1;
                    break;
                case 0:
                    hasEmailState = 0;
                    break;
                case 1:
                    hasEmailState = 1;
                    break;
            }
            // Only 1 survives. 0, -1 and any other value fall into the default branch and become
            // 0.
            switch ((int)obj.getNum("hasBouncedEmail", 0L)) {
                case 0:
                default:
                    hasBouncedEmail = 0;
                    break;
                case 1:
                    hasBouncedEmail = 1;
                    break;
            }
            // Same -1/0/1 rule as the phone state. An out-of-range value leaves the initializer 0.
            switch ((int)obj.getNum("hasMarketReport", -1L)) {
                case -1:
                    hasMarketReport = -1;
                    break;
                case 0:
                    hasMarketReport = 0;
                    break;
                case 1:
                    hasMarketReport = 1;
                    break;
            }

            // Read only when present, so a missing key keeps the initializer 0. subscribeSmartPlan
            // below follows the same pattern.
            if (obj.containsKey("subscribeMarketReport")) {
                subscribeMarketReport = (int)obj.getNum("subscribeMarketReport");
            }
            // Example: "leadTypes": [1, 3] appends 1 and 3 to the empty initializer list, giving
            // leadTypes [1, 3]. Every list below follows the same read-and-append pattern.
            if (obj.containsKey("leadTypes")) {
                JsonArray array = obj.getJsonArray("leadTypes");
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        JsonValue v = array.get(i);
                        if (v != null) {
                            leadTypes.add(Integer.parseInt(v.toJsonString().trim()));
                        }
                    }
                }
            }
            if (obj.containsKey("leadSources")) {
                JsonArray array = obj.getJsonArray("leadSources");
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        JsonValue v = array.get(i);
                        if (v != null) {
                            leadSources.add(Long.parseLong(v.toJsonString().trim()));
                        }
                    }
                }
            }
            if (obj.containsKey("leadScores")) {
                JsonArray array = obj.getJsonArray("leadScores");
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        JsonValue v = array.get(i);
                        if (v != null) {
                            leadScores.add(Integer.parseInt(v.toJsonString().trim()));
                        }
                    }
                }
            }
            if (obj.containsKey("tags")) {
                JsonArray array = obj.getJsonArray("tags");
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        JsonValue v = array.get(i);
                        if (v != null) {
                            tags.add(Long.parseLong(v.toJsonString().trim()));
                        }
                    }
                }
            }

            if (obj.containsKey("excludeTags")) {
                JsonArray array = obj.getJsonArray("excludeTags");
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        JsonValue v = array.get(i);
                        if (v != null) {
                            excludeTags.add(Long.parseLong(v.toJsonString().trim()));
                        }
                    }
                }
            }

            if (obj.containsKey("groupIds")) {
                JsonArray array = obj.getJsonArray("groupIds");
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        JsonValue v = array.get(i);
                        if (v != null) {
                            groupIds.add(Long.parseLong(v.toJsonString().trim()));
                        }
                    }
                }
            }
            if (obj.containsKey("assignedTo")) {
                JsonArray array = obj.getJsonArray("assignedTo");
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        JsonValue v = array.get(i);
                        if (v != null) {
                            assignedTo.add(Long.parseLong(v.toJsonString().trim()));
                        }
                    }
                }
            }
            // Entries that are not JSON objects are skipped. A missing roleId uses the passed
            // fallback 0, and a missing assigneeToIds array gives a role with an empty assignee
            // list.
            if (obj.containsKey("roleAssigneeList")) {
                JsonArray array = obj.getJsonArray("roleAssigneeList");
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        JsonValue v = array.get(i);
                        if (v != null && v instanceof JsonObject) {
                            JsonObject roleAssignObj = (JsonObject) v;
                            long roleId = roleAssignObj.getNum("roleId", 0L);
                            List<Long> assignToIds = new ArrayList<>();
                            JsonArray assignToArray = roleAssignObj.getJsonArray("assigneeToIds");
                            if (assignToArray != null) {
                                for (int assignIndex = 0; assignIndex < assignToArray.size(); assignIndex++) {
                                    assignToIds.add(Long.parseLong(assignToArray.get(assignIndex).toJsonString().trim()));
                                }
                            }
                            roleAssigneeList.add(new FilterRoleAssignee(roleId, assignToIds));
                        }
                    }
                }
            }

            if (obj.containsKey("opportunities")) {
                JsonArray array = obj.getJsonArray("opportunities");
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        JsonValue v = array.get(i);
                        if (v != null) {
                            opportunities.add(Integer.parseInt(v.toJsonString().trim()));
                        }
                    }
                }
            }

            if (obj.containsKey("dripMailIds")) {
                JsonArray array = obj.getJsonArray("dripMailIds");
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        JsonValue v = array.get(i);
                        if (v != null) {
                            dripMailIds.add(Long.parseLong(v.toJsonString().trim()));
                        }
                    }
                }
            }

            if (obj.containsKey("smartPlanIds")) {
                JsonArray array = obj.getJsonArray("smartPlanIds");
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        JsonValue v = array.get(i);
                        if (v != null) {
                            smartPlanIds.add(Long.parseLong(v.toJsonString().trim()));
                        }
                    }
                }
            }

            if (obj.containsKey("subscribeSmartPlan")) {
                subscribeSmartPlan = (int)obj.getNum("subscribeSmartPlan");
            }

            if (obj.containsKey("lenderUserIds")) {
                JsonArray array = obj.getJsonArray("lenderUserIds");
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        JsonValue v = array.get(i);
                        if (v != null) {
                            lenderUserIds.add(Long.parseLong(v.toJsonString().trim()));
                        }
                    }
                }
            }

            // Reads the same singular key that toJsonString writes. Repeated values in the array
            // collapse into one set entry.
            if (obj.containsKey("touchType")) {
                JsonArray array = obj.getJsonArray("touchType");
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        JsonValue v = array.get(i);
                        if (v != null) {
                            touchTypes.add(Integer.parseInt(v.toJsonString().trim()));
                        }
                    }
                }
            }
            // Missing keys for hasListingAlert and subscribeAlert read as 0.
            hasListingAlert = obj.containsKey("hasListingAlert") ? (int)obj.getNum("hasListingAlert") : 0;
            subscribeAlert = obj.containsKey("subscribeAlert") ? (int)obj.getNum("subscribeAlert") : 0;
            // Each boolean needs both the key and a true value, so a missing key reads as false.
            withReminder = obj.containsKey("withReminder") && obj.getBool("withReminder");
            todayNewLead = obj.containsKey("todayNewLead") && obj.getBool("todayNewLead");
            neverTouched = obj.containsKey("neverTouched") && obj.getBool("neverTouched");
            privateLead = obj.containsKey("privateLead") && obj.getBool("privateLead");
            shareLead = obj.containsKey("shareLead") && obj.getBool("shareLead");
        }
    }

    /**
     * Returns the JSON key names as one comma-separated string with no trailing comma, using the
     * singular touchType key. id, name, userId, filterType and the reg start and end times are not
     * in the list.
     */
    public String getFieldsJson(){
        StringBuffer sb = new StringBuffer();
        sb.append("groupIds,");
        sb.append("leadTypes,");
        sb.append("leadSources,");
        sb.append("tags,");
        sb.append("excludeTags,");
        sb.append("leadScores,");
        sb.append("leadSortType,");
        sb.append("leadSortDesc,");
        sb.append("minPrice,");
        sb.append("maxPrice,");
        sb.append("startDay,");
        sb.append("endDay,");
        sb.append("assignedTo,");
        sb.append("roleAssigneeList,");
        sb.append("dripMailIds,");
        sb.append("withReminder,");
        sb.append("todayNewLead,");
        sb.append("neverTouched,");
        sb.append("privateLead,");
        sb.append("hasListingAlert,");
        sb.append("lenderUserIds,");
        sb.append("hasPhoneState,");
        sb.append("hasEmailState,");
        sb.append("hasBouncedEmail,");
        sb.append("hasMarketReport,");
        sb.append("regDateScope,");
        sb.append("opportunities,");
        sb.append("smartPlanIds,");
        sb.append("subscribeAlert,");
        sb.append("subscribeSmartPlan,");
        sb.append("subscribeMarketReport,");
        sb.append("touchType,");
        sb.append("shareLead");
        return sb.toString();
    }

    /**
     * Gives a filter with every initializer except the sort type, which the caller supplies.
     */
    public SavedFilterInfo(int preLeadSort){
        leadSortType = preLeadSort;
    }

    /**
     * Copies every field that equals compares, plus leadSortType. Each list is cleared and
     * refilled instead of shared, so later edits to one filter's lists don't reach the other.
     * addAll copies references, though, so both filters hold the same FilterRoleAssignee objects.
     * A null argument throws NullPointerException at the first field read.
     */
    public SavedFilterInfo(SavedFilterInfo filterInfo){
        id = filterInfo.id;
        name = filterInfo.name;
        userId = filterInfo.userId;
        leadTypes.clear();
        leadTypes.addAll(filterInfo.leadTypes);
        leadSources.clear();
        leadSources.addAll(filterInfo.leadSources);
        tags.clear();
        tags.addAll(filterInfo.tags);
        excludeTags.clear();
        excludeTags.addAll(filterInfo.excludeTags);
        leadScores.clear();
        leadScores.addAll(filterInfo.leadScores);
        dripMailIds.clear();
        dripMailIds.addAll(filterInfo.dripMailIds);
        smartPlanIds.clear();
        smartPlanIds.addAll(filterInfo.smartPlanIds);
        subscribeSmartPlan = filterInfo.subscribeSmartPlan;
        lenderUserIds.clear();
        lenderUserIds.addAll(filterInfo.lenderUserIds);
        hasListingAlert = filterInfo.hasListingAlert;
        subscribeAlert = filterInfo.subscribeAlert;
        leadSortType = filterInfo.leadSortType;
        filterType = filterInfo.filterType;
        minPrice = filterInfo.minPrice;
        maxPrice = filterInfo.maxPrice;
        endDay = filterInfo.endDay;
        startDay = filterInfo.startDay;
        leadSortDesc = filterInfo.leadSortDesc;
        groupIds.clear();
        groupIds.addAll(filterInfo.groupIds);
        assignedTo.clear();
        assignedTo.addAll(filterInfo.assignedTo);
        roleAssigneeList.clear();
        roleAssigneeList.addAll(filterInfo.roleAssigneeList);
        opportunities.clear();
        opportunities.addAll(filterInfo.opportunities);
        withReminder = filterInfo.withReminder;
        todayNewLead = filterInfo.todayNewLead;
        neverTouched = filterInfo.neverTouched;
        privateLead = filterInfo.privateLead;
        hasPhoneState = filterInfo.hasPhoneState;
        hasEmailState = filterInfo.hasEmailState;
        hasBouncedEmail = filterInfo.hasBouncedEmail;
        hasMarketReport = filterInfo.hasMarketReport;
        subscribeMarketReport = filterInfo.subscribeMarketReport;
        regDateScope = filterInfo.regDateScope;
        regStartTime = filterInfo.regStartTime;
        regEndTime = filterInfo.regEndTime;
        touchTypes.clear();
        touchTypes.addAll(filterInfo.touchTypes);
        shareLead = filterInfo.shareLead;
    }

    /**
     * Marks the int fields that take the tri-state values -1, 0 and 1. SOURCE retention drops the
     * annotation at compile time, so reflection cannot see it at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface HasState{
    }
    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields by position. The Parcel constructor must read them back in exactly this order
     * and with the same types, so a new field has to go in the same spot in both. Here
     * hasBouncedEmail is written last and read last. Booleans go out as one byte each, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeLong(userId);
        dest.writeList(leadTypes);
        dest.writeList(leadSources);
        dest.writeList(tags);
        dest.writeList(excludeTags);
        dest.writeList(leadScores);
        dest.writeList(this.dripMailIds);
        dest.writeList(smartPlanIds);
        dest.writeList(lenderUserIds);
        dest.writeInt(hasListingAlert);
        dest.writeInt(leadSortType);
        dest.writeInt(filterType);
        dest.writeLong(minPrice);
        dest.writeLong(maxPrice);
        dest.writeInt(endDay);
        dest.writeInt(startDay);
        dest.writeByte(leadSortDesc ? (byte) 1 : (byte) 0);
        dest.writeList(groupIds);
        dest.writeList(assignedTo);
        dest.writeList(roleAssigneeList);
        dest.writeList(opportunities);
        dest.writeByte(withReminder ? (byte) 1 : (byte) 0);
        dest.writeByte(todayNewLead ? (byte) 1 : (byte) 0);
        dest.writeByte(neverTouched ? (byte) 1 : (byte) 0);
        dest.writeByte(privateLead ? (byte) 1 : (byte) 0);
        dest.writeInt(hasPhoneState);
        dest.writeInt(hasEmailState);
        dest.writeInt(hasMarketReport);
        dest.writeInt(regDateScope);
        dest.writeLong(regStartTime);
        dest.writeLong(regEndTime);
        dest.writeInt(subscribeMarketReport);
        dest.writeInt(subscribeSmartPlan);
        dest.writeInt(subscribeAlert);
        // writeList takes a List, so the set is copied first. The parcel gets the set's iteration
        // order, which the reader's set discards anyway.
        dest.writeList(new ArrayList<Integer>(touchTypes));
        dest.writeByte(shareLead ? (byte) 1 : (byte) 0);
        dest.writeInt(hasBouncedEmail);
    }

    /**
     * Runs after the field initializers, then replaces each list with a fresh one before readList
     * fills it. The tri-state ints pass through the same -1/0/1 switches as the JSON path.
     * regDateScope is normalized again, and hasBouncedEmail keeps only 1.
     */
    protected SavedFilterInfo(Parcel in) {
        id = in.readLong();
        name = in.readString();
        userId = in.readLong();
        leadTypes = new ArrayList<>();
        in.readList(leadTypes, Integer.class.getClassLoader());
        leadSources = new ArrayList<>();
        in.readList(leadSources, Long.class.getClassLoader());
        tags = new ArrayList<>();
        in.readList(tags, Long.class.getClassLoader());
        excludeTags = new ArrayList<>();
        in.readList(excludeTags, Long.class.getClassLoader());
        leadScores = new ArrayList<>();
        in.readList(leadScores, Integer.class.getClassLoader());
        dripMailIds = new ArrayList<>();
        in.readList(dripMailIds, Long.class.getClassLoader());
        smartPlanIds = new ArrayList<>();
        in.readList(smartPlanIds, Long.class.getClassLoader());
        lenderUserIds = new ArrayList<>();
        in.readList(lenderUserIds, Long.class.getClassLoader());
        hasListingAlert = in.readInt();
        leadSortType = in.readInt();
        filterType = in.readInt();
        minPrice = in.readLong();
        maxPrice = in.readLong();
        endDay = in.readInt();
        startDay = in.readInt();
        leadSortDesc = in.readByte() != 0;
        groupIds = new ArrayList<>();
        in.readList(groupIds, Long.class.getClassLoader());
        assignedTo = new ArrayList<>();
        in.readList(assignedTo, Long.class.getClassLoader());
        roleAssigneeList = new ArrayList<>();
        in.readList(roleAssigneeList, FilterRoleAssignee.class.getClassLoader());
        opportunities = new ArrayList<>();
        in.readList(opportunities, Integer.class.getClassLoader());
        withReminder = in.readByte() != 0;
        todayNewLead = in.readByte() != 0;
        neverTouched = in.readByte() != 0;
        privateLead = in.readByte() != 0;
        // Reads must follow the writeToParcel order: phone state, email state, then market report
        // state, each one int.
        switch (in.readInt()) {
            case -1:
                hasPhoneState = -1;
                break;
            case 0:
                hasPhoneState = 0;
                break;
            case 1:
                hasPhoneState = 1;
                break;
        }
        switch (in.readInt()) {
            case -1:
                hasEmailState = -1;
                break;
            case 0:
                hasEmailState = 0;
                break;
            case 1:
                hasEmailState = 1;
                break;
        }
        switch (in.readInt()) {
            case -1:
                hasMarketReport = -1;
                break;
            case 0:
                hasMarketReport = 0;
                break;
            case 1:
                hasMarketReport = 1;
                break;
        }
        regDateScope = RegDateEnum.normalizeRegDate(in.readInt());
        regStartTime = in.readLong();
        regEndTime = in.readLong();
        subscribeMarketReport = in.readInt();
        subscribeSmartPlan = in.readInt();
        subscribeAlert = in.readInt();
        // Read into a temporary list, then added to the initializer set, so any duplicate values
        // collapse.
        List<Integer> cTouchTypes = new ArrayList<>();
        in.readList(cTouchTypes, Integer.class.getClassLoader());
        touchTypes.addAll(cTouchTypes);
        // The writer stores 1 or 0, so the == 1 test gives the same result as the != 0 test used
        // for the other flags.
        shareLead = in.readByte() == 1;
        // hasBouncedEmail is the last int in the parcel. Any value other than 1 becomes 0,
        // matching the JSON path.
        switch (in.readInt()) {
            case 0:
            default:
                hasBouncedEmail = 0;
                break;
            case 1:
                hasBouncedEmail = 1;
                break;
        }
    }

    /**
     * Android's Parcelable contract needs this static CREATOR to rebuild instances.
     * createFromParcel delegates to the protected Parcel constructor, and newArray returns an
     * array of nulls of the requested size.
     */
    public static final Creator<SavedFilterInfo> CREATOR = new Creator<SavedFilterInfo>() {
        @Override
        public SavedFilterInfo createFromParcel(Parcel in) {
            return new SavedFilterInfo(in);
        }

        @Override
        public SavedFilterInfo[] newArray(int size) {
            return new SavedFilterInfo[size];
        }
    };
}
