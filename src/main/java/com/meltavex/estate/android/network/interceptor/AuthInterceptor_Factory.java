/*
 * Dagger factory that produces a new AuthInterceptor on each get() call. The no-argument
 * constructor runs first, then the sessionStore and gson fields are set through
 * AuthInterceptor_MembersInjector's static helpers, with one value taken from each provider.
 * create is the static entry point that stores the providers, and newInstance builds an
 * interceptor from providers without keeping a factory.
 */
package com.meltavex.estate.android.network.interceptor;

import com.google.gson.Gson;
import com.meltavex.estate.android.network.SessionStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuthInterceptor_Factory implements Factory<AuthInterceptor> {
  private final Provider<SessionStore> sessionStoreProvider;

  private final Provider<Gson> gsonProvider;

  public AuthInterceptor_Factory(
      Provider<SessionStore> sessionStoreProvider,
      Provider<Gson> gsonProvider) {
    this.sessionStoreProvider = sessionStoreProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public AuthInterceptor get() {
    return newInstance(
        sessionStoreProvider, gsonProvider);
  }

  public static AuthInterceptor_Factory create(
      Provider<SessionStore> sessionStoreProvider,
      Provider<Gson> gsonProvider) {
    return new AuthInterceptor_Factory(
        sessionStoreProvider, gsonProvider);
  }

  public static AuthInterceptor newInstance(
      Provider<SessionStore> sessionStoreProvider,
      Provider<Gson> gsonProvider) {
    AuthInterceptor instance = new AuthInterceptor();
    AuthInterceptor_MembersInjector.injectSessionStore(instance, sessionStoreProvider.get());
    AuthInterceptor_MembersInjector.injectGson(instance, gsonProvider.get());
    return instance;
  }
}
