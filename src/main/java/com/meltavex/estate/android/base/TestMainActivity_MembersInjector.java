package com.meltavex.estate.android.base;

import com.meltavex.estate.android.core.login.LoginRepo;

import dagger.MembersInjector;

public final class TestMainActivity_MembersInjector implements MembersInjector<TestMainActivity> {
  /**
   * Assigns LoginRepo; needs the package-visible loginRepo field.
   */
  public static void injectLoginRepo(TestMainActivity instance, LoginRepo loginRepo) {
    instance.loginRepo = loginRepo;
  }
}
