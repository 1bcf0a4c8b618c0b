/*
 * Declares a class with no fields or methods of its own.
 */
package com.meltavex.estate.android.people.lead.timeline.parser;

public class LeadTimeLineBottomInfoParser {

}
