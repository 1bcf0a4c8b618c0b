/*
 * Dagger factory for TeamRepoImpl. It holds providers for the team API, Gson and the preference
 * helper, and asks them for values only when an instance is built.
 */
package com.meltavex.estate.android.core.team;

import com.google.gson.Gson;
import com.meltavex.estate.android.network.api.TeamApi;
import com.meltavex.estate.utils.PreferenceHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TeamRepoImpl_Factory implements Factory<TeamRepoImpl> {
  private final Provider<TeamApi> apiProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<PreferenceHelper> preferenceHelperProvider;

  public TeamRepoImpl_Factory(
      Provider<TeamApi> apiProvider,
      Provider<Gson> gsonProvider,
      Provider<PreferenceHelper> preferenceHelperProvider) {
    this.apiProvider = apiProvider;
    this.gsonProvider = gsonProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
  }

  @Override
  public TeamRepoImpl get() {
    // Each call asks all three providers for their values and constructs a new TeamRepoImpl.
    return provideInstance(apiProvider, gsonProvider, preferenceHelperProvider);
  }

  public static TeamRepoImpl provideInstance(
      Provider<TeamApi> apiProvider,
      Provider<Gson> gsonProvider,
      Provider<PreferenceHelper> preferenceHelperProvider) {
    // Values are passed in the constructor's order: API, Gson, preference helper.
    return new TeamRepoImpl(apiProvider.get(), gsonProvider.get(), preferenceHelperProvider.get());
  }

  public static TeamRepoImpl_Factory create(
      Provider<TeamApi> apiProvider,
      Provider<Gson> gsonProvider,
      Provider<PreferenceHelper> preferenceHelperProvider) {
    // Only stores the providers; none is asked for a value here.
    return new TeamRepoImpl_Factory(apiProvider, gsonProvider, preferenceHelperProvider);
  }
}
