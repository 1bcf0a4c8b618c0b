package com.meltavex.estate.android.network.interceptor;

import com.meltavex.estate.android.network.api.NonceApi;

import dagger.Lazy;
import dagger.MembersInjector;

public final class NonceInterceptor_MembersInjector implements MembersInjector<NonceInterceptor> {
  public static void injectNonceApi(NonceInterceptor instance,
      Lazy<NonceApi> nonceApiProvider) {
    instance.nonceApi = nonceApiProvider;
  }
}
