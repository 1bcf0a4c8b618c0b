/*
 * Sets the SignatureInterceptor's key store field directly; injectMembers does nothing, so the
 * static injectSecretKeyStore call from the factory is where the field gets filled.
 */
package com.meltavex.estate.android.network.interceptor;

import com.meltavex.estate.android.network.SecretKeyStore;

import dagger.MembersInjector;

public final class SignatureInterceptor_MembersInjector implements MembersInjector<SignatureInterceptor> {
    @Override
    public void injectMembers(SignatureInterceptor signatureInterceptor) {
    }

    public static void injectSecretKeyStore(SignatureInterceptor instance, SecretKeyStore secretKeyStore) {
        instance.secretKeyStore = secretKeyStore;
    }
}
