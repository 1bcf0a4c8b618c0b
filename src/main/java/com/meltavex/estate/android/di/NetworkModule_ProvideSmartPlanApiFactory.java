/*
 * Obtains a SmartPlanApi from NetworkModule.provideSmartPlanApi using a Retrofit fetched through
 * the stored provider at call time. The constructor, create and both retrieval paths hold no other
 * state. The module's answer passes a null check before it reaches the caller.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.network.api.SmartPlanApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideSmartPlanApiFactory implements Factory<SmartPlanApi> {
  private final NetworkModule module;

  /**
   * Not read until get() or provideInstance runs.
   */
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideSmartPlanApiFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SmartPlanApi get() {
    return provideSmartPlanApi(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideSmartPlanApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideSmartPlanApiFactory(module, retrofitProvider);
  }

  public static SmartPlanApi provideInstance(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return provideSmartPlanApi(module, retrofitProvider.get());
  }

  public static SmartPlanApi provideSmartPlanApi(NetworkModule instance, Retrofit retrofit) {
    // Throws NullPointerException with the given message when the module returns null.
    return Preconditions.checkNotNull(instance.provideSmartPlanApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
