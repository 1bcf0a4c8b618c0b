/*
 * Builds the FCM-specific PreferenceHelper for dependency injection. get() hands the module and
 * both providers to provideFromProviders, which resolves a Context and a Boolean flag and passes
 * them to provideNonNull. provideNonNull calls the module's FCM method and rejects a null result.
 * Nothing is cached here, so every get() reads both providers and calls the module again.
 */
package com.meltavex.estate.android.di;

import android.content.Context;

import com.meltavex.estate.utils.PreferenceHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LocalModule_ProvideFCMSharedPreferenceHelperFactory implements Factory<PreferenceHelper> {
  private final LocalModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Boolean> flagProvider;

  public LocalModule_ProvideFCMSharedPreferenceHelperFactory(LocalModule module,
      Provider<Context> contextProvider, Provider<Boolean> flagProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.flagProvider = flagProvider;
  }

  public static LocalModule_ProvideFCMSharedPreferenceHelperFactory create(LocalModule module,
      Provider<Context> contextProvider, Provider<Boolean> flagProvider) {
    return new LocalModule_ProvideFCMSharedPreferenceHelperFactory(module, contextProvider, flagProvider);
  }

  public static PreferenceHelper provideFromProviders(LocalModule module,
      Provider<Context> contextProvider, Provider<Boolean> flagProvider) {
    // The flag is unboxed with booleanValue(), so a provider that yields a null Boolean throws
    // NullPointerException here, before the module is reached.
    return provideNonNull(module, contextProvider.get(), flagProvider.get().booleanValue());
  }

  public static PreferenceHelper provideNonNull(LocalModule instance, Context context,
      boolean flag) {
    return Preconditions.checkNotNull(instance.provideFcmPreferenceHelper(context, flag), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public PreferenceHelper get() {
    return provideFromProviders(module, contextProvider, flagProvider);
  }
}
