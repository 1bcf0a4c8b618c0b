/*
 * Supplies the notification Retrofit by asking an upstream Provider for a Retrofit and handing it
 * to NetworkModule.provideNotificationRetrofit, which must not return null. get() serves the
 * injection graph through the held module and provider. The static methods let callers run the
 * same path without a factory instance.
 */
package com.meltavex.estate.android.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideNotificationRetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideNotificationRetrofitFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public Retrofit get() {
    // Pulls a fresh upstream Retrofit on each call and caches nothing here.
    return provideNotificationRetrofit(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideNotificationRetrofitFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideNotificationRetrofitFactory(module, retrofitProvider);
  }

  public static Retrofit provideInstance(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return provideNotificationRetrofit(module, retrofitProvider.get());
  }

  public static Retrofit provideNotificationRetrofit(NetworkModule instance,
      Retrofit retrofit) {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(instance.provideNotificationRetrofit(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
