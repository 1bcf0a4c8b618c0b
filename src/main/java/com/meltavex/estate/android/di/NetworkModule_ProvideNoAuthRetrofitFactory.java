/*
 * Supplies the noAuth Retrofit by resolving a Gson provider and an OkHttpClient provider and
 * passing both to NetworkModule.provideNoAuthRetrofit. get() forwards to provideInstance, which
 * resolves the providers, and proxyProvideNoAuthRetrofit makes the module call and throws
 * NullPointerException on null. Each get() call builds a new Retrofit, since the factory caches
 * nothing.
 */
package com.meltavex.estate.android.di;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideNoAuthRetrofitFactory implements Factory<Retrofit> {
    private final NetworkModule module;

    private final Provider<Gson> gsonProvider;

    private final Provider<OkHttpClient> clientProvider;

    public NetworkModule_ProvideNoAuthRetrofitFactory(NetworkModule module,
            Provider<Gson> gsonProvider, Provider<OkHttpClient> clientProvider) {
        this.module = module;
        this.gsonProvider = gsonProvider;
        this.clientProvider = clientProvider;
    }

    @Override
    public Retrofit get() {
        return provideInstance(module, gsonProvider, clientProvider);
    }

    public static NetworkModule_ProvideNoAuthRetrofitFactory create(NetworkModule module,
            Provider<Gson> gsonProvider, Provider<OkHttpClient> clientProvider) {
        return new NetworkModule_ProvideNoAuthRetrofitFactory(module, gsonProvider, clientProvider);
    }

    public static Retrofit provideInstance(NetworkModule module,
            Provider<Gson> gsonProvider, Provider<OkHttpClient> clientProvider) {
        // Gson is resolved before the client, matching parameter order.
        return proxyProvideNoAuthRetrofit(module, gsonProvider.get(), clientProvider.get());
    }

    public static Retrofit proxyProvideNoAuthRetrofit(NetworkModule instance, Gson gson,
            OkHttpClient client) {
        return Preconditions.checkNotNull(instance.provideNoAuthRetrofit(gson, client), "Cannot return null from a non-@Nullable @Provides method");
    }
}
