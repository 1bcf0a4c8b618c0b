package com.meltavex.estate.uikit.recent.Entity;

/** One row of the contact search: a lead, a team member or a group, by ContactSearchResultEnum value. */
public class SearchContactInfo {
    public int type;
    public String id;
    public String avatarUrl;
    public String name;
    public int leadType;
    public String pipeline;
    public boolean hasMore;

    public SearchContactInfo(int type, String id, String avatarUrl, String name, int leadType, String pipeline, boolean hasMore) {
        this.type = type;
        this.id = id;
        this.avatarUrl = avatarUrl;
        this.name = name;
        this.leadType = leadType;
        this.pipeline = pipeline;
        this.hasMore = hasMore;
    }
}
