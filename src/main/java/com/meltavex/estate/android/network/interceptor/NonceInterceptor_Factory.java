/*
 * Dagger factory that builds a new NonceInterceptor on each get() call and injects its NonceApi as
 * DoubleCheck.lazy over the provider. The API is therefore not requested at construction, and once
 * requested, that Lazy returns the same instance on later calls. create stores the provider, and
 * newInstance performs the construction and injection.
 */
package com.meltavex.estate.android.network.interceptor;

import com.meltavex.estate.android.network.api.NonceApi;

import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class NonceInterceptor_Factory implements Factory<NonceInterceptor> {
  private final Provider<NonceApi> nonceApiProvider;

  public NonceInterceptor_Factory(Provider<NonceApi> nonceApiProvider) {
    this.nonceApiProvider = nonceApiProvider;
  }

  @Override
  public NonceInterceptor get() {
    return newInstance(nonceApiProvider);
  }

  public static NonceInterceptor_Factory create(Provider<NonceApi> nonceApiProvider) {
    return new NonceInterceptor_Factory(nonceApiProvider);
  }

  public static NonceInterceptor newInstance(Provider<NonceApi> nonceApiProvider) {
    NonceInterceptor instance = new NonceInterceptor();
    NonceInterceptor_MembersInjector.injectNonceApi(instance, DoubleCheck.lazy(nonceApiProvider));
    return instance;
  }
}
