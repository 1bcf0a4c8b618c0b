/*
 * Carries an appointment's time, subject, address and description as plain public strings.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class AppointmentModel {
    public String time;
    public String subject;
    public String address;
    public String description;
}
