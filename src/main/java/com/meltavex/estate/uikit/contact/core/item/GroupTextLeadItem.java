/*
 * Chat contact that also carries a lead id, lead type and stage. Its two constructors mirror
 * ChatContactItem's: the shorter sets phone to "team", and the longer stores the given phone
 * details.
 */
package com.meltavex.estate.uikit.contact.core.item;

public class GroupTextLeadItem extends ChatContactItem {
    public long leadId;
    public int leadType;
    public String stage;

    public GroupTextLeadItem(String id, String name, String headUrl, long leadId, int leadType, String stage) {
        super(id, name, headUrl);
        this.leadId = leadId;
        this.leadType = leadType;
        this.stage = stage;
    }

    public GroupTextLeadItem(String id, String name, String headUrl, long leadId, int leadType, String stage,String phoneType, String phone, int phoneState) {
        super(id,name,headUrl,phoneType,phone,phoneState);
        this.leadId = leadId;
        this.leadType = leadType;
        this.stage = stage;
    }
}
