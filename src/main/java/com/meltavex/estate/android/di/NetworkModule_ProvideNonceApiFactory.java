/*
 * Creates the NonceApi by resolving a Context, a Retrofit and an OkHttpClient provider and passing
 * them to NetworkModule.provideNonceApi. The module strips the client's interceptors, re-adds a
 * user-agent interceptor built from the context, and builds a separate Retrofit over that client.
 * get() runs provideInstance then proxyProvideNonceApi, which rejects a null result with
 * NullPointerException, and nothing is cached between calls.
 */
package com.meltavex.estate.android.di;

import android.content.Context;

import com.meltavex.estate.android.network.api.NonceApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideNonceApiFactory implements Factory<NonceApi> {
    private final NetworkModule module;

    private final Provider<Context> contextProvider;

    private final Provider<Retrofit> retrofitProvider;

    /**
     * The module copies this client with newBuilder and clears its interceptors, so the nonce
     * client differs from it only in interceptors and leaves this one unchanged.
     */
    private final Provider<OkHttpClient> clientProvider;

    public NetworkModule_ProvideNonceApiFactory(NetworkModule module,
            Provider<Context> contextProvider, Provider<Retrofit> retrofitProvider,
            Provider<OkHttpClient> clientProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.retrofitProvider = retrofitProvider;
        this.clientProvider = clientProvider;
    }

    @Override
    public NonceApi get() {
        return provideInstance(module, contextProvider, retrofitProvider, clientProvider);
    }

    public static NetworkModule_ProvideNonceApiFactory create(NetworkModule module,
            Provider<Context> contextProvider, Provider<Retrofit> retrofitProvider,
            Provider<OkHttpClient> clientProvider) {
        return new NetworkModule_ProvideNonceApiFactory(module, contextProvider, retrofitProvider, clientProvider);
    }

    public static NonceApi provideInstance(NetworkModule module,
            Provider<Context> contextProvider, Provider<Retrofit> retrofitProvider,
            Provider<OkHttpClient> clientProvider) {
        // Resolved in parameter order, context first, then Retrofit, then client, on every call.
        return proxyProvideNonceApi(module, contextProvider.get(), retrofitProvider.get(), clientProvider.get());
    }

    public static NonceApi proxyProvideNonceApi(NetworkModule instance, Context appContext,
            Retrofit retrofit, OkHttpClient okHttpClient) {
        return Preconditions.checkNotNull(instance.provideNonceApi(appContext, retrofit, okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
    }
}
