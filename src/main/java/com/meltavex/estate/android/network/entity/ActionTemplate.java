/*
 * Read-only record of an action template: its id, name, owning team, type, message body, subject
 * and extra text, text and email counters, linked plan step, assigned role, and arrays of items to
 * add and remove. It is Serializable, as is the CheckListPack that holds a list of these. Each
 * field is exposed only through a getter, and this class offers no way to set any of them.
 */
package com.meltavex.estate.android.network.entity;

import java.io.Serializable;

public class ActionTemplate implements Serializable
{
    /**
     * Fixed serialization version; changing this value makes previously serialized instances fail
     * to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 6859977864148577782L;
    private long id;
    private String name;
    private long teamId;
    private int type;
    private String body;
    private String ext;
    private String subject;
    private int textSendCount;
    private int textReplyCount;
    private int emailSendCount;
    private int emailOpenCount;
    private long planStepId;
    private int assignToRole;
    /**
     * Both item arrays stay null unless populated, and the getters hand out these same arrays, so
     * a caller that edits one changes this template.
     */
    private ActionTemplateItem[] addItems;
    private ActionTemplateItem[] delItems;
    
    public long getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public long getTeamId() {
        return teamId;
    }
    
    public int getType() {
        return type;
    }
    
    public String getBody() {
        return body;
    }
    
    public String getExt() {
        return ext;
    }
    
    public String getSubject() {
        return subject;
    }
    
    public int getTextSendCount() {
        return textSendCount;
    }
    
    public int getTextReplyCount() {
        return textReplyCount;
    }
    
    public int getEmailSendCount() {
        return emailSendCount;
    }
    
    public int getEmailOpenCount() {
        return emailOpenCount;
    }
    
    public long getPlanStepId() {
        return planStepId;
    }
    
    public int getAssignToRole() {
        return assignToRole;
    }
    
    public ActionTemplateItem[] getAddItems() {
        return addItems;
    }
    
    public ActionTemplateItem[] getDelItems() {
        return delItems;
    }
}
