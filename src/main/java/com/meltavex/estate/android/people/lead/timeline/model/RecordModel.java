/*
 * Holds public string fields for a record and its recording: ids, URLs, time, type, content,
 * duration and title, all kept as text.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class RecordModel {
    public String recordId;
    public String recordUrl;
    public String recordTime;
    public String recordType;
    public String content;
    public String recordingUrl;
    public String recordingUuid;
    public String recordingDuration;
    public String title;
}
