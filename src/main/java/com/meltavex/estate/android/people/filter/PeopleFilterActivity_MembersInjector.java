/*
 * Dagger members injector that fills the leadRepo and teamRepo fields of a PeopleFilterActivity
 * from two providers. injectMembers calls get on each provider every time it runs, and it sets
 * teamRepo before leadRepo.
 */
package com.meltavex.estate.android.people.filter;

import com.meltavex.estate.android.core.lead.LeadRepo;
import com.meltavex.estate.android.core.team.TeamRepo;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class PeopleFilterActivity_MembersInjector implements MembersInjector<PeopleFilterActivity>
{
    private final Provider<LeadRepo> leadRepoProvider;
    private final Provider<TeamRepo> teamRepoProvider;

    public PeopleFilterActivity_MembersInjector(final Provider<LeadRepo> leadRepoProvider, final Provider<TeamRepo> teamRepoProvider) {
        this.leadRepoProvider = leadRepoProvider;
        this.teamRepoProvider = teamRepoProvider;
    }

    @Override
    public void injectMembers(final PeopleFilterActivity people) {
        PeopleFilterActivity_MembersInjector.injectTeamRepo(people, this.teamRepoProvider.get());
        PeopleFilterActivity_MembersInjector.injectLeadRepo(people, this.leadRepoProvider.get());
    }
    
    /**
     * The static inject methods assign the field directly, so the activity's fields must be
     * visible to this package.
     */
    public static void injectLeadRepo(final PeopleFilterActivity instance, final LeadRepo leadRepo) {
        instance.leadRepo = leadRepo;
    }
    
    public static void injectTeamRepo(final PeopleFilterActivity instance, final TeamRepo teamRepo) {
        instance.teamRepo = teamRepo;
    }
}
