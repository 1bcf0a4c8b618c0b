/*
 * Writes the user repository and listing API into a ChoiceOHLocationActivity's package-visible
 * fields through two static setters.
 */
package com.meltavex.estate.android.more.fragment;

import com.meltavex.estate.android.core.user.UserRepo;
import com.meltavex.estate.android.network.api.ListingApi;

import dagger.MembersInjector;

public final class ChoiceOHLocationActivity_MembersInjector implements MembersInjector<ChoiceOHLocationActivity> {

    public static void injectListingApi(ChoiceOHLocationActivity instance, ListingApi listingApi) {
        instance.listingApi = listingApi;
    }

    public static void injectUserRepo(ChoiceOHLocationActivity instance, UserRepo userRepo) {
        instance.userRepo = userRepo;
    }

    @Override
    public void injectMembers(ChoiceOHLocationActivity instance) {
    }
}
