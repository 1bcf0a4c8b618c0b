/*
 * Holds five integer counts: communication, task, appoint, dripmail and note. toString prints them
 * in that order, but it labels the first one "comunication", so log searches must use that
 * spelling.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class BottomModel {
    public int communication;
    public int task;
    public int appoint;
    public int dripmail;
    public int note;

    @Override
    public String toString() {
        return "BottomModel{" +
                "comunication=" + communication +
                ", task=" + task +
                ", appoint=" + appoint +
                ", dripmail=" + dripmail +
                ", note=" + note +
                '}';
    }
}
