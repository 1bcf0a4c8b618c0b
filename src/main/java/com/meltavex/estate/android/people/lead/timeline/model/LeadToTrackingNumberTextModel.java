/*
 * Holds a subject and its content, with Lombok @Data generating accessors, equality and toString.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

import lombok.Data;

@Data
public class LeadToTrackingNumberTextModel {
    private String subject;
    private String content;
}
