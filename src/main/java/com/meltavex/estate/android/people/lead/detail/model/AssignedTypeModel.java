/*
 * Lists the two assignee kinds, agent and lender, each with identical title and description
 * strings.
 */
package com.meltavex.estate.android.people.lead.detail.model;

public enum  AssignedTypeModel {
    AGENT("Agent","Agent"),
    LENDER("Lender","Lender");

    public String title;
    public String desc;
    AssignedTypeModel(String title, String desc){
        this.title = title;
        this.desc = desc;
    }
}
