/*
 * Fills HttpProvider's package-private client field for Dagger, either from the stored provider in
 * injectMembers or from a client passed to the static injectClient, which the factory calls.
 */
package com.meltavex.estate.deprecate.net.http;

import dagger.MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class HttpProvider_MembersInjector implements MembersInjector<HttpProvider> {
    private final Provider<OkHttpClient> clientProvider;

    public HttpProvider_MembersInjector(Provider<OkHttpClient> clientProvider) {
        this.clientProvider = clientProvider;
    }

    @Override
    public void injectMembers(HttpProvider instance) {
        injectClient(instance, clientProvider.get());
    }

    public static void injectClient(HttpProvider instance, OkHttpClient client) {
        instance.client = client;
    }
}
