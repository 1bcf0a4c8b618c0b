/*
 * Sets TestMainFragment's loginRepo from a provider, calling get once per injectMembers call. No
 * fragmentInjector is set, since the fragment classes declare no such field.
 */
package com.meltavex.estate.android.base;

import com.meltavex.estate.android.core.login.LoginRepo;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TestMainFragment_MembersInjector implements MembersInjector<TestMainFragment> {
  private final Provider<LoginRepo> loginRepoProvider;

  public TestMainFragment_MembersInjector(Provider<LoginRepo> loginRepoProvider) {
    this.loginRepoProvider = loginRepoProvider;
  }

  @Override
  public void injectMembers(TestMainFragment instance) {
    injectLoginRepo(instance, loginRepoProvider.get());
  }

  public static void injectLoginRepo(TestMainFragment instance, LoginRepo loginRepo) {
    instance.loginRepo = loginRepo;
  }
}
