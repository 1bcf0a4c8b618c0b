/*
 * Dagger factory that builds VSMSRepoImpl from three providers: the API, the preference helper and
 * Gson. create only stores the providers, and nothing is built until get forwards them to
 * newInstance.
 */
package com.meltavex.estate.android.core.vsms;

import com.google.gson.Gson;
import com.meltavex.estate.android.network.api.VSMSApi;
import com.meltavex.estate.utils.PreferenceHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VSMSRepoImpl_Factory implements Factory<VSMSRepoImpl> {
  private final Provider<VSMSApi> apiProvider;

  private final Provider<PreferenceHelper> preferenceHelperProvider;

  private final Provider<Gson> gsonProvider;

  public VSMSRepoImpl_Factory(Provider<VSMSApi> apiProvider,
      Provider<PreferenceHelper> preferenceHelperProvider, Provider<Gson> gsonProvider) {
    this.apiProvider = apiProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
    this.gsonProvider = gsonProvider;
  }

  public static VSMSRepoImpl_Factory create(Provider<VSMSApi> apiProvider,
      Provider<PreferenceHelper> preferenceHelperProvider, Provider<Gson> gsonProvider) {
    return new VSMSRepoImpl_Factory(apiProvider, preferenceHelperProvider, gsonProvider);
  }

  /**
   * Takes a value from each provider on every call and builds a new VSMSRepoImpl. This factory
   * keeps no instance, so any sharing of one repository is left to whoever calls get.
   */
  public static VSMSRepoImpl newInstance(Provider<VSMSApi> apiProvider,
      Provider<PreferenceHelper> preferenceHelperProvider, Provider<Gson> gsonProvider) {
    return new VSMSRepoImpl(apiProvider.get(), preferenceHelperProvider.get(), gsonProvider.get());
  }

  @Override
  public VSMSRepoImpl get() {
    return newInstance(apiProvider, preferenceHelperProvider, gsonProvider);
  }
}
