/*
 * Sets the loginRepo field of ThirdPartyShareActivity from a Provider, fetching a fresh value from
 * it on each injectMembers call; the static injectLoginRepo lets the assignment run without an
 * injector instance.
 */
package com.meltavex.estate.android.people.lead.document;

import com.meltavex.estate.android.core.login.LoginRepo;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ThirdPartyShareActivity_MembersInjector
    implements MembersInjector<ThirdPartyShareActivity> {
  private final Provider<LoginRepo> loginRepoProvider;

  public ThirdPartyShareActivity_MembersInjector(Provider<LoginRepo> loginRepoProvider) {
    this.loginRepoProvider = loginRepoProvider;
  }

  @Override
  public void injectMembers(ThirdPartyShareActivity instance) {
    injectLoginRepo(instance, loginRepoProvider.get());
  }

  public static void injectLoginRepo(ThirdPartyShareActivity instance, LoginRepo loginRepo) {
    instance.loginRepo = loginRepo;
  }
}
