/*
 * Holds a task name and its content as public string fields.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class TaskModel {

    public String taskName;
    public String content;
}
