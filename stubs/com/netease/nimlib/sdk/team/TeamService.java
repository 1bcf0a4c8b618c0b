// Stand-in for the NIM instant-messaging SDK (not served): teams and their members, kept in memory.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.Futures;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TeamService {
    private final Map<String, Team> teams = new LinkedHashMap<>();
    private long nextId = 1000;

    public InvocationFuture<CreateTeamResult> createTeam(Map<TeamFieldEnum, Serializable> fields, TeamTypeEnum type,
                                                         String postscript, List<String> members) {
        String me = NIMClient.getAccount();
        if (me == null) {
            return Futures.failed(ResponseCode.RES_FORBIDDEN);
        }
        Team team = new Team(String.valueOf(nextId++), type, me);
        team.members().add(me);
        if (members != null) {
            team.members().addAll(members);
        }
        if (fields != null) {
            for (Map.Entry<TeamFieldEnum, Serializable> e : fields.entrySet()) {
                apply(team, e.getKey(), e.getValue());
            }
        }
        teams.put(team.getId(), team);
        changed(team);
        return Futures.success(new CreateTeamResult(team));
    }

    private static void changed(Team team) {
        TeamServiceObserver o = NIMClient.getService(TeamServiceObserver.class);
        TeamServiceObserver.notify(o.teamUpdate, Collections.singletonList(team));
    }

    private static void removed(Team team, String account) {
        TeamServiceObserver o = NIMClient.getService(TeamServiceObserver.class);
        TeamServiceObserver.notify(o.memberRemove, new TeamMember(team.getId(), account, TeamMemberType.Normal));
    }

    private static void apply(Team team, TeamFieldEnum field, Serializable value) {
        String text = value == null ? null : value.toString();
        switch (field) {
            case Name:
                team.setName(text);
                break;
            case ICON:
                team.setIcon(text);
                break;
            case Extension:
                team.setExtension(text);
                break;
            case MaxMemberCount:
                team.setMaxMemberCount(Integer.parseInt(text));
                break;
            default:
                break;
        }
    }

    /** Answers the accounts that were already members. */
    public InvocationFuture<List<String>> addMembers(String teamId, List<String> accounts) {
        Team team = teams.get(teamId);
        if (team == null || !team.isMyTeam()) {
            return Futures.failed(ResponseCode.RES_ENONEXIST);
        }
        List<String> already = new ArrayList<>();
        List<TeamMember> added = new ArrayList<>();
        for (String a : accounts) {
            if (!team.members().add(a)) {
                already.add(a);
            } else {
                added.add(new TeamMember(teamId, a, TeamMemberType.Normal));
            }
        }
        if (!added.isEmpty()) {
            TeamServiceObserver o = NIMClient.getService(TeamServiceObserver.class);
            TeamServiceObserver.notify(o.memberUpdate, added);
        }
        changed(team);
        return Futures.success(already);
    }

    public InvocationFuture<Void> removeMembers(String teamId, List<String> accounts) {
        Team team = teams.get(teamId);
        if (team == null || !team.isMyTeam()) {
            return Futures.failed(ResponseCode.RES_ENONEXIST);
        }
        team.members().removeAll(accounts);
        for (String a : accounts) {
            removed(team, a);
        }
        changed(team);
        return Futures.success(null);
    }

    public InvocationFuture<Void> quitTeam(String teamId) {
        Team team = teams.get(teamId);
        if (team == null || !team.isMyTeam()) {
            return Futures.failed(ResponseCode.RES_ENONEXIST);
        }
        team.members().remove(NIMClient.getAccount());
        removed(team, NIMClient.getAccount());
        changed(team);
        return Futures.success(null);
    }

    public InvocationFuture<Void> updateTeam(String teamId, TeamFieldEnum field, Serializable value) {
        Team team = teams.get(teamId);
        if (team == null || !team.isMyTeam()) {
            return Futures.failed(ResponseCode.RES_ENONEXIST);
        }
        apply(team, field, value);
        changed(team);
        return Futures.success(null);
    }

    public InvocationFuture<Void> updateTeamFields(String teamId, Map<TeamFieldEnum, Serializable> fields) {
        Team team = teams.get(teamId);
        if (team == null || !team.isMyTeam()) {
            return Futures.failed(ResponseCode.RES_ENONEXIST);
        }
        for (Map.Entry<TeamFieldEnum, Serializable> e : fields.entrySet()) {
            apply(team, e.getKey(), e.getValue());
        }
        changed(team);
        return Futures.success(null);
    }

    public InvocationFuture<Team> queryTeam(String teamId) {
        Team team = teams.get(teamId);
        return team == null ? Futures.failed(ResponseCode.RES_ENONEXIST) : Futures.success(team);
    }

    public Team queryTeamBlock(String teamId) {
        return teams.get(teamId);
    }

    public InvocationFuture<List<Team>> queryTeamListByType(TeamTypeEnum type) {
        return Futures.success(queryTeamListByTypeBlock(type));
    }

    /** The signed-in account's teams of that type. */
    public List<Team> queryTeamListByTypeBlock(TeamTypeEnum type) {
        List<Team> list = new ArrayList<>();
        for (Team t : teams.values()) {
            if (t.getType() == type && t.isMyTeam()) {
                list.add(t);
            }
        }
        return list;
    }

    public InvocationFuture<List<TeamMember>> queryMemberList(String teamId) {
        Team team = teams.get(teamId);
        if (team == null) {
            return Futures.failed(ResponseCode.RES_ENONEXIST);
        }
        List<TeamMember> list = new ArrayList<>();
        for (String a : team.getMemberAccounts()) {
            list.add(new TeamMember(teamId, a, a.equals(team.getCreator()) ? TeamMemberType.Owner : TeamMemberType.Normal));
        }
        return Futures.success(list);
    }
}
