/*
 * Holds one call-history row as plain fields with getters and setters. CallHistoryListParser
 * builds each instance with Gson, which matches JSON keys to these field names, so the names are
 * the wire format. @Keep stops code shrinking from renaming or dropping the fields and accessors
 * that this reflection relies on.
 */
package com.meltavex.estate.android.dialer.model;

import androidx.annotation.Keep;

@Keep
public class CallHistoryEntity {
    /**
     * When Gson finds no matching key, the primitive ids and times stay 0 and the Strings stay
     * null, so 0 and null both mean the value was absent.
     */
    private long leadId;
    private long userId;
    private long createTime;
    private long updateTime;
    private String leadName;
    private String leadPhone;
    private String direction;
    /**
     * Gson sets lead by field name. The accessor pair is setLead and isLead, which follows the
     * bean convention for booleans.
     */
    private boolean lead;
    private int leadType;
    private int status;

    /**
     * outcome, callRecordStatus and statusDesc are kept as text exactly as received, and nothing
     * in this class checks or maps their values.
     */
    private String outcome;
    private String callRecordStatus;
    private String statusDesc;

    public String getCallRecordStatus() {
        return callRecordStatus;
    }

    public void setCallRecordStatus(String callRecordStatus) {
        this.callRecordStatus = callRecordStatus;
    }

    public void setLead(boolean lead) {
        this.lead = lead;
    }

    public long getLeadId() {
        return leadId;
    }

    public void setLeadId(long leadId) {
        this.leadId = leadId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getLeadName() {
        return leadName;
    }

    public void setLeadName(String leadName) {
        this.leadName = leadName;
    }

    public String getLeadPhone() {
        return leadPhone;
    }

    public void setLeadPhone(String leadPhone) {
        this.leadPhone = leadPhone;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public boolean isLead() {
        return lead;
    }

    public int getLeadType() {
        return leadType;
    }

    public void setLeadType(int leadType) {
        this.leadType = leadType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOutcome() {
        return outcome;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }
}
