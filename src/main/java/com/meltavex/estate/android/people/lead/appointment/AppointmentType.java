/*
 * Appointment categories, each carrying its integer code in value: 0, 1 or 2.
 */
package com.meltavex.estate.android.people.lead.appointment;

public enum AppointmentType {
     NORMAL_APPOINTMENT(0), PENDING(1), SINGLE_LEAD_APPOINTMENT(2);
     public int value;
     AppointmentType(int value) {
          this.value = value;
     }
}
