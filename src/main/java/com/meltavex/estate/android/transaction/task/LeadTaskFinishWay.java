package com.meltavex.estate.android.transaction.task;

/**
 * How a lead task is finished (the task's "way"). Codes 1-6 and -1 follow the task texts of
 * FollowUpsUtil.getEmptyText and TaskApptUtil.getDefaultTaskText; the smart-plan step kinds follow.
 */
public enum LeadTaskFinishWay {
    UNASSIGNED(-1, "Other"),
    CALL(1, "Call"),
    EMAIL(2, "Email"),
    REMINDER(3, "Reminder"),
    TEXT(4, "Text"),
    AUTOEmail(5, "Auto Email"),
    AUTOTEXT(6, "Auto Text"),
    PIPELINE(7, "Pipeline"),
    GROUP(8, "Group"),
    TAG(9, "Tag"),
    SMART_PLAN(10, "Smart Plan"),
    AUTO_ALERT(11, "Auto Alert"),
    CHECKLIST(12, "Checklist"),
    POSTCARD(13, "Postcard"),
    SLYBROADCAST(14, "Ringless Voicemail");

    public final int value;
    public final String desc;

    LeadTaskFinishWay(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /** The way with this code, or null when none has it. */
    public static LeadTaskFinishWay getLeadTaskFinishWay(int value) {
        for (LeadTaskFinishWay way : values()) {
            if (way.value == value) {
                return way;
            }
        }
        return null;
    }

    /** The label of this code, or "" when no way has it. */
    public static String getLeadTaskDesc(int value) {
        LeadTaskFinishWay way = getLeadTaskFinishWay(value);
        return way == null ? "" : way.desc;
    }

    public static boolean isInFinishWay(int value) {
        return getLeadTaskFinishWay(value) != null;
    }
}
