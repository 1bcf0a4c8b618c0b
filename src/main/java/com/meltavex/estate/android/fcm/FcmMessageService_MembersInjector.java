package com.meltavex.estate.android.fcm;

import com.meltavex.estate.android.core.login.LoginRepo;

import dagger.MembersInjector;

/**
 * Sets the service's fields directly, so they must stay at least package-visible.
 */
public final class FcmMessageService_MembersInjector
    implements MembersInjector<FcmMessageService> {
  public static void injectFcmManager(FcmMessageService instance, FcmManager fcmManager) {
    instance.fcmManager = fcmManager;
  }

  public static void injectLoginRepo(FcmMessageService instance, LoginRepo loginRepo) {
    instance.loginRepo = loginRepo;
  }
}
