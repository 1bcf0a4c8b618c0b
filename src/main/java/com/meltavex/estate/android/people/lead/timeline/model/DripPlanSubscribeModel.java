/*
 * Holds a plan name and id, a name, an integer business value and the operator's name.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class DripPlanSubscribeModel {
    public String planName;
    public int planId;
    public String name;
    public int business;
    public String operatorName;
}
