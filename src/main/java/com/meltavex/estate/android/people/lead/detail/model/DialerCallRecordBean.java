/*
 * Serializable holder for one dialer call record: timing, the two phone numbers, outcome, status,
 * note and rating score, each read and written through a getter and setter pair.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import java.io.Serializable;

/**
 * 拨号记录实体类
 */
public class DialerCallRecordBean implements Serializable{
	/**
	 * The fixed serialVersionUID keeps earlier serialized records readable while the field layout
	 * stays compatible; changing it makes old streams fail to deserialize.
	 */
	private static final long serialVersionUID = -7969323097380373536L;
	/**
	 * Duration, end time and start time are stored exactly as set; nothing here derives one from
	 * the others, so setting one leaves the rest untouched.
	 */
	private long duration;
    private long endTime;
    private String leadPhoneNumber;
    private String note;
    private String outcome;
    /**
     * rateScore is 0 until set, and its setter enforces no range.
     */
    private int rateScore;
    private String showUserNumber;
    private long startTime;
    private String status;

    public long getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getLeadPhoneNumber() {
        return leadPhoneNumber;
    }

    public String getNote() {
        return note;
    }

    public String getOutcome() {
        return outcome;
    }

    public int getRateScore() {
        return rateScore;
    }

    public String getShowUserNumber() {
        return showUserNumber;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLeadPhoneNumber(String leadPhoneNumber) {
        this.leadPhoneNumber = leadPhoneNumber;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOutcome(String outcome) {
        this.outcome = outcome;
    }

    public void setRateScore(int rateScore) {
        this.rateScore = rateScore;
    }

    public void setShowUserNumber(String showUserNumber) {
        this.showUserNumber = showUserNumber;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
