/*
 * Supplies the UserApi by pulling a Retrofit from the held provider and calling
 * NetworkModule.provideUserApi with it. The factory keeps only the module and the provider. Every
 * get() or provideInstance call fetches the Retrofit again and checks the module's result for
 * null.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.network.api.UserApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideUserApiFactory implements Factory<UserApi> {
  private final NetworkModule module;

  /**
   * Its get() runs inside each retrieval, not at construction.
   */
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideUserApiFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public UserApi get() {
    return provideUserApi(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideUserApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideUserApiFactory(module, retrofitProvider);
  }

  public static UserApi provideInstance(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return provideUserApi(module, retrofitProvider.get());
  }

  public static UserApi provideUserApi(NetworkModule instance, Retrofit retrofit) {
    // Null from the module triggers NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideUserApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
