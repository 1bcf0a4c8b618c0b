package com.meltavex.estate.android.base;

import androidx.fragment.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

/**
 * Assigns fragmentInjector, which must stay package-visible for this.
 */
public final class BaseActivityV2_MembersInjector implements MembersInjector<BaseActivityV2> {
  public static void injectFragmentInjector(
      BaseActivityV2 instance, DispatchingAndroidInjector<Fragment> fragmentInjector) {
    instance.fragmentInjector = fragmentInjector;
  }
}
