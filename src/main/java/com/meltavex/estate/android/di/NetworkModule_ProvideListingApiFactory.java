/*
 * Supplies a ListingApi by resolving a Retrofit provider and calling
 * NetworkModule.provideListingApi through provideInstance and proxyProvideListingApi. The module
 * method expects the noAuth Retrofit, yet this factory takes any Provider<Retrofit>, so the right
 * binding depends on how the factory is constructed. A null module result throws
 * NullPointerException, and no instance is cached.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.network.api.ListingApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideListingApiFactory implements Factory<ListingApi> {
    private final NetworkModule module;

    private final Provider<Retrofit> retrofitProvider;

    public NetworkModule_ProvideListingApiFactory(NetworkModule module,
            Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public ListingApi get() {
        return provideInstance(module, retrofitProvider);
    }

    public static NetworkModule_ProvideListingApiFactory create(NetworkModule module,
            Provider<Retrofit> retrofitProvider) {
        return new NetworkModule_ProvideListingApiFactory(module, retrofitProvider);
    }

    public static ListingApi provideInstance(NetworkModule module,
            Provider<Retrofit> retrofitProvider) {
        return proxyProvideListingApi(module, retrofitProvider.get());
    }

    /**
     * Skips the provider entirely; the Retrofit passed in is used as given.
     */
    public static ListingApi proxyProvideListingApi(NetworkModule instance, Retrofit retrofit) {
        return Preconditions.checkNotNull(instance.provideListingApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
    }
}
