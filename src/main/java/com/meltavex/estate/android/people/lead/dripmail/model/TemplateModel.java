package com.meltavex.estate.android.people.lead.dripmail.model;

/**
 * One drip-mail template as the template list shows it.
 */
public class TemplateModel {
    public long id;
    public long teamId;
    public String name;
    public long createId;
    public int createRole;
    public int state;
    public long usedCount;
    public long openCount;
    public long sendCount;
    public long clickCount;
    public long createTime;
    public long updateTime;
    /**
     * Set when the template is already applied to the lead; the list shows it checked and locked.
     */
    public boolean applyFlag;
}
