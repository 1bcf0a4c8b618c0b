/*
 * Holds a name, an integer interval and an email count.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class DripMailSetModel {
    public String name;
    public int interval;
    public int emailNum;
}
