/*
 * Declares an empty class; it holds no state and defines no behavior.
 */
package com.meltavex.estate.android.people.lead.detail.model;

public class LeadInfoForJump {
}
