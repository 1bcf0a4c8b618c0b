/*
 * Provides the SiteApi by retrieving a Retrofit from the held provider and passing it to
 * NetworkModule.provideSiteApi. get() serves the injection graph, create builds the factory, and
 * provideInstance runs the same lookup statically with the same non-null check.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.network.api.SiteApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideSiteApiFactory implements Factory<SiteApi> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideSiteApiFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SiteApi get() {
    // The Retrofit is requested anew on each call, and whatever SiteApi the module returns for it
    // is handed back.
    return provideSiteApi(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideSiteApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideSiteApiFactory(module, retrofitProvider);
  }

  public static SiteApi provideInstance(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return provideSiteApi(module, retrofitProvider.get());
  }

  public static SiteApi provideSiteApi(NetworkModule instance, Retrofit retrofit) {
    // NullPointerException is raised if the module returns null.
    return Preconditions.checkNotNull(instance.provideSiteApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
