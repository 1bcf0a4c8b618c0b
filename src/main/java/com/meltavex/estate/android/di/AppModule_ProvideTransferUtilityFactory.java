/*
 * Dagger Factory for the TransferUtility. get() takes a Context and an AwsApi from its two
 * providers and passes them to provideTransferUtility on the held AppModule. A null result throws
 * NullPointerException via checkNotNull.
 */
package com.meltavex.estate.android.di;

import android.content.Context;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.meltavex.estate.android.network.api.AwsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideTransferUtilityFactory implements Factory<TransferUtility> {
  private final AppModule module;

  /**
   * The context is read from this provider at each get(), not when the factory is made.
   */
  private final Provider<Context> contextProvider;

  private final Provider<AwsApi> apiProvider;

  public AppModule_ProvideTransferUtilityFactory(AppModule module, Provider<Context> contextProvider, Provider<AwsApi> apiProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
  }

  public static AppModule_ProvideTransferUtilityFactory create(AppModule module, Provider<Context> contextProvider, Provider<AwsApi> apiProvider) {
    return new AppModule_ProvideTransferUtilityFactory(module, contextProvider, apiProvider);
  }

  public static TransferUtility provideInstance(AppModule module, Provider<Context> contextProvider,
      Provider<AwsApi> apiProvider) {
    // Both providers are asked again on every call and nothing is cached here, so each get()
    // reruns the whole client setup and returns a new TransferUtility.
    return proxyProvideTransferUtility(module, contextProvider.get(), apiProvider.get());
  }

  public static TransferUtility proxyProvideTransferUtility(AppModule instance, Context context,
      AwsApi api) {
    return Preconditions.checkNotNull(instance.provideTransferUtility(context, api), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public TransferUtility get() {
    return provideInstance(module, contextProvider, apiProvider);
  }
}
