/*
 * Supplies the activity's repo field from a provider: injectMembers asks repoProvider for a
 * SmartPlanRepo, and injectRepo writes it straight into the field, which is why repo is not
 * private.
 */
package com.meltavex.estate.android.people.lead.dripmail.detail;

import com.meltavex.estate.android.core.lead.SmartPlanRepo;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SmartPlanListActivity_MembersInjector implements MembersInjector<SmartPlanListActivity> {
    private final Provider<SmartPlanRepo> repoProvider;

    public SmartPlanListActivity_MembersInjector(Provider<SmartPlanRepo> repoProvider) {
        this.repoProvider = repoProvider;
    }

    @Override
    public void injectMembers(SmartPlanListActivity instance) {
        injectRepo(instance, repoProvider.get());
    }

    public static void injectRepo(SmartPlanListActivity instance, SmartPlanRepo repo) {
        instance.repo = repo;
    }
}
