/*
 * Yields an FcmApi by pulling a Retrofit from the stored provider and passing it to
 * NetworkModule.provideFCMApi. The chain runs get(), then provideInstance, then
 * proxyProvideFcmApi, and only the last checks the module's result for null. Each call walks the
 * chain anew, since no instance is held.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.network.api.FcmApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideFCMApiFactory implements Factory<FcmApi> {
    private final NetworkModule module;

    private final Provider<Retrofit> retrofitProvider;

    public NetworkModule_ProvideFCMApiFactory(NetworkModule module,
            Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public FcmApi get() {
        return provideInstance(module, retrofitProvider);
    }

    public static NetworkModule_ProvideFCMApiFactory create(NetworkModule module,
            Provider<Retrofit> retrofitProvider) {
        return new NetworkModule_ProvideFCMApiFactory(module, retrofitProvider);
    }

    public static FcmApi provideInstance(NetworkModule module,
            Provider<Retrofit> retrofitProvider) {
        return proxyProvideFcmApi(module, retrofitProvider.get());
    }

    /**
     * Named for FcmApi while the module method it calls is provideFCMApi; the two spellings must
     * stay in step.
     */
    public static FcmApi proxyProvideFcmApi(NetworkModule instance, Retrofit retrofit) {
        return Preconditions.checkNotNull(instance.provideFCMApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
    }
}
