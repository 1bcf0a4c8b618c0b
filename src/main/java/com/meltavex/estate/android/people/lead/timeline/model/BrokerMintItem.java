package com.meltavex.estate.android.people.lead.timeline.model;

/**
 * Holds one person entry with a selected flag, avatar, name, phone, type and type name, plus
 * success and message fields.
 */
public class BrokerMintItem {
    public boolean selected;
    public String avatar;
    public String name;
    public String phone;
    public String type;
    public String typeName;
    public boolean success;
    public String message;
}
