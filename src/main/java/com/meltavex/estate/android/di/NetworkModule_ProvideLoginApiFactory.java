/*
 * Builds a LoginApi whenever get() is called: provideInstance resolves the Retrofit provider, and
 * proxyProvideLoginApi passes the result to NetworkModule.provideLoginApi and null-checks the
 * return. A null throws NullPointerException with the fixed message. The factory itself holds only
 * the module and the provider, never a LoginApi.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.network.api.LoginApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideLoginApiFactory implements Factory<LoginApi> {
    private final NetworkModule module;

    private final Provider<Retrofit> retrofitProvider;

    /**
     * The constructor only stores its arguments; neither the module nor the provider is called
     * until get().
     */
    public NetworkModule_ProvideLoginApiFactory(NetworkModule module,
            Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public LoginApi get() {
        return provideInstance(module, retrofitProvider);
    }

    public static NetworkModule_ProvideLoginApiFactory create(NetworkModule module,
            Provider<Retrofit> retrofitProvider) {
        return new NetworkModule_ProvideLoginApiFactory(module, retrofitProvider);
    }

    public static LoginApi provideInstance(NetworkModule module,
            Provider<Retrofit> retrofitProvider) {
        return proxyProvideLoginApi(module, retrofitProvider.get());
    }

    public static LoginApi proxyProvideLoginApi(NetworkModule instance, Retrofit retrofit) {
        return Preconditions.checkNotNull(instance.provideLoginApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
    }
}
