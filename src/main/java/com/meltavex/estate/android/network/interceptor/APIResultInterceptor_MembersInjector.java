/*
 * Dagger members injector that assigns the interceptor's @Inject fields directly, which works
 * because the fields are package-private and this class shares their package. injectMembers takes
 * one fresh value from each provider per call. The static inject methods are also called by the
 * factory, so field assignment lives in one place.
 */
package com.meltavex.estate.android.network.interceptor;

import com.google.gson.Gson;
import com.meltavex.estate.android.core.SessionErrorManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class APIResultInterceptor_MembersInjector implements MembersInjector<APIResultInterceptor> {
  private final Provider<Gson> gsonProvider;
  private final Provider<SessionErrorManager> sessionErrorManagerProvider;

  public APIResultInterceptor_MembersInjector(Provider<Gson> gsonProvider, Provider<SessionErrorManager> sessionErrorManagerProvider) {
    this.gsonProvider = gsonProvider;
    this.sessionErrorManagerProvider = sessionErrorManagerProvider;
  }

  @Override
  public void injectMembers(APIResultInterceptor instance) {
    injectGson(instance, gsonProvider.get());
    injectSessionErrorManager(instance, sessionErrorManagerProvider.get());
  }

  public static void injectGson(APIResultInterceptor instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectSessionErrorManager(APIResultInterceptor instance,
      SessionErrorManager sessionErrorManager) {
    instance.sessionErrorManager = sessionErrorManager;
  }
}
