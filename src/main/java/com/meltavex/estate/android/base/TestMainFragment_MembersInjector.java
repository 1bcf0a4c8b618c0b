package com.meltavex.estate.android.base;

import com.meltavex.estate.android.core.login.LoginRepo;

import dagger.MembersInjector;

public final class TestMainFragment_MembersInjector implements MembersInjector<TestMainFragment> {
  /**
   * Assigns LoginRepo; needs the package-visible loginRepo field.
   */
  public static void injectLoginRepo(TestMainFragment instance, LoginRepo loginRepo) {
    instance.loginRepo = loginRepo;
  }
}
