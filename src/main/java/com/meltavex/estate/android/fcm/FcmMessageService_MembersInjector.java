/*
 * Sets the push service's two injected fields, the FCM manager and the login repository, from
 * providers; injectMembers asks each provider once per call and uses the static setters, which
 * write the service's package-visible fields directly.
 */
package com.meltavex.estate.android.fcm;

import com.meltavex.estate.android.core.login.LoginRepo;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FcmMessageService_MembersInjector
    implements MembersInjector<FcmMessageService> {
  private final Provider<FcmManager> fcmManagerProvider;

  private final Provider<LoginRepo> loginRepoProvider;

  public FcmMessageService_MembersInjector(Provider<FcmManager> fcmManagerProvider, Provider<LoginRepo> loginRepoProvider) {
    this.fcmManagerProvider = fcmManagerProvider;
    this.loginRepoProvider = loginRepoProvider;
  }

  public static MembersInjector<FcmMessageService> create(Provider<FcmManager> fcmManagerProvider, Provider<LoginRepo> loginRepoProvider) {
    return new FcmMessageService_MembersInjector(fcmManagerProvider, loginRepoProvider);
  }

  @Override
  public void injectMembers(FcmMessageService instance) {
    // Neither setter checks for null, so a provider returning null leaves that field null.
    injectFcmManager(instance, fcmManagerProvider.get());
    injectLoginRepo(instance, loginRepoProvider.get());
  }

  public static void injectFcmManager(FcmMessageService instance, FcmManager fcmManager) {
    instance.fcmManager = fcmManager;
  }

  public static void injectLoginRepo(FcmMessageService instance, LoginRepo loginRepo) {
    instance.loginRepo = loginRepo;
  }
}
