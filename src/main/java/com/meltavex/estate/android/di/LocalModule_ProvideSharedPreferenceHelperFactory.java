/*
 * Produces the default PreferenceHelper binding. get() routes through provideFromProviders, which
 * fetches a Context and an unboxed flag, to provideNonNull. provideNonNull calls the module's
 * default method and throws NullPointerException if it returns null.
 */
package com.meltavex.estate.android.di;

import android.content.Context;

import com.meltavex.estate.utils.PreferenceHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Holds no result between calls, so repeated get() calls re-run provideDefaultPreferenceHelper
 * each time; whether callers share one helper depends on that module method, not on this class.
 */
public final class LocalModule_ProvideSharedPreferenceHelperFactory implements Factory<PreferenceHelper> {
  private final LocalModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Boolean> flagProvider;

  public LocalModule_ProvideSharedPreferenceHelperFactory(LocalModule module,
      Provider<Context> contextProvider, Provider<Boolean> flagProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.flagProvider = flagProvider;
  }

  public static LocalModule_ProvideSharedPreferenceHelperFactory create(LocalModule module,
      Provider<Context> contextProvider, Provider<Boolean> flagProvider) {
    return new LocalModule_ProvideSharedPreferenceHelperFactory(module, contextProvider, flagProvider);
  }

  public static PreferenceHelper provideFromProviders(LocalModule module,
      Provider<Context> contextProvider, Provider<Boolean> flagProvider) {
    // The Context is fetched before the flag, so a failing context provider stops the call before
    // the flag provider is consulted.
    return provideNonNull(module, contextProvider.get(), flagProvider.get().booleanValue());
  }

  public static PreferenceHelper provideNonNull(LocalModule instance, Context context,
      boolean flag) {
    return Preconditions.checkNotNull(instance.provideDefaultPreferenceHelper(context, flag), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public PreferenceHelper get() {
    return provideFromProviders(module, contextProvider, flagProvider);
  }
}
