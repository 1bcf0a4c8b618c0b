/*
 * Dagger factory that builds a new APIResultInterceptor on each get(). It calls the
 * package-private no-argument constructor, then sets the gson and sessionErrorManager fields
 * through the members injector's static helpers, taking one value from each provider every time.
 * create wraps the two providers for the component, and newInstance does the construction so that
 * it can also be called without a factory object.
 */
package com.meltavex.estate.android.network.interceptor;

import com.google.gson.Gson;
import com.meltavex.estate.android.core.SessionErrorManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class APIResultInterceptor_Factory implements Factory<APIResultInterceptor> {
  private final Provider<Gson> gsonProvider;

  private final Provider<SessionErrorManager> sessionErrorManagerProvider;

  public APIResultInterceptor_Factory(
      Provider<Gson> gsonProvider,
      Provider<SessionErrorManager> sessionErrorManagerProvider) {
    this.gsonProvider = gsonProvider;
    this.sessionErrorManagerProvider = sessionErrorManagerProvider;
  }

  @Override
  public APIResultInterceptor get() {
    return newInstance(
        gsonProvider, sessionErrorManagerProvider);
  }

  public static APIResultInterceptor_Factory create(
      Provider<Gson> gsonProvider,
      Provider<SessionErrorManager> sessionErrorManagerProvider) {
    return new APIResultInterceptor_Factory(
        gsonProvider, sessionErrorManagerProvider);
  }

  public static APIResultInterceptor newInstance(
      Provider<Gson> gsonProvider,
      Provider<SessionErrorManager> sessionErrorManagerProvider) {
    APIResultInterceptor instance = new APIResultInterceptor();
    APIResultInterceptor_MembersInjector.injectGson(instance, gsonProvider.get());
    APIResultInterceptor_MembersInjector.injectSessionErrorManager(instance, sessionErrorManagerProvider.get());
    return instance;
  }
}
