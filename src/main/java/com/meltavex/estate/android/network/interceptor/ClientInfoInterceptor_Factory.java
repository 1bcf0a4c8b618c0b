/*
 * Dagger factory that builds a new ClientInfoInterceptor on each get() call by passing one Gson
 * from the provider to its constructor; create stores the provider and newInstance does the
 * construction.
 */
package com.meltavex.estate.android.network.interceptor;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ClientInfoInterceptor_Factory implements Factory<ClientInfoInterceptor> {
  private final Provider<Gson> gsonProvider;

  public ClientInfoInterceptor_Factory(Provider<Gson> gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  @Override
  public ClientInfoInterceptor get() {
    return newInstance(gsonProvider);
  }

  public static ClientInfoInterceptor_Factory create(Provider<Gson> gsonProvider) {
    return new ClientInfoInterceptor_Factory(gsonProvider);
  }

  public static ClientInfoInterceptor newInstance(Provider<Gson> gsonProvider) {
    return new ClientInfoInterceptor(gsonProvider.get());
  }
}
