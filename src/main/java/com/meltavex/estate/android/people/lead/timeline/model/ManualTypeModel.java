/*
 * Declares a class with no fields or methods of its own.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class ManualTypeModel {

}
