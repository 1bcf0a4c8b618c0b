/*
 * Pairs a team member with whether it is chosen for removal.
 */
package com.meltavex.estate.uikit.team.activity;

import com.netease.nimlib.sdk.team.model.TeamMember;

public class DeleteMemberInfo {
    public boolean checked;
    public TeamMember member;
}
