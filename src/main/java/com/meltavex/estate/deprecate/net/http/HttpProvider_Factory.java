/*
 * Creates HttpProvider instances for Dagger. Each get() builds a new HttpProvider with its
 * package-private constructor and sets its client from a fresh provider.get().
 */
package com.meltavex.estate.deprecate.net.http;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class HttpProvider_Factory implements Factory<HttpProvider> {
    private final Provider<OkHttpClient> provider;

    public HttpProvider_Factory(Provider<OkHttpClient> provider) {
        this.provider = provider;
    }

    @Override
    public HttpProvider get() {
        return newInstance(provider);
    }

    public static HttpProvider_Factory create(Provider<OkHttpClient> provider) {
        return new HttpProvider_Factory(provider);
    }

    /**
     * The client is set after construction because it is a field, not a constructor argument.
     */
    public static HttpProvider newInstance(Provider<OkHttpClient> provider) {
        HttpProvider instance = new HttpProvider();
        HttpProvider_MembersInjector.injectClient(instance, provider.get());
        return instance;
    }
}
