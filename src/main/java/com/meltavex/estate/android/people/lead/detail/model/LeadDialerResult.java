/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.meltavex.estate.android.people.lead.detail.model;

public class LeadDialerResult {
}
