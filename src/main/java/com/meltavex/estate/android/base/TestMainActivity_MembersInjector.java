/*
 * Fills TestMainActivity's two injected fields from their providers.
 */
package com.meltavex.estate.android.base;

import androidx.fragment.app.Fragment;

import com.meltavex.estate.android.core.login.LoginRepo;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class TestMainActivity_MembersInjector implements MembersInjector<TestMainActivity> {
  private final Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider;

  private final Provider<LoginRepo> loginRepoProvider;

  public TestMainActivity_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> fragmentInjectorProvider,
      Provider<LoginRepo> loginRepoProvider) {
    this.fragmentInjectorProvider = fragmentInjectorProvider;
    this.loginRepoProvider = loginRepoProvider;
  }

  @Override
  public void injectMembers(TestMainActivity instance) {
    // The inherited fragmentInjector goes through the base class's static setter, then loginRepo
    // is set; each provider's get is called once per injection.
    BaseActivityV2_MembersInjector.injectFragmentInjector(instance, fragmentInjectorProvider.get());
    injectLoginRepo(instance, loginRepoProvider.get());
  }

  public static void injectLoginRepo(TestMainActivity instance, LoginRepo loginRepo) {
    instance.loginRepo = loginRepo;
  }
}
