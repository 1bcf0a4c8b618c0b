/*
 * Carries only a lender's name, in one public field.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class ClearLenderBean {

    public String lenderName;
}
