/*
 * Turns a Retrofit from the injection graph into a ReferApi through NetworkModule.provideReferApi.
 * Both get() and the static provideInstance fetch the Retrofit at call time, then route through
 * provideReferApi, which enforces a non-null result.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.network.api.ReferApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideReferApiFactory implements Factory<ReferApi> {
  private final NetworkModule module;

  /**
   * Held unread until get(), so constructing this factory triggers no Retrofit creation.
   */
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideReferApiFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ReferApi get() {
    return provideReferApi(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideReferApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideReferApiFactory(module, retrofitProvider);
  }

  public static ReferApi provideInstance(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return provideReferApi(module, retrofitProvider.get());
  }

  public static ReferApi provideReferApi(NetworkModule instance, Retrofit retrofit) {
    // Fails with NullPointerException and this message when the module yields null.
    return Preconditions.checkNotNull(instance.provideReferApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
