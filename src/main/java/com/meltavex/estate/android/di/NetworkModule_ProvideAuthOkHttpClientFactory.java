/*
 * Supplies the authenticated OkHttpClient to the injection graph by resolving four providers and
 * passing their values to NetworkModule.provideAuthOkHttpClient. get() delegates to the static
 * provideInstance, which pulls each dependency and hands it to proxyProvideAuthOkHttpClient; that
 * method calls the module and rejects a null result. The factory stores no built client, so each
 * get() call produces a new client from whatever the providers return at that moment.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.network.interceptor.AuthInterceptor;
import com.meltavex.estate.android.network.interceptor.ClientInfoInterceptor;
import com.meltavex.estate.android.network.interceptor.SignatureInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideAuthOkHttpClientFactory implements Factory<OkHttpClient> {
    private final NetworkModule module;

    /**
     * Whatever client this yields becomes the base the three interceptors are appended to; its
     * interceptors, timeouts and TLS settings all carry into the result.
     */
    private final Provider<OkHttpClient> sharedClientProvider;

    private final Provider<AuthInterceptor> authInterceptorProvider;

    private final Provider<ClientInfoInterceptor> clientInfoInterceptorProvider;

    private final Provider<SignatureInterceptor> signatureInterceptorProvider;

    public NetworkModule_ProvideAuthOkHttpClientFactory(NetworkModule module,
            Provider<OkHttpClient> sharedClientProvider,
            Provider<AuthInterceptor> authInterceptorProvider,
            Provider<ClientInfoInterceptor> clientInfoInterceptorProvider,
            Provider<SignatureInterceptor> signatureInterceptorProvider) {
        this.module = module;
        this.sharedClientProvider = sharedClientProvider;
        this.authInterceptorProvider = authInterceptorProvider;
        this.clientInfoInterceptorProvider = clientInfoInterceptorProvider;
        this.signatureInterceptorProvider = signatureInterceptorProvider;
    }

    @Override
    public OkHttpClient get() {
        return provideInstance(module, sharedClientProvider, authInterceptorProvider, clientInfoInterceptorProvider, signatureInterceptorProvider);
    }

    /**
     * Static alternative to the constructor, taking the same arguments in the same order.
     */
    public static NetworkModule_ProvideAuthOkHttpClientFactory create(NetworkModule module,
            Provider<OkHttpClient> sharedClientProvider,
            Provider<AuthInterceptor> authInterceptorProvider,
            Provider<ClientInfoInterceptor> clientInfoInterceptorProvider,
            Provider<SignatureInterceptor> signatureInterceptorProvider) {
        return new NetworkModule_ProvideAuthOkHttpClientFactory(module, sharedClientProvider, authInterceptorProvider, clientInfoInterceptorProvider, signatureInterceptorProvider);
    }

    public static OkHttpClient provideInstance(NetworkModule module,
            Provider<OkHttpClient> sharedClientProvider,
            Provider<AuthInterceptor> authInterceptorProvider,
            Provider<ClientInfoInterceptor> clientInfoInterceptorProvider,
            Provider<SignatureInterceptor> signatureInterceptorProvider) {
        // Providers are resolved in parameter order, base client first, on every call; an
        // exception from any of them propagates before the module is reached.
        return proxyProvideAuthOkHttpClient(module, sharedClientProvider.get(), authInterceptorProvider.get(), clientInfoInterceptorProvider.get(), signatureInterceptorProvider.get());
    }

    public static OkHttpClient proxyProvideAuthOkHttpClient(NetworkModule instance,
            OkHttpClient sharedClient, AuthInterceptor authInterceptor,
            ClientInfoInterceptor clientInfoInterceptor,
            SignatureInterceptor signatureInterceptor) {
        // Callable directly with values already in hand. checkNotNull throws NullPointerException
        // with this message if the module returns null, so callers never receive a null client.
        return Preconditions.checkNotNull(instance.provideAuthOkHttpClient(sharedClient, authInterceptor, clientInfoInterceptor, signatureInterceptor), "Cannot return null from a non-@Nullable @Provides method");
    }
}
