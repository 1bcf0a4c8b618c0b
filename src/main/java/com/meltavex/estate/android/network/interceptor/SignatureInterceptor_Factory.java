/*
 * Builds SignatureInterceptor instances for Dagger: create wraps a SecretKeyStore provider, and
 * get delegates to newInstance, which constructs the interceptor with its no-argument constructor
 * and then sets its key store through the members injector.
 */
package com.meltavex.estate.android.network.interceptor;

import com.meltavex.estate.android.network.SecretKeyStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SignatureInterceptor_Factory implements Factory<SignatureInterceptor> {
    private final Provider<SecretKeyStore> secretKeyStoreProvider;

    public SignatureInterceptor_Factory(Provider<SecretKeyStore> secretKeyStoreProvider2) {
        this.secretKeyStoreProvider = secretKeyStoreProvider2;
    }

    @Override
    public SignatureInterceptor get() {
        return newInstance(this.secretKeyStoreProvider);
    }

    public static SignatureInterceptor_Factory create(Provider<SecretKeyStore> secretKeyStoreProvider2) {
        return new SignatureInterceptor_Factory(secretKeyStoreProvider2);
    }

    /**
     * Calls the provider once per invocation, so each get returns a new interceptor holding
     * whatever key store the provider returns at that moment.
     */
    public static SignatureInterceptor newInstance(Provider<SecretKeyStore> secretKeyStoreProvider2) {
        SignatureInterceptor instance = new SignatureInterceptor();
        SignatureInterceptor_MembersInjector.injectSecretKeyStore(instance, secretKeyStoreProvider2.get());
        return instance;
    }
}
