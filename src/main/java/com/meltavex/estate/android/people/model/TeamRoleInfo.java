package com.meltavex.estate.android.people.model;

/**
 * A user's role in the team, as the analytics user property reports it.
 */
public class TeamRoleInfo {

    /**
     * The role as text: the server's role id, since no role names come with the user info.
     */
    public static String getTeamRoleStrById(int teamRole) {
        return String.valueOf(teamRole);
    }
}
