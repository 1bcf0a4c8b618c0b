/*
 * Yields the PaymentApi by fetching a Retrofit from the upstream provider and passing it to
 * NetworkModule.providePaymentApi. The constructor and create only store the module and provider.
 * No work happens until get() or provideInstance is called, and each such call repeats the lookup.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.network.api.PaymentApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvidePaymentApiFactory implements Factory<PaymentApi> {
  private final NetworkModule module;

  /**
   * Read on every get(), so the upstream binding decides whether the same Retrofit is reused.
   */
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvidePaymentApiFactory(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PaymentApi get() {
    return providePaymentApi(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvidePaymentApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvidePaymentApiFactory(module, retrofitProvider);
  }

  public static PaymentApi provideInstance(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return providePaymentApi(module, retrofitProvider.get());
  }

  public static PaymentApi providePaymentApi(NetworkModule instance, Retrofit retrofit) {
    // A null result from the module ends in NullPointerException with this message.
    return Preconditions.checkNotNull(instance.providePaymentApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
