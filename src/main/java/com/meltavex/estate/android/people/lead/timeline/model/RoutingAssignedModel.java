/*
 * Holds public string fields for a routing assignment: team, assignee id and name, assign time,
 * lead, assigned name, rule, role and routing names.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class RoutingAssignedModel {

    public String teamName;
    public String assigneeId;
    public String assigneeName;
    public String assignTime;
    public String leadName;
    public String assignedName;
    public String rule;
    public String roleName;
    public String routingName;
}
