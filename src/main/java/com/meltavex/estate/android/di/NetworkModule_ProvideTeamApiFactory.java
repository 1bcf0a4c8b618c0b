/*
 * Resolves the TeamApi binding: a Retrofit from the upstream provider goes to
 * NetworkModule.provideTeamApi, and the non-null result is returned. get() and provideInstance
 * perform identical steps, while create only wraps the module and provider in a new factory.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.network.api.TeamApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideTeamApiFactory implements Factory<TeamApi> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideTeamApiFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TeamApi get() {
    // Each call repeats both the provider lookup and the module call.
    return provideTeamApi(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideTeamApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideTeamApiFactory(module, retrofitProvider);
  }

  public static TeamApi provideInstance(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return provideTeamApi(module, retrofitProvider.get());
  }

  public static TeamApi provideTeamApi(NetworkModule instance, Retrofit retrofit) {
    // A null TeamApi from the module leads to NullPointerException.
    return Preconditions.checkNotNull(instance.provideTeamApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
