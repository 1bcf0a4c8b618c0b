/*
 * Dagger members injector that sets DebugConfigListActivity's package-visible loginRepo field,
 * taking a value from the provider on each injectMembers call. The static injectLoginRepo lets a
 * caller assign a given LoginRepo directly, without a provider.
 */
package com.meltavex.estate.deprecate.debugtools;

import com.meltavex.estate.android.core.login.LoginRepo;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DebugConfigListActivity_MembersInjector implements MembersInjector<DebugConfigListActivity> {
  private final Provider<LoginRepo> loginRepoProvider;

  public DebugConfigListActivity_MembersInjector(Provider<LoginRepo> loginRepoProvider) {
    this.loginRepoProvider = loginRepoProvider;
  }

  @Override
  public void injectMembers(DebugConfigListActivity instance) {
    injectLoginRepo(instance, loginRepoProvider.get());
  }

  public static void injectLoginRepo(DebugConfigListActivity instance, LoginRepo loginRepo) {
    instance.loginRepo = loginRepo;
  }
}
