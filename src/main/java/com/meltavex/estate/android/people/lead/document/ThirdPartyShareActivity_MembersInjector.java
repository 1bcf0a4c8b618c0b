package com.meltavex.estate.android.people.lead.document;

import com.meltavex.estate.android.core.login.LoginRepo;

import dagger.MembersInjector;

public final class ThirdPartyShareActivity_MembersInjector
    implements MembersInjector<ThirdPartyShareActivity> {
  /**
   * Writes the field directly, so loginRepo must stay at least package-visible.
   */
  public static void injectLoginRepo(ThirdPartyShareActivity instance, LoginRepo loginRepo) {
    instance.loginRepo = loginRepo;
  }
}
