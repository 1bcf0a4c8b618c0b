// Stand-in for the NIM instant-messaging SDK (not served): the team just created and the accounts that could not be invited.
package com.netease.nimlib.sdk.team.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateTeamResult implements Serializable {
    private final Team team;
    private final ArrayList<String> failedInviteAccounts = new ArrayList<>();

    public CreateTeamResult(Team team) {
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }

    public List<String> getFailedInviteAccounts() {
        return failedInviteAccounts;
    }
}
