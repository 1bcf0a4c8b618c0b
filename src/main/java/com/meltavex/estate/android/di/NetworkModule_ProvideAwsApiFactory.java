/*
 * Hands the injection graph an AwsApi by taking a Retrofit from its provider and calling
 * NetworkModule.provideAwsApi with it. get() goes through provideInstance, which resolves the
 * Retrofit, and then proxyProvideAwsApi, which calls the module and throws NullPointerException on
 * a null result. Nothing is cached here; each get() call repeats the whole path.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.network.api.AwsApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideAwsApiFactory implements Factory<AwsApi> {
    private final NetworkModule module;

    private final Provider<Retrofit> retrofitProvider;

    public NetworkModule_ProvideAwsApiFactory(NetworkModule module,
            Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public AwsApi get() {
        return provideInstance(module, retrofitProvider);
    }

    public static NetworkModule_ProvideAwsApiFactory create(NetworkModule module,
            Provider<Retrofit> retrofitProvider) {
        return new NetworkModule_ProvideAwsApiFactory(module, retrofitProvider);
    }

    public static AwsApi provideInstance(NetworkModule module,
            Provider<Retrofit> retrofitProvider) {
        return proxyProvideAwsApi(module, retrofitProvider.get());
    }

    /**
     * Public and static so a caller already holding a Retrofit can get the API without a provider.
     */
    public static AwsApi proxyProvideAwsApi(NetworkModule instance, Retrofit retrofit) {
        return Preconditions.checkNotNull(instance.provideAwsApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
    }
}
