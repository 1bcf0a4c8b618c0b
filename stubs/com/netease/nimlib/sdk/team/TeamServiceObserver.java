// Stand-in for the NIM instant-messaging SDK (not served): observers of team and member changes made through TeamService.
package com.netease.nimlib.sdk.team;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

public class TeamServiceObserver {
    final List<Observer<List<Team>>> teamUpdate = new ArrayList<>();
    final List<Observer<List<TeamMember>>> memberUpdate = new ArrayList<>();
    final List<Observer<TeamMember>> memberRemove = new ArrayList<>();

    public void observeTeamUpdate(Observer<List<Team>> observer, boolean register) {
        set(teamUpdate, observer, register);
    }

    public void observeMemberUpdate(Observer<List<TeamMember>> observer, boolean register) {
        set(memberUpdate, observer, register);
    }

    public void observeMemberRemove(Observer<TeamMember> observer, boolean register) {
        set(memberRemove, observer, register);
    }

    private static <T> void set(List<T> list, T observer, boolean register) {
        if (register) {
            if (!list.contains(observer)) {
                list.add(observer);
            }
        } else {
            list.remove(observer);
        }
    }

    static <T> void notify(List<Observer<T>> list, T event) {
        for (Observer<T> o : new ArrayList<>(list)) {
            o.onEvent(event);
        }
    }
}
