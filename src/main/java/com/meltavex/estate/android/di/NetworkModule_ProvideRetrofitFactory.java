/*
 * Produces the Retrofit binding from a Gson and an OkHttpClient, both taken from upstream
 * providers, by calling the module's provideAuthRetrofit. get() and provideInstance read the Gson
 * provider before the OkHttpClient provider, then pass both values to the module. The returned
 * Retrofit must be non-null.
 */
package com.meltavex.estate.android.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideRetrofitFactory(NetworkModule module, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // Arguments are evaluated left to right, so the Gson is fetched before the OkHttpClient on
    // every call.
    return provideRetrofit(module, gsonProvider.get(), okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideRetrofitFactory create(NetworkModule module,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideRetrofitFactory(module, gsonProvider, okHttpClientProvider);
  }

  public static Retrofit provideInstance(NetworkModule module, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    return provideRetrofit(module, gsonProvider.get(), okHttpClientProvider.get());
  }

  public static Retrofit provideRetrofit(NetworkModule instance, Gson gson,
      OkHttpClient okHttpClient) {
    // Delegates to the module's provideAuthRetrofit; a null return throws NullPointerException
    // with this message.
    return Preconditions.checkNotNull(instance.provideAuthRetrofit(gson, okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
