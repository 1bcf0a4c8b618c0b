/*
 * Dagger members injector that writes a SessionStore and a Gson straight into AuthInterceptor's
 * package-private @Inject fields. injectMembers pulls one value from each provider per call and
 * delegates to the static setters, which AuthInterceptor_Factory also calls when it builds an
 * instance.
 */
package com.meltavex.estate.android.network.interceptor;

import com.google.gson.Gson;
import com.meltavex.estate.android.network.SessionStore;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AuthInterceptor_MembersInjector implements MembersInjector<AuthInterceptor> {
  private final Provider<SessionStore> sessionStoreProvider;
  private final Provider<Gson> gsonProvider;

  public AuthInterceptor_MembersInjector(Provider<SessionStore> sessionStoreProvider, Provider<Gson> gsonProvider) {
    this.sessionStoreProvider = sessionStoreProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public void injectMembers(AuthInterceptor instance) {
    injectSessionStore(instance, sessionStoreProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  public static void injectSessionStore(AuthInterceptor instance, SessionStore sessionStore) {
    instance.sessionStore = sessionStore;
  }

  public static void injectGson(AuthInterceptor instance, Gson gson) {
    instance.gson = gson;
  }
}
