/*
 * Creates a SessionStore through NetworkModule.provideSessionStore, feeding it a PreferenceHelper
 * drawn from an upstream provider. A factory from create or the constructor answers get(), and
 * provideInstance does the same work statically. Each call invokes the module again, because
 * nothing is cached in this class.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.network.SessionStore;
import com.meltavex.estate.utils.PreferenceHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideSessionStoreFactory implements Factory<SessionStore> {
  private final NetworkModule module;

  private final Provider<PreferenceHelper> preferenceHelperProvider;

  public NetworkModule_ProvideSessionStoreFactory(NetworkModule module,
      Provider<PreferenceHelper> preferenceHelperProvider) {
    this.module = module;
    this.preferenceHelperProvider = preferenceHelperProvider;
  }

  @Override
  public SessionStore get() {
    // The PreferenceHelper is fetched at call time, not when this factory is built.
    return provideSessionStore(module, preferenceHelperProvider.get());
  }

  public static NetworkModule_ProvideSessionStoreFactory create(NetworkModule module,
      Provider<PreferenceHelper> preferenceHelperProvider) {
    return new NetworkModule_ProvideSessionStoreFactory(module, preferenceHelperProvider);
  }

  public static SessionStore provideInstance(NetworkModule module,
      Provider<PreferenceHelper> preferenceHelperProvider) {
    return provideSessionStore(module, preferenceHelperProvider.get());
  }

  public static SessionStore provideSessionStore(NetworkModule instance,
      PreferenceHelper preferenceHelper) {
    // Rejects a null store from the module with NullPointerException.
    return Preconditions.checkNotNull(instance.provideSessionStore(preferenceHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
