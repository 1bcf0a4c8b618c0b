/*
 * Produces a DialerApi on request: get() resolves the Retrofit provider through provideInstance,
 * and proxyProvideDialerApi passes that Retrofit to NetworkModule.provideDialerApi. A null from
 * the module raises NullPointerException with the fixed message. The factory keeps no result, so
 * every get() call asks the provider again and creates a fresh proxy.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.network.api.DialerApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideDialerApiFactory implements Factory<DialerApi> {
    private final NetworkModule module;

    /**
     * Any Provider<Retrofit> is accepted; which binding it carries is decided where the factory is
     * constructed.
     */
    private final Provider<Retrofit> retrofitProvider;

    public NetworkModule_ProvideDialerApiFactory(NetworkModule module,
            Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public DialerApi get() {
        return provideInstance(module, retrofitProvider);
    }

    public static NetworkModule_ProvideDialerApiFactory create(NetworkModule module,
            Provider<Retrofit> retrofitProvider) {
        return new NetworkModule_ProvideDialerApiFactory(module, retrofitProvider);
    }

    public static DialerApi provideInstance(NetworkModule module,
            Provider<Retrofit> retrofitProvider) {
        return proxyProvideDialerApi(module, retrofitProvider.get());
    }

    public static DialerApi proxyProvideDialerApi(NetworkModule instance, Retrofit retrofit) {
        return Preconditions.checkNotNull(instance.provideDialerApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
    }
}
