/*
 * Provides the NotificationApi by pulling a Retrofit from its provider and passing it to
 * NetworkModule.provideNotificationApi. get() goes through provideInstance and then
 * proxyProvideNotificationApi, which throws NullPointerException with the fixed message if the
 * module returns null. No API instance is held, so each get() call repeats the lookup and the
 * module call.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.network.api.NotificationApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideNotificationApiFactory implements Factory<NotificationApi> {
    private final NetworkModule module;

    /**
     * Feeds the module's notification-named Retrofit argument; the API created uses that
     * Retrofit's client, converter and base URL.
     */
    private final Provider<Retrofit> retrofitProvider;

    public NetworkModule_ProvideNotificationApiFactory(NetworkModule module,
            Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public NotificationApi get() {
        return provideInstance(module, retrofitProvider);
    }

    public static NetworkModule_ProvideNotificationApiFactory create(NetworkModule module,
            Provider<Retrofit> retrofitProvider) {
        return new NetworkModule_ProvideNotificationApiFactory(module, retrofitProvider);
    }

    public static NotificationApi provideInstance(NetworkModule module,
            Provider<Retrofit> retrofitProvider) {
        return proxyProvideNotificationApi(module, retrofitProvider.get());
    }

    public static NotificationApi proxyProvideNotificationApi(NetworkModule instance,
            Retrofit retrofit) {
        return Preconditions.checkNotNull(instance.provideNotificationApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
    }
}
