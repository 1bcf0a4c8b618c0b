/*
 * Yields the VSMSApi by passing a Retrofit from the upstream provider to
 * NetworkModule.provideVSMSApi. The constructor and create store references only. get() and the
 * static provideInstance both fetch the Retrofit at call time and refuse a null result from the
 * module.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.network.api.VSMSApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideVSMSApiFactory implements Factory<VSMSApi> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideVSMSApiFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public VSMSApi get() {
    // No caching: each call fetches a Retrofit and asks the module again.
    return provideVSMSApi(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideVSMSApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideVSMSApiFactory(module, retrofitProvider);
  }

  public static VSMSApi provideInstance(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return provideVSMSApi(module, retrofitProvider.get());
  }

  public static VSMSApi provideVSMSApi(NetworkModule instance, Retrofit retrofit) {
    // NullPointerException results if the module returns null.
    return Preconditions.checkNotNull(instance.provideVSMSApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
