/*
 * Builds the NpsApi binding: each request pulls a Retrofit from the held provider and passes it to
 * NetworkModule.provideNpsApi, whose result must not be null. The instance method get() and the
 * static provideInstance follow the same path, while create only stores the module and provider.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.network.api.NpsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideNpsApiFactory implements Factory<NpsApi> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideNpsApiFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public NpsApi get() {
    // Every call reads the provider again, so no NpsApi is kept here.
    return provideNpsApi(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideNpsApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideNpsApiFactory(module, retrofitProvider);
  }

  public static NpsApi provideInstance(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return provideNpsApi(module, retrofitProvider.get());
  }

  public static NpsApi provideNpsApi(NetworkModule instance, Retrofit retrofit) {
    // A null return from the module raises NullPointerException here.
    return Preconditions.checkNotNull(instance.provideNpsApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
