/*
 * Declares a class with no fields, methods or constructors of its own.
 */
package com.meltavex.estate.android.people.lead.timeline.constant;

public class TimeLineType {
}
