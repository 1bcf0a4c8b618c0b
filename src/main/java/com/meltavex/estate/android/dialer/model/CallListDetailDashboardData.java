/*
 * Groups three beans: dialDashboard holds activity counts, dialOutcome holds counts by call
 * result, and dialerCallListVo describes the call list itself. Each part is a nested static class,
 * so it can be built without an outer instance. Every class carries @Keep, so its field names
 * survive code shrinking. The top level only holds references, and any of the three parts may be
 * null if it was never set.
 */
package com.meltavex.estate.android.dialer.model;

import androidx.annotation.Keep;

@Keep
public class CallListDetailDashboardData {

    /**
     * Each of the three parts starts null and stays null until set, so callers must null-check
     * before reading nested counts.
     */
    private DialDashboardBean dialDashboard;
    private DialOutcomeBean dialOutcome;
    private DialerCallListVoBean dialerCallListVo;

    public DialDashboardBean getDialDashboard() {
        return dialDashboard;
    }

    public void setDialDashboard(DialDashboardBean dialDashboard) {
        this.dialDashboard = dialDashboard;
    }

    public DialOutcomeBean getDialOutcome() {
        return dialOutcome;
    }

    public void setDialOutcome(DialOutcomeBean dialOutcome) {
        this.dialOutcome = dialOutcome;
    }

    public DialerCallListVoBean getDialerCallListVo() {
        return dialerCallListVo;
    }

    public void setDialerCallListVo(DialerCallListVoBean dialerCallListVo) {
        this.dialerCallListVo = dialerCallListVo;
    }
    /**
     * Flat set of counters plus two rate strings. The ints default to 0, so an unset counter reads
     * as zero rather than as missing.
     */
    @Keep
    public static class DialDashboardBean {

        /**
         * Nothing here ties the counters together. totalCalls is not computed from contactedCalls
         * plus uncontactedCalls, and completedTasks and uncompletedTasks are not checked against
         * totalTasks, so each value must be set on its own.
         */
        private int totalCalls;
        private int contactedCalls;
        private int uncontactedCalls;
        /**
         * The rates are Strings, not numbers, so whatever text is stored is returned as is. Any
         * arithmetic on them needs parsing by the caller.
         */
        private String contactedRate;
        private String uncontactedRate;
        private int callback;
        private int voiceMessages;
        private int unavailable;
        private int totalTexts;
        private int totalTasks;
        private int completedTasks;
        private int uncompletedTasks;
        private int totalAppts;

        public int getTotalCalls() {
            return totalCalls;
        }

        public void setTotalCalls(int totalCalls) {
            this.totalCalls = totalCalls;
        }

        public int getContactedCalls() {
            return contactedCalls;
        }

        public void setContactedCalls(int contactedCalls) {
            this.contactedCalls = contactedCalls;
        }

        public int getUncontactedCalls() {
            return uncontactedCalls;
        }

        public void setUncontactedCalls(int uncontactedCalls) {
            this.uncontactedCalls = uncontactedCalls;
        }

        public String getContactedRate() {
            return contactedRate;
        }

        public void setContactedRate(String contactedRate) {
            this.contactedRate = contactedRate;
        }

        public String getUncontactedRate() {
            return uncontactedRate;
        }

        public void setUncontactedRate(String uncontactedRate) {
            this.uncontactedRate = uncontactedRate;
        }

        public int getCallback() {
            return callback;
        }

        public void setCallback(int callback) {
            this.callback = callback;
        }

        public int getVoiceMessages() {
            return voiceMessages;
        }

        public void setVoiceMessages(int voiceMessages) {
            this.voiceMessages = voiceMessages;
        }

        public int getUnavailable() {
            return unavailable;
        }

        public void setUnavailable(int unavailable) {
            this.unavailable = unavailable;
        }

        public int getTotalTexts() {
            return totalTexts;
        }

        public void setTotalTexts(int totalTexts) {
            this.totalTexts = totalTexts;
        }

        public int getTotalTasks() {
            return totalTasks;
        }

