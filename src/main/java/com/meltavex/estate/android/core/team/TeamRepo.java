/*
 * Team data source: members as a one-shot fetch or an observed stream, and feature authorities, as
 * a list or by one code, which the implementation also applies to app settings.
 */
package com.meltavex.estate.android.core.team;

import com.meltavex.estate.android.core.Repository;
import com.meltavex.estate.android.network.entity.TeamMemberInfo;
import com.meltavex.estate.android.network.entity.TeamResourceAuthority;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

public interface TeamRepo extends Repository {
    Observable<List<TeamMemberInfo>> observeTeamMembers();

    Single<List<TeamMemberInfo>> fetchTeamMembers();

    Single<List<TeamResourceAuthority>> getTeamResourceAuthorities();

    Single<TeamResourceAuthority> getTeamResourceAuthority(String code);
}
