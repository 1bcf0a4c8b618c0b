/*
 * Supplies a SecretKeyStore built by NetworkModule.provideSecretKeyStore from a PreferenceHelper
 * obtained through an upstream provider. Construction only stores references. The PreferenceHelper
 * is requested each time get() or the static provideInstance runs, and the module's result is
 * checked for null before it is returned.
 */
package com.meltavex.estate.android.di;

import com.meltavex.estate.android.network.SecretKeyStore;
import com.meltavex.estate.utils.PreferenceHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideSecretKeyStoreFactory implements Factory<SecretKeyStore> {
  private final NetworkModule module;

  /**
   * Queried on every get(); whether the same PreferenceHelper comes back each time depends on that
   * provider.
   */
  private final Provider<PreferenceHelper> preferenceHelperProvider;

  public NetworkModule_ProvideSecretKeyStoreFactory(NetworkModule module,
      Provider<PreferenceHelper> preferenceHelperProvider) {
    this.module = module;
    this.preferenceHelperProvider = preferenceHelperProvider;
  }

  @Override
  public SecretKeyStore get() {
    return provideSecretKeyStore(module, preferenceHelperProvider.get());
  }

  public static NetworkModule_ProvideSecretKeyStoreFactory create(NetworkModule module,
      Provider<PreferenceHelper> preferenceHelperProvider) {
    return new NetworkModule_ProvideSecretKeyStoreFactory(module, preferenceHelperProvider);
  }

  public static SecretKeyStore provideInstance(NetworkModule module,
      Provider<PreferenceHelper> preferenceHelperProvider) {
    return provideSecretKeyStore(module, preferenceHelperProvider.get());
  }

  public static SecretKeyStore provideSecretKeyStore(NetworkModule instance,
      PreferenceHelper preferenceHelper) {
    // Throws NullPointerException with this message if the module returns null, so callers never
    // receive a null store.
    return Preconditions.checkNotNull(instance.provideSecretKeyStore(preferenceHelper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
