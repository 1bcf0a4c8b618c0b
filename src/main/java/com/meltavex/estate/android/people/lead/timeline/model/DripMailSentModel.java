/*
 * Carries sending figures: subject, sent time, sent and open counts, sent and total email numbers,
 * and the last sent subject and deadline.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class DripMailSentModel {
    public String subject;
    public long sentTime;
    public int sentCount;
    public int openCount;
    public int emailSentNum;
    public int emailAllNum;
    public String lastSentEmailSubject;
    public long lastEmailDeadline;
}
