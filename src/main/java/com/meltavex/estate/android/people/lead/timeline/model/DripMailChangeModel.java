/*
 * Records an old and a new value, together with from and to names.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class DripMailChangeModel {
   public String oldValue;
    public String newValue;
    public String fromName;
    public String toName;
}
