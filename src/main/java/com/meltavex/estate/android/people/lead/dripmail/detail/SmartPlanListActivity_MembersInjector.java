package com.meltavex.estate.android.people.lead.dripmail.detail;

import com.meltavex.estate.android.core.lead.SmartPlanRepo;

import dagger.MembersInjector;

public final class SmartPlanListActivity_MembersInjector implements MembersInjector<SmartPlanListActivity> {

    /**
     * The injected repo is written straight into the activity field, so that field must stay
     * non-private.
     */
    public static void injectRepo(SmartPlanListActivity instance, SmartPlanRepo repo) {
        instance.repo = repo;
    }
}
