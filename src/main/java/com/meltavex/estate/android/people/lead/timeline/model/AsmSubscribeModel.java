/*
 * Wraps a single integer subscribeType in a public field, with no logic.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class AsmSubscribeModel {

    public int subscribeType;

}
