/*
 * Sends a single-field update that sets a NIM team's icon to the given URL through
 * TeamService.updateTeamFields. No callback is attached, so the result is not observed here.
 */
package com.meltavex.estate.im.team;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;

import java.io.Serializable;
import java.util.HashMap;

public class TeamUpdateHelper {
    public static void updateTeamIcon(String teamId, String iconUrl){
        HashMap<TeamFieldEnum, Serializable> updates = new HashMap<>();
        updates.put(TeamFieldEnum.ICON, iconUrl);
        NIMClient.getService(TeamService.class).updateTeamFields(teamId, updates);
    }
}
