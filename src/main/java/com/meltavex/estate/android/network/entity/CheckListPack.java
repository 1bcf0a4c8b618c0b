/*
 * Serializable, getter-only bundle of a named checklist tied to a step id, holding the list of
 * ActionTemplate objects that form its actions.
 */
package com.meltavex.estate.android.network.entity;

import java.io.Serializable;
import java.util.List;

public class CheckListPack implements Serializable
{
    private static final long serialVersionUID = 170773060100276455L;
    private long id;
    private String name;
    private long stepId;
    /**
     * Null unless populated; the getter returns this same list, so a caller's edits change the
     * pack.
     */
    private List<ActionTemplate> actions;
    
    public long getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public long getStepId() {
        return stepId;
    }
    
    public List<ActionTemplate> getActions() {
        return actions;
    }
}
