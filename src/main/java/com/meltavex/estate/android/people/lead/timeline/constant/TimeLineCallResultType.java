/*
 * Declares an enum type with no constants, so it has no instances.
 */
package com.meltavex.estate.android.people.lead.timeline.constant;

public enum TimeLineCallResultType {
    ;
}