        public void setTotalTasks(int totalTasks) {
            this.totalTasks = totalTasks;
        }

        public int getCompletedTasks() {
            return completedTasks;
        }

        public void setCompletedTasks(int completedTasks) {
            this.completedTasks = completedTasks;
        }

        public int getUncompletedTasks() {
            return uncompletedTasks;
        }

        public void setUncompletedTasks(int uncompletedTasks) {
            this.uncompletedTasks = uncompletedTasks;
        }

        public int getTotalAppts() {
            return totalAppts;
        }

        public void setTotalAppts(int totalAppts) {
            this.totalAppts = totalAppts;
        }
    }
    /**
     * Six per-outcome counters with the same field set as CallListReportData.CountsOfOutcomeBean.
     * The two are separate types, so one cannot be passed where the other is expected.
     */
    @Keep
    public static class DialOutcomeBean {

        /**
         * No total is kept, so a sum across the six counters must be computed by the caller. For
         * example, talked 3 plus noAnswer 5, with the rest at 0, gives 8.
         */
        private int talked;
        private int noAnswer;
        private int voiceMessage;
        private int badNumber;
        private int dncNumber;
        private int dncContact;

        public int getTalked() {
            return talked;
        }

        public void setTalked(int talked) {
            this.talked = talked;
        }

        public int getNoAnswer() {
            return noAnswer;
        }

        public void setNoAnswer(int noAnswer) {
            this.noAnswer = noAnswer;
        }

        public int getVoiceMessage() {
            return voiceMessage;
        }

        public void setVoiceMessage(int voiceMessage) {
            this.voiceMessage = voiceMessage;
        }

        public int getBadNumber() {
            return badNumber;
        }

        public void setBadNumber(int badNumber) {
            this.badNumber = badNumber;
        }

        public int getDncNumber() {
            return dncNumber;
        }

        public void setDncNumber(int dncNumber) {
            this.dncNumber = dncNumber;
        }

        public int getDncContact() {
            return dncContact;
        }

        public void setDncContact(int dncContact) {
            this.dncContact = dncContact;
        }
    }
    /**
     * Describes the call list itself, and its fields mirror CallListEntity. However, callListId is
     * an int here but a long in CallListEntity, so moving an id from that class into this one
     * needs an explicit cast.
     */
    @Keep
    public static class DialerCallListVoBean {

        private int callListId;
        private String title;
        private String status;
        /**
         * endTime and startTime are longs, and nothing here orders them or checks that startTime
         * is not after endTime.
         */
        private long endTime;
        private long startTime;
        /**
         * numberOfContacts and size are stored independently, and neither is derived from the
         * other.
         */
        private int numberOfContacts;
        private int size;
        private long ownerId;
        /**
         * The field and its accessors use the spelling onwerName, so anything that maps by name
         * must use that exact spelling.
         */
        private String onwerName;
        /**
         * archivedTime is a millisecond timestamp, a long as in CallListEntity and CallListBean.
         */
        private long archivedTime;
        /**
         * syncFlag is the one field here with no match in CallListEntity.
         */
        private boolean syncFlag;

        public int getCallListId() {
            return callListId;
        }

        public void setCallListId(int callListId) {
            this.callListId = callListId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public int getNumberOfContacts() {
            return numberOfContacts;
        }

        public void setNumberOfContacts(int numberOfContacts) {
            this.numberOfContacts = numberOfContacts;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public long getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(long ownerId) {
            this.ownerId = ownerId;
        }

        public String getOnwerName() {
            return onwerName;
        }

        public void setOnwerName(String onwerName) {
            this.onwerName = onwerName;
        }

        public long getArchivedTime() {
            return archivedTime;
        }

        public void setArchivedTime(long archivedTime) {
            this.archivedTime = archivedTime;
        }

        public boolean isSyncFlag() {
            return syncFlag;
        }

        public void setSyncFlag(boolean syncFlag) {
            this.syncFlag = syncFlag;
        }
    }
}
