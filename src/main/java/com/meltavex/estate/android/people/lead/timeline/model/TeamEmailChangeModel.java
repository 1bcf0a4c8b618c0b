/*
 * Holds old and new email values, plus source and target stage names, as public strings.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

/**
 * Team Email 变更
 */
public class TeamEmailChangeModel {

    public String newEmail;
    public String oldEmail;
    public String fromStageName;
    public String toStageName;
}
