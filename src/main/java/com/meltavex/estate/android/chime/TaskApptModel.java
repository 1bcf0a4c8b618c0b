/*
 * Holds one task or appointment entry as read from JSON, with its lead, agent, phone, location and
 * scheduling fields, and converts it into the types used by the editors and the dialer. parseList
 * turns each array element into text and hands it to parseItem for Gson to map onto the public
 * fields. toAppointmentItem and toTaskInfo copy fields into editor models, sharing the name
 * builders and toLeadPhoneList. toFamilyMemberList wraps the lead's phones in a single party for
 * calling and messaging.
 */
package com.meltavex.estate.android.chime;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.meltavex.estate.android.people.lead.appointment.AppointmentItem;
import com.meltavex.estate.android.people.lead.detail.model.FamilyMembersInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneInfo;
import com.meltavex.estate.android.transaction.task.TaskInfo;
import com.meltavex.estate.android.widget.swipetodelete.ItemBase;
import com.meltavex.estate.utils.json.JsonArray;

import java.util.ArrayList;
import java.util.List;

@Keep
public class TaskApptModel extends ItemBase {
    public long leadUserId;
    public long id;
    public int reminderType = 0;    // 提醒类型
    public int timeType = -1;        // 时间类型
    public long updateTime;
    public int leadType;
    public long bookingDate;
    public long smartApplicationId;
    public String smartPlanName;
    public ArrayList<LeadUserPhoneBean> leadUserPhoneList;
    public long pipelineId;
    public String link;
    public long createTime;
    public boolean allDay;
    public long endTime;
    public long agentUid;
    public String leadLastName;
    public int assignToRole;
    public long templateId;
    public boolean finishFlag;          // 完成状态
    public String nimAccid;
    public long smartPlanId;
    public long finishTime;                // 完成时间
    public String leadFirstName;
    public String address;             // 地址
    public String leadPrimaryPhoneNum;
    public String agentFirstName;
    public String agentLastName;
    public CoordinateBean coordinate;
    public long actionTemplateId;
    public String leadPrimaryEmail;
    public long emailTemplateId;
    /**
     * Lowered by one before being checked with TaskFromType, while toTaskInfo maps a value of 2 to
     * type 1.
     */
    public int taskOrigin;
    public boolean failedFlag;
    public String pipelineName;
    public String description;
    public long leadId;       // 客户ID
    public long deadline;        // 计划时间
    /**
     * Used as the item's identity in both conversions and in the appointment delete request.
     */
    public long taskId;
    public String failedMsg;
    public long teamId;
    public int taskType;

    /**
     * Returns null for a null or empty string; otherwise Gson maps the JSON text onto a new
     * instance.
     */
    public static TaskApptModel parseItem(Gson gson, String evtString) {
        if (!TextUtils.isEmpty(evtString)) {
            return gson.fromJson(evtString, TaskApptModel.class);
        }
        return null;
    }

