/*
 * Delivers a LeadApi: get() forwards to provideInstance, which takes one Retrofit from the
 * provider and calls proxyProvideLeadApi. That method invokes NetworkModule.provideLeadApi and
 * throws NullPointerException with the fixed message when it returns null. No LeadApi is stored,
 * so repeated get() calls each go back to the provider and the module.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.network.api.LeadApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideLeadApiFactory implements Factory<LeadApi> {
    private final NetworkModule module;

    /**
     * Read only inside get(), never in the constructor, so building the factory does not yet build
     * a Retrofit.
     */
    private final Provider<Retrofit> retrofitProvider;

    public NetworkModule_ProvideLeadApiFactory(NetworkModule module,
            Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public LeadApi get() {
        return provideInstance(module, retrofitProvider);
    }

    public static NetworkModule_ProvideLeadApiFactory create(NetworkModule module,
            Provider<Retrofit> retrofitProvider) {
        return new NetworkModule_ProvideLeadApiFactory(module, retrofitProvider);
    }

    public static LeadApi provideInstance(NetworkModule module,
            Provider<Retrofit> retrofitProvider) {
        return proxyProvideLeadApi(module, retrofitProvider.get());
    }

    public static LeadApi proxyProvideLeadApi(NetworkModule instance, Retrofit retrofit) {
        return Preconditions.checkNotNull(instance.provideLeadApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
    }
}
