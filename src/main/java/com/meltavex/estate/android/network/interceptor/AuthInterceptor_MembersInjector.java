package com.meltavex.estate.android.network.interceptor;

import com.google.gson.Gson;
import com.meltavex.estate.android.network.SessionStore;

import dagger.MembersInjector;

public final class AuthInterceptor_MembersInjector implements MembersInjector<AuthInterceptor> {
  public static void injectSessionStore(AuthInterceptor instance, SessionStore sessionStore) {
    instance.sessionStore = sessionStore;
  }

  public static void injectGson(AuthInterceptor instance, Gson gson) {
    instance.gson = gson;
  }
}
