/*
 * A Dagger factory that builds SmartPlanRepoImpl from four providers: preferences, Gson, the smart
 * plan API and the user repository. The constructor stores the providers without calling them.
 * Each get() resolves all four again and constructs a new repository with its own Store. The
 * preferences provider must supply the helper meant for smart plans, because the repository clears
 * everything in it.
 */
package com.meltavex.estate.android.core.lead;

import com.google.gson.Gson;
import com.meltavex.estate.android.core.user.UserRepo;
import com.meltavex.estate.android.network.api.SmartPlanApi;
import com.meltavex.estate.utils.PreferenceHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SmartPlanRepoImpl_Factory implements Factory<SmartPlanRepoImpl> {
  private final Provider<PreferenceHelper> preferenceHelperProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<SmartPlanApi> smartPlanApiProvider;

  private final Provider<UserRepo> userRepoProvider;

  public SmartPlanRepoImpl_Factory(Provider<PreferenceHelper> preferenceHelperProvider,
      Provider<Gson> gsonProvider,
      Provider<SmartPlanApi> smartPlanApiProvider,
      Provider<UserRepo> userRepoProvider) {
    this.preferenceHelperProvider = preferenceHelperProvider;
    this.gsonProvider = gsonProvider;
    this.smartPlanApiProvider = smartPlanApiProvider;
    this.userRepoProvider = userRepoProvider;
  }

  public static SmartPlanRepoImpl_Factory create(Provider<PreferenceHelper> preferenceHelperProvider,
      Provider<Gson> gsonProvider, Provider<SmartPlanApi> smartPlanApiProvider,
      Provider<UserRepo> userRepoProvider) {
    // Does the same as calling the constructor, with the providers in the same order.
    return new SmartPlanRepoImpl_Factory(preferenceHelperProvider, gsonProvider, smartPlanApiProvider, userRepoProvider);
  }

  public static SmartPlanRepoImpl newInstance(Provider<PreferenceHelper> preferenceHelperProvider,
      Provider<Gson> gsonProvider, Provider<SmartPlanApi> smartPlanApiProvider,
      Provider<UserRepo> userRepoProvider) {
    // The providers are resolved here, in the constructor's parameter order. Swapping gsonProvider
    // and preferenceHelperProvider would not compile.
    return new SmartPlanRepoImpl(preferenceHelperProvider.get(), gsonProvider.get(), smartPlanApiProvider.get(), userRepoProvider.get());
  }

  @Override
  public SmartPlanRepoImpl get() {
    // No caching takes place at this level: every call resolves the providers and yields a new
    // instance.
    return newInstance(preferenceHelperProvider, gsonProvider, smartPlanApiProvider, userRepoProvider);
  }
}
