/*
 * Value object that pairs a role id with the id of the team member assigned to it. Equality and
 * hashing cover both ids, so it can serve as a map key or set entry.
 */
package com.meltavex.estate.android.people.filter;

public class TeamMemberAssigneeRoleLabelTag
{
    private long roleId;
    private long assigneeToId;
    
    public TeamMemberAssigneeRoleLabelTag(final long roleId, final long assigneeToId) {
        this.roleId = roleId;
        this.assigneeToId = assigneeToId;
    }
    
    /**
     * The member id is the assigneeToId given to the constructor.
     */
    public long getMemberId() {
        return this.assigneeToId;
    }
    
    public long getRoleId() {
        return this.roleId;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TeamMemberAssigneeRoleLabelTag)) {
            return false;
        }
        final TeamMemberAssigneeRoleLabelTag teamMemberAssigneeRoleLabelTag = (TeamMemberAssigneeRoleLabelTag)o;
        return this.roleId == teamMemberAssigneeRoleLabelTag.roleId && this.assigneeToId == teamMemberAssigneeRoleLabelTag.assigneeToId;
    }
    
    @Override
    public int hashCode() {
        // Folds each long into an int the way Long.hashCode does, then combines them, so roleId 1
        // and assigneeToId 2 give 1*31 + 2 = 33. Equal tags always hash alike because both parts
        // come from the fields that equals compares.
        return (int)(this.roleId ^ this.roleId >>> 32) * 31 + (int)(this.assigneeToId ^ this.assigneeToId >>> 32);
    }
    
    @Override
    public String toString() {
        return "TeamMemberAssigneeRoleLabelTag{roleId=" + this.roleId + ", assigneeToId=" + this.assigneeToId + '}';
    }
}
