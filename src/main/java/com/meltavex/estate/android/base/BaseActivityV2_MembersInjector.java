/*
 * Sets an activity's fragmentInjector field from a provider. The static setter is shared, so
 * subclass injectors such as TestMainActivity's reuse it for the inherited field instead of
 * setting it themselves.
 */
package com.meltavex.estate.android.base;

import androidx.fragment.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class BaseActivityV2_MembersInjector implements MembersInjector<BaseActivityV2> {
  private final Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider;

  public BaseActivityV2_MembersInjector(Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider) {
    this.fragmentInjectorProvider = fragmentInjectorProvider;
  }

  @Override
  public void injectMembers(BaseActivityV2 instance) {
    injectFragmentInjector(instance, fragmentInjectorProvider.get());
  }

  public static void injectFragmentInjector(
      BaseActivityV2 instance, DispatchingAndroidInjector<Fragment> fragmentInjector) {
    instance.fragmentInjector = fragmentInjector;
  }
}
