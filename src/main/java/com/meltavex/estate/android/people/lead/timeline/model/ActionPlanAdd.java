/*
 * Carries a content string and a template name as public fields, with no logic.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class ActionPlanAdd {
    public String content;
    public String templateName;
}
