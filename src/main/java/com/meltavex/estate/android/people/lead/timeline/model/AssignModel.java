/*
 * Carries the assignee and assigner names, the assignment time as a string, a first and last name,
 * and a role.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class AssignModel {
    public String assigneeName;
    public String assignerName;
    public String assignTime;
    public String firstName;
    public String lastName;
    public String role;
}
