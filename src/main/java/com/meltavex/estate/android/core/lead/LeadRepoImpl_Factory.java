/*
 * A Dagger factory that builds LeadRepoImpl from three providers. The providers are only held at
 * construction. Each get() resolves the LeadApi, Gson and PreferenceHelper providers again and
 * constructs a new repository, so the roles Store is built once per call.
 */
package com.meltavex.estate.android.core.lead;

import com.google.gson.Gson;
import com.meltavex.estate.android.network.api.LeadApi;
import com.meltavex.estate.utils.PreferenceHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LeadRepoImpl_Factory implements Factory<LeadRepoImpl> {
  private final Provider<LeadApi> leadApiProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<PreferenceHelper> preferenceHelperProvider;

  public LeadRepoImpl_Factory(Provider<LeadApi> leadApiProvider,
      Provider<Gson> gsonProvider,
      Provider<PreferenceHelper> preferenceHelperProvider) {
    this.leadApiProvider = leadApiProvider;
    this.gsonProvider = gsonProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
  }

  public static LeadRepoImpl_Factory create(Provider<LeadApi> leadApiProvider,
      Provider<Gson> gsonProvider, Provider<PreferenceHelper> preferenceHelperProvider) {
    // Does the same as calling the constructor. It exists so generated code can obtain the factory
    // through a static method.
    return new LeadRepoImpl_Factory(leadApiProvider, gsonProvider, preferenceHelperProvider);
  }

  public static LeadRepoImpl newInstance(Provider<LeadApi> leadApiProvider,
      Provider<Gson> gsonProvider, Provider<PreferenceHelper> preferenceHelperProvider) {
    // The provider results are passed in the constructor's parameter order: API, Gson, then
    // preferences. Reordering the arguments here would not compile because the types differ.
    return new LeadRepoImpl(leadApiProvider.get(), gsonProvider.get(), preferenceHelperProvider.get());
  }

  @Override
  public LeadRepoImpl get() {
    return newInstance(leadApiProvider, gsonProvider, preferenceHelperProvider);
  }
}
