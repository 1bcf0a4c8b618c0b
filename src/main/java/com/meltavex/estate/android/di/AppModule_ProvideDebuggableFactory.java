/*
 * Dagger Factory for the debug flag: get() calls provideDebuggable on the held AppModule and boxes
 * the primitive result. No null check is needed because the proxy returns a primitive boolean.
 */
package com.meltavex.estate.android.di;

import dagger.internal.Factory;

public final class AppModule_ProvideDebuggableFactory implements Factory<Boolean> {
  private final AppModule module;

  public AppModule_ProvideDebuggableFactory(AppModule module) {
    this.module = module;
  }

  public static AppModule_ProvideDebuggableFactory create(AppModule module) {
    return new AppModule_ProvideDebuggableFactory(module);
  }

  public static Boolean provideInstance(AppModule module) {
    return proxyProvideDebuggable(module);
  }

  public static boolean proxyProvideDebuggable(AppModule instance) {
    return instance.provideDebuggable();
  }

  @Override
  public Boolean get() {
    return provideInstance(module);
  }
}
