/*
 * Holds the on/off state of each notification category as a set of booleans. Gson reads and writes
 * them as a JSON object whose keys are the readable category labels. The string constants repeat
 * those same keys so other code can name a category by its key. Implementing Serializable lets an
 * instance travel inside an Intent or Bundle, and extending BaseObservable lets it act as a
 * data-binding source.
 */
package com.meltavex.estate.android.setting.notification;

import androidx.annotation.Keep;
import androidx.databinding.BaseObservable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Keeps the class and its fields from being stripped or renamed by code shrinking, because Gson
 * finds them by reflection.
 */
@Keep
public class NotificationModel extends BaseObservable implements Serializable {
    /**
     * Every flag defaults to false, so a key absent from the parsed JSON leaves that category off.
     */
    @SerializedName("New Lead Alert")
    public boolean newLeadAlert;

    @SerializedName("New Email")
    public boolean newEmail;

    @SerializedName("New Msg")
    public boolean newMsg;

    @SerializedName("New Task")
    public boolean newTask;

    @SerializedName("Task Reminder")
    public boolean taskReminder;

    @SerializedName("New Appointment")
    public boolean newAppointment;

    @SerializedName("Appointment Reminder")
    public boolean appointmentReminder;

    @SerializedName("Missed Call")
    public boolean missedCall;

    @SerializedName("Allow Push")
    public boolean allowPush;

    @SerializedName("New Partial Lead Alert")
    public boolean newPartialLeadAlert;

    @SerializedName("Reassign Partial Lead Alert")
    public boolean reassignPartialLeadAlert;

    @SerializedName("Lead Export")
    public boolean leadExport;

    /**
     * This key contains an ampersand and spaces, and its matching constant is
     * LEAD_AND_CONTACT_IMPORT, which is not named after this field.
     */
    @SerializedName("Lead Import & Phone Contact Import")
    public boolean leadAndPhoneImport;

    @SerializedName("New Lead Alert (Lead Routing Reassign)")
    public boolean leadRoutingReassign;

    @SerializedName("Reassign Lead Alert (Manually Reassign)")
    public boolean manuallyReassign;

    @SerializedName("Showing Request Reminder")
    public boolean showingRequestReminder;

    @SerializedName("Opportunities")
    public boolean opportunities;

    @SerializedName("Sharing Note")
    public boolean sharingNote;

    /**
     * Each constant equals the SerializedName of one field above, so a key renamed in one place
     * must be renamed in the other to stay matched.
     */
    public final static String NEW_LEAD_ALERT = "New Lead Alert";
    public final static String NEW_EMAIL = "New Email";
    public final static String NEW_MSG = "New Msg";
    public final static String NEW_TASK = "New Task";
    public final static String TASK_REMINDER = "Task Reminder";
    public final static String NEW_APPOINTMENT = "New Appointment";
    public final static String APPOINTMENT_REMINDER = "Appointment Reminder";
    public final static String MISSED_CALL = "Missed Call";
    public final static String ALLOW_PUSH = "Allow Push";
    public final static String NEW_PARTIAL_LEAD_ALERT = "New Partial Lead Alert";
    public final static String REASSIGN_PARTIAL_LEAD_ALERT = "Reassign Partial Lead Alert";
    public final static String LEAD_EXPORT = "Lead Export";
    public final static String LEAD_AND_CONTACT_IMPORT = "Lead Import & Phone Contact Import";
    public final static String LEAD_ROUTING_REASSIGN = "New Lead Alert (Lead Routing Reassign)";
    public final static String MANUALLY_REASSIGN = "Reassign Lead Alert (Manually Reassign)";
    public final static String SHOWING_REQUEST_REMINDER = "Showing Request Reminder";
    public final static String OPPORTUNITIES = "Opportunities";
    public final static String SHARING_NOTE = "Sharing Note";
}
