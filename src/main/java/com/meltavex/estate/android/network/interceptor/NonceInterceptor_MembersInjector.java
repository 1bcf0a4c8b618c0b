/*
 * Dagger members injector that assigns NonceInterceptor's package-private nonceApi field.
 * injectMembers wraps the provider in DoubleCheck.lazy, so each injected interceptor gets its own
 * memoizing Lazy rather than an eagerly built NonceApi.
 */
package com.meltavex.estate.android.network.interceptor;

import com.meltavex.estate.android.network.api.NonceApi;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class NonceInterceptor_MembersInjector implements MembersInjector<NonceInterceptor> {
  private final Provider<NonceApi> nonceApiProvider;

  public NonceInterceptor_MembersInjector(Provider<NonceApi> nonceApiProvider) {
    this.nonceApiProvider = nonceApiProvider;
  }

  @Override
  public void injectMembers(NonceInterceptor instance) {
    injectNonceApi(instance, DoubleCheck.lazy(nonceApiProvider));
  }

  public static void injectNonceApi(NonceInterceptor instance,
      Lazy<NonceApi> nonceApiProvider) {
    instance.nonceApi = nonceApiProvider;
  }
}
