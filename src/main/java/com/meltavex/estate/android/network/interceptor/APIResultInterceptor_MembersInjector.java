package com.meltavex.estate.android.network.interceptor;

import com.google.gson.Gson;
import com.meltavex.estate.android.core.SessionErrorManager;

import dagger.MembersInjector;

public final class APIResultInterceptor_MembersInjector implements MembersInjector<APIResultInterceptor> {
  public static void injectGson(APIResultInterceptor instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectSessionErrorManager(APIResultInterceptor instance,
      SessionErrorManager sessionErrorManager) {
    instance.sessionErrorManager = sessionErrorManager;
  }
}