    /**
     * Returns null, not an empty list, for a null or empty array. Each element is serialized back
     * to a string and parsed on its own, so each element gets its own instance.
     */
    public static List<TaskApptModel> parseList(Gson gson, JsonArray array) {
        if (array != null && array.size() > 0) {
            List<TaskApptModel> result = new ArrayList<>();
            int size = array.size();
            for (int i = 0; i < size; i++) {
                result.add(parseItem(gson, array.get(i).toJsonString()));
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Copies isPrimary into the result; the primary, teamId and autoId fields of the bean are not
     * carried over.
     */
    private LeadPhoneInfo toLeadPhone(LeadUserPhoneBean phoneBean) {
        LeadPhoneInfo phone = new LeadPhoneInfo();
        phone.phone = phoneBean.phone;
        phone.description = phoneBean.description;
        phone.isPrimary = phoneBean.isPrimary;
        phone.state = phoneBean.state;
        phone.userId = phoneBean.userId;
        phone.valid = phoneBean.valid;
        return phone;
    }

    /**
     * A space follows the first name only when it is present: "Ann" and "Lee" give "Ann Lee", a
     * first name alone gives "Ann " with a trailing space, and neither gives an empty string.
     */
    public String getAgentFullName() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(agentFirstName)) {
            sb.append(agentFirstName);
            sb.append(" ");
        }
        if (!TextUtils.isEmpty(agentLastName)) {
            sb.append(agentLastName);
        }
        return sb.toString();
    }

    public String getLeadFullName() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(leadFirstName)) {
            sb.append(leadFirstName);
            sb.append(" ");
        }
        if (!TextUtils.isEmpty(leadLastName)) {
            sb.append(leadLastName);
        }
        return sb.toString();
    }

    /**
     * Maps deadline to startTime and turns an empty address or description into "". The location
     * fields and hasLocation are set only when coordinate is present; otherwise they keep
     * AppointmentItem's defaults.
     */
    public AppointmentItem toAppointmentItem() {
        AppointmentItem item = new AppointmentItem();
        item.id = taskId;
        item.leadId = leadId;
        item.leadName = getLeadFullName();
        item.leadEmail = leadPrimaryEmail;
        item.address = TextUtils.isEmpty(address) ? "" : address;
        item.link = link;
        item.desc = TextUtils.isEmpty(description) ? "" : description;
        item.finishFlag = finishFlag;

        item.reminderType = reminderType;
        item.timeType = timeType;
        item.startTime = deadline;
        item.endTime = endTime;

        if (coordinate != null) {
            item.longitude = coordinate.lng;
            item.latitude = coordinate.lat;
            item.locationTitle = coordinate.location;
            item.hasLocation = true;
        }
        item.isAllDay = allDay;
        item.createTime = createTime;
        item.phoneList = toLeadPhoneList(leadUserPhoneList);
        item.nimAccid = nimAccid;

        // assign who
        item.mAssignName = getAgentFullName();
        item.assignRoleType = assignToRole;
        item.bookingDate = bookingDate;
        return item;
    }

    /**
     * Returns null for a null or empty list. Null beans and beans without a phone are skipped, and
     * if none remain the result is an empty list rather than null. Otherwise it holds one party
     * with id leadId and relation "Primary" carrying all the kept phones.
     */
    public ArrayList<FamilyMembersInfo> toFamilyMemberList(List<LeadUserPhoneBean> realNums) {
        if (realNums == null || realNums.size() == 0) {
            return null;
        }
        ArrayList<FamilyMembersInfo> partyList = new ArrayList<>();
        ArrayList<LeadPhoneInfo> phoneList = new ArrayList<>();
        for (LeadUserPhoneBean phoneBean : realNums) {
            if (phoneBean != null && !TextUtils.isEmpty(phoneBean.phone)) {
                phoneList.add(toLeadPhone(phoneBean));
            }
        }
        if (phoneList.size() > 0) {
            FamilyMembersInfo party = new FamilyMembersInfo();
            party.id = leadId;
            party.firstName = leadFirstName;
            party.lastName = leadLastName;
            party.relation = "Primary";
            party.userId = leadUserId;
            party.phoneList = phoneList;
            partyList.add(party);
        }
        return partyList;
    }

    /**
     * Returns null for a null or empty list. Unlike toFamilyMemberList it does not filter entries,
     * so every bean must be non-null or toLeadPhone fails on it.
     */
    public ArrayList<LeadPhoneInfo> toLeadPhoneList(List<LeadUserPhoneBean> phoneBeans) {
        if (phoneBeans == null || phoneBeans.size() == 0) {
            return null;
        }
        ArrayList<LeadPhoneInfo> result = new ArrayList<>();
        int count = phoneBeans.size();
        for (int i = 0; i < count; i++) {
            LeadPhoneInfo phone = toLeadPhone(phoneBeans.get(i));
            result.add(phone);
        }
        return result;
    }

    /**
     * Renames fields for the task editor: taskType becomes way, reminderType becomes reminder and
     * timeType becomes sendType. type is 1 only when taskOrigin is 2, otherwise 0. The agent's
     * full name fills both users and assignToName, and the email template id is narrowed to int.
     */
    public TaskInfo toTaskInfo() {
        TaskInfo info = new TaskInfo();
        info.id = taskId;
        info.content = description;
        info.assignedRole = assignToRole;
        info.assignedFirstname = agentFirstName;
        info.assignedLastname = agentLastName;
        info.assignedEmail = leadPrimaryEmail;
        info.deadline = deadline;
        info.finishFlag = finishFlag;
        info.createTime = createTime;
        info.leadId = leadId;

        info.lastUpdate = updateTime;
        info.finishTime = finishTime;
        info.leadName = getLeadFullName();
        info.leadPhone = leadPrimaryPhoneNum;
        info.leadFirstName = leadFirstName;
        info.leadLastName = leadLastName;
        info.leadEmail = leadPrimaryEmail;
        info.leadUserId = leadUserId;
        info.nimAccid = nimAccid;
        info.assignMemberId = agentUid;
        info.way = taskType;
        info.reminder = reminderType;
        info.type = (taskOrigin == 2) ? 1 : 0;
        info.emailTemplateId = (int) emailTemplateId;
        info.users = getAgentFullName();

        info.sendType = timeType;
        info.mLeadPhoneList = toLeadPhoneList(leadUserPhoneList);
        info.assignToName = getAgentFullName();
        info.assignToRole = assignToRole;
        info.allDay = allDay;

        return info;
    }

    /**
     * Location of an appointment; toAppointmentItem copies lng, lat and location into it.
     */
    @Keep
    public static class CoordinateBean {

        public double lng;
        public double lat;
        public String location;
    }

    /**
     * One phone of the lead as returned in leadUserPhoneList; only some of its fields survive
     * toLeadPhone.
     */
    @Keep
    public static class LeadUserPhoneBean {

        public boolean primary;
        public String description;
        public int state;
        public long teamId;
        public long userId;
        public String phone;
        public int autoId;
        public boolean valid;
        public boolean isPrimary;
    }


}
