/*
 * Holds one page of leads: page number, page size, a hasMore flag, an int named temp and a list of
 * lead beans, each with a lead's id, name, phone number, task title, timestamps, deadline, call
 * record id, flags, outcome and reason. Every member is a plain accessor, so paging state such as
 * hasMore is only as accurate as whatever set it.
 */
package com.meltavex.estate.android.dialer.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class LeadCallList {

    /**
     * curPage and pageSize default to zero; nothing here checks that they are positive or derives
     * an offset from them.
     */
    private int curPage;
    /**
     * Read through isHasMore, following the is prefix used for booleans.
     */
    private boolean hasMore;
    /**
     * Null until setLeadList runs; getLeadList returns the stored reference, so every holder of
     * this object sees changes made to that list.
     */
    private List<LeadListBean> leadList;
    private int pageSize;
    private int temp;

    public int getCurPage() {
        return curPage;
    }

    public List<LeadListBean> getLeadList() {
        return leadList;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTemp() {
        return temp;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later changes the caller makes to
     * that list show through getLeadList.
     */
    public void setLeadList(List<LeadListBean> leadList) {
        this.leadList = leadList;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    /**
     * One lead row; its accessors keep each field's exact spelling, such as getLeadtaskId with a
     * lowercase t.
     */
    @Keep
    public static class LeadListBean {

        private boolean allDay;
        private boolean available;
        /**
         * An int with a maximum of 2147483647, while leadId and the time fields are long.
         */
        private int callRecordId;
        private boolean contacted;
        /**
         * The time fields are raw longs; this class applies no unit conversion or time zone.
         */
        private long createTime;
        private long leadId;
        private String leadName;
        private String leadPhoneNumber;
        /**
         * leadTaskCreateTimestamp, leadTaskDeadline and leadTaskFinishTimestamp default to 0 when
         * unset, and the getters return that 0 as is.
         */
        private long leadTaskCreateTimestamp;
        private long leadTaskDeadline;
        private long leadTaskFinishTimestamp;
        private String leadTaskTitle;
        private long leadtaskId;
        /**
         * outcome and reason are free Strings that stay null until set.
         */
        private String outcome;
        private String reason;

        public int getCallRecordId() {
            return callRecordId;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getLeadId() {
            return leadId;
        }

        public String getLeadName() {
            return leadName;
        }

        public String getLeadPhoneNumber() {
            return leadPhoneNumber;
        }

        public long getLeadTaskCreateTimestamp() {
            return leadTaskCreateTimestamp;
        }

        public long getLeadTaskDeadline() {
            return leadTaskDeadline;
        }

        public long getLeadTaskFinishTimestamp() {
            return leadTaskFinishTimestamp;
        }

        public String getLeadTaskTitle() {
            return leadTaskTitle;
        }

        public long getLeadtaskId() {
            return leadtaskId;
        }

        public String getOutcome() {
            return outcome;
        }

        public String getReason() {
            return reason;
        }

        /**
         * The boolean flags default to false, so allDay, available and contacted read false on a
         * row where they were never set.
         */
        public boolean isAllDay() {
            return allDay;
        }

        public boolean isAvailable() {
            return available;
        }

        public boolean isContacted() {
            return contacted;
        }

        public void setAllDay(boolean allDay) {
            this.allDay = allDay;
        }

        public void setAvailable(boolean available) {
            this.available = available;
        }

        public void setCallRecordId(int callRecordId) {
            this.callRecordId = callRecordId;
        }

        public void setContacted(boolean contacted) {
            this.contacted = contacted;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setLeadId(long leadId) {
            this.leadId = leadId;
        }

        public void setLeadName(String leadName) {
            this.leadName = leadName;
        }

        public void setLeadPhoneNumber(String leadPhoneNumber) {
            this.leadPhoneNumber = leadPhoneNumber;
        }

        public void setLeadTaskCreateTimestamp(long leadTaskCreateTimestamp) {
            this.leadTaskCreateTimestamp = leadTaskCreateTimestamp;
        }

        public void setLeadTaskDeadline(long leadTaskDeadline) {
            this.leadTaskDeadline = leadTaskDeadline;
        }

        public void setLeadTaskFinishTimestamp(long leadTaskFinishTimestamp) {
            this.leadTaskFinishTimestamp = leadTaskFinishTimestamp;
        }

        public void setLeadTaskTitle(String leadTaskTitle) {
            this.leadTaskTitle = leadTaskTitle;
        }

        public void setLeadtaskId(long leadtaskId) {
            this.leadtaskId = leadtaskId;
        }

        public void setOutcome(String outcome) {
            this.outcome = outcome;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
