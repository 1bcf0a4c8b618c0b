package com.meltavex.estate.android.fcm;

import com.meltavex.estate.android.core.login.LoginRepo;

import dagger.MembersInjector;

/**
 * Sets the service's fields directly, so they must stay at least package-visible.
 */
public final class FcmTokenService_MembersInjector implements MembersInjector<FcmTokenService> {
  public static void injectFcmManager(FcmTokenService instance, FcmManager fcmManager) {
    instance.fcmManager = fcmManager;
  }

  public static void injectLoginRepo(FcmTokenService instance, LoginRepo loginRepo) {
    instance.loginRepo = loginRepo;
  }
}
