/*
 * Holds one plan step as a read-only value: the class has only getters, and nothing in it assigns
 * a field, so each value stays at its Java default unless set from outside the class. Implementing
 * Serializable lets a whole step be passed as one Java-serialized object.
 */
package com.meltavex.estate.android.network.entity;

import java.io.Serializable;

public class PlanStepPack implements Serializable {

    /**
     * Pinned so Java serialization matches across builds; changing it makes previously serialized
     * steps fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 4569879632306813065L;

    private long id;
    private long smartPlanId;
    private int wait;
    private int timing;
    private boolean deleteFlag;
    private long teamId;
    /**
     * Deprecated, yet still returned by isImmediate.
     */
    @Deprecated
    private boolean immediate;

    private int type;
    private int assignToRole;

    /**
     * Decision, ActionTemplate and CheckListPack must also be Serializable, or serializing a step
     * with any of them non-null throws NotSerializableException.
     */
    private Decision decision;
    /**
     * Each side pairs an action type string with an action template and a checklist pack.
     */
    private String leftActionType;
    private ActionTemplate leftAction;
    private String rightActionType;
    private ActionTemplate rightAction;
    private CheckListPack rightChecklistPack;
    private CheckListPack leftChecklistPack;

    public long getId() {
        return id;
    }

    public long getSmartPlanId() {
        return smartPlanId;
    }

    public int getWait() {
        return wait;
    }

    public boolean isImmediate() {
        return immediate;
    }

    public int getTiming() {
        return timing;
    }

    public boolean isDeleteFlag() {
        return deleteFlag;
    }

    public long getTeamId() {
        return teamId;
    }

    public int getType() {
        return type;
    }

    public Decision getDecision() {
        return decision;
    }

    public String getLeftActionType() {
        return leftActionType;
    }

    public ActionTemplate getLeftAction() {
        return leftAction;
    }

    public String getRightActionType() {
        return rightActionType;
    }

    public ActionTemplate getRightAction() {
        return rightAction;
    }

    public CheckListPack getRightChecklistPack() {
        return rightChecklistPack;
    }

    public CheckListPack getLeftChecklistPack() {
        return leftChecklistPack;
    }

    public int getAssignToRole() {
        return assignToRole;
    }
}
