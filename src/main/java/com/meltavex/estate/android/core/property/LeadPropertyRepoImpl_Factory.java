/*
 * Dagger factory that builds LeadPropertyRepoImpl from four providers, one for each constructor
 * argument. get delegates to newInstance, which calls each provider's get once and passes the
 * results to the constructor, so every get call produces a new repository. Any reuse of one
 * instance as a singleton depends on the component holding this factory.
 */
package com.meltavex.estate.android.core.property;

import com.google.gson.Gson;
import com.meltavex.estate.android.core.user.UserRepo;
import com.meltavex.estate.android.network.api.LeadApi;
import com.meltavex.estate.utils.PreferenceHelper;

import dagger.internal.Factory;

public final class LeadPropertyRepoImpl_Factory implements Factory<LeadPropertyRepoImpl> {
  private final javax.inject.Provider<LeadApi> leadApiProvider;

  private final javax.inject.Provider<Gson> gsonProvider;

  private final javax.inject.Provider<UserRepo> userRepoProvider;

  private final javax.inject.Provider<PreferenceHelper> preferenceHelperProvider;

  public LeadPropertyRepoImpl_Factory(javax.inject.Provider<LeadApi> leadApiProvider,
      javax.inject.Provider<Gson> gsonProvider, javax.inject.Provider<UserRepo> userRepoProvider,
      javax.inject.Provider<PreferenceHelper> preferenceHelperProvider) {
    this.leadApiProvider = leadApiProvider;
    this.gsonProvider = gsonProvider;
    this.userRepoProvider = userRepoProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
  }

  @Override
  public LeadPropertyRepoImpl get() {
    // Passes the providers themselves, not their values; newInstance resolves them.
    return newInstance(leadApiProvider, gsonProvider, userRepoProvider, preferenceHelperProvider);
  }

  public static LeadPropertyRepoImpl_Factory create(
      javax.inject.Provider<LeadApi> leadApiProvider, javax.inject.Provider<Gson> gsonProvider,
      javax.inject.Provider<UserRepo> userRepoProvider,
      javax.inject.Provider<PreferenceHelper> preferenceHelperProvider) {
    // Only stores the providers; nothing is resolved until get is called.
    return new LeadPropertyRepoImpl_Factory(leadApiProvider, gsonProvider, userRepoProvider, preferenceHelperProvider);
  }

  public static LeadPropertyRepoImpl newInstance(javax.inject.Provider<LeadApi> leadApiProvider,
      javax.inject.Provider<Gson> gsonProvider, javax.inject.Provider<UserRepo> userRepoProvider,
      javax.inject.Provider<PreferenceHelper> preferenceHelperProvider) {
    return new LeadPropertyRepoImpl(leadApiProvider.get(), gsonProvider.get(), userRepoProvider.get(), preferenceHelperProvider.get());
  }
}
