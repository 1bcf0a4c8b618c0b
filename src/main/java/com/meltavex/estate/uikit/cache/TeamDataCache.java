package com.meltavex.estate.uikit.cache;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Teams and their member lists as last fetched, with observers of their changes. */
public class TeamDataCache {
    private static TeamDataCache instance;
    private final Map<String, Team> teams = new ConcurrentHashMap<>();
    private final Map<String, List<TeamMember>> members = new ConcurrentHashMap<>();
    private final List<TeamDataChangedObserver> teamObservers = new ArrayList<>();
    private final List<TeamMemberDataChangedObserver> memberObservers = new ArrayList<>();

    public interface TeamDataChangedObserver {
        void onTeamChanged(Team team);

        void onTeamsUpdated(List<Team> teams);
    }

    public interface TeamMemberDataChangedObserver {
        void onTeamMembersUpdated(List<TeamMember> members);

        void onTeamMemberRemoved(TeamMember member);
    }

    public static synchronized TeamDataCache getInstance() {
        if (instance == null) {
            instance = new TeamDataCache();
            instance.observeService();
        }
        return instance;
    }

    private void observeService() {
        TeamServiceObserver service = NIMClient.getService(TeamServiceObserver.class);
        service.observeTeamUpdate((Observer<List<Team>>) list -> {
            for (Team t : list) {
                teams.put(t.getId(), t);
                members.remove(t.getId());
            }
            for (TeamDataChangedObserver o : new ArrayList<>(teamObservers)) {
                if (list.size() == 1) {
                    o.onTeamChanged(list.get(0));
                }
                o.onTeamsUpdated(list);
            }
        }, true);
        service.observeMemberRemove((Observer<TeamMember>) member -> {
            members.remove(member.getTid());
            for (TeamMemberDataChangedObserver o : new ArrayList<>(memberObservers)) {
                o.onTeamMemberRemoved(member);
            }
        }, true);
        service.observeMemberUpdate((Observer<List<TeamMember>>) list -> {
            for (TeamMember m : list) {
                members.remove(m.getTid());
            }
            for (TeamMemberDataChangedObserver o : new ArrayList<>(memberObservers)) {
                o.onTeamMembersUpdated(list);
            }
        }, true);
    }

    public void registerTeamDataChangedObserver(TeamDataChangedObserver o) {
        if (!teamObservers.contains(o)) {
            teamObservers.add(o);
        }
    }

    public void unregisterTeamDataChangedObserver(TeamDataChangedObserver o) {
        teamObservers.remove(o);
    }

    public void registerTeamMemberDataChangedObserver(TeamMemberDataChangedObserver o) {
        if (!memberObservers.contains(o)) {
            memberObservers.add(o);
        }
    }

    public void unregisterTeamMemberDataChangedObserver(TeamMemberDataChangedObserver o) {
        memberObservers.remove(o);
    }

    public Team getTeamById(String id) {
        Team team = teams.get(id);
        if (team == null) {
            team = NIMClient.getService(TeamService.class).queryTeamBlock(id);
            if (team != null) {
                teams.put(id, team);
            }
        }
        return team;
    }

    public void addOrUpdateTeam(Team team) {
        if (team != null) {
            teams.put(team.getId(), team);
        }
    }

    public void fetchTeamById(final String id, final SimpleCallback<Team> callback) {
        NIMClient.getService(TeamService.class).queryTeam(id).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                addOrUpdateTeam(team);
                callback.onResult(true, team);
            }

            @Override
            public void onFailed(int code) {
                callback.onResult(false, null);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onResult(false, null);
            }
        });
    }

    /** The team's "name" and member "count". */
    public void fetchTeamInfo(String id, final SimpleCallback<Map<String, Object>> callback) {
        fetchTeamById(id, (success, team) -> {
            if (!success) {
                callback.onResult(false, null);
                return;
            }
            Map<String, Object> info = new HashMap<>();
            info.put("name", team.getName());
            info.put("count", team.getMemberCount());
            callback.onResult(true, info);
        });
    }

    public void fetchTeamName(String id, final SimpleCallback<String> callback) {
        fetchTeamById(id, (success, team) -> callback.onResult(success, success ? team.getName() : null));
    }

    public String getTeamDisplayName(String id) {
        Team team = getTeamById(id);
        return team != null && team.getName() != null ? team.getName() : id;
    }

    public void fetchTeamMemberList(final String id, final SimpleCallback<List<TeamMember>> callback) {
        List<TeamMember> cached = members.get(id);
        if (cached != null) {
            callback.onResult(true, cached);
            return;
        }
        NIMClient.getService(TeamService.class).queryMemberList(id).setCallback(new RequestCallback<List<TeamMember>>() {
            @Override
            public void onSuccess(List<TeamMember> list) {
                members.put(id, list);
                callback.onResult(true, list);
            }

            @Override
            public void onFailed(int code) {
                callback.onResult(false, Collections.<TeamMember>emptyList());
            }

            @Override
            public void onException(Throwable exception) {
                callback.onResult(false, Collections.<TeamMember>emptyList());
            }
        });
    }

    /** A member's name as shown in a team: the user's name, else the account. */
    public String getTeamMemberDisplayName(String tid, String account) {
        return NimUserInfoCache.getInstance().getUserDisplayName(account);
    }

    public String getTeamNick(String tid, String account) {
        return getTeamMemberDisplayName(tid, account);
    }

    public void clear() {
        teams.clear();
        members.clear();
    }
}
