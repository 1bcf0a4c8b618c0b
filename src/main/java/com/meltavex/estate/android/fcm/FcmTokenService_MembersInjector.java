package com.meltavex.estate.android.fcm;

import com.meltavex.estate.android.core.login.LoginRepo;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Gives the token service its manager and login repository from two providers. injectMembers asks
 * each provider for a fresh value on every call and passes it to a static setter, which writes the
 * matching package-visible field of the service directly.
 */
public final class FcmTokenService_MembersInjector implements MembersInjector<FcmTokenService> {
  private final Provider<FcmManager> fcmManagerProvider;

  private final Provider<LoginRepo> loginRepoProvider;

  public FcmTokenService_MembersInjector(Provider<FcmManager> fcmManagerProvider, Provider<LoginRepo> loginRepoProvider) {
    this.fcmManagerProvider = fcmManagerProvider;
    this.loginRepoProvider = loginRepoProvider;
  }

  public static MembersInjector<FcmTokenService> create(Provider<FcmManager> fcmManagerProvider, Provider<LoginRepo> loginRepoProvider) {
    return new FcmTokenService_MembersInjector(fcmManagerProvider, loginRepoProvider);
  }

  @Override
  public void injectMembers(FcmTokenService instance) {
    // Neither setter checks for null, so a provider returning null leaves that field null.
    injectFcmManager(instance, fcmManagerProvider.get());
    injectLoginRepo(instance, loginRepoProvider.get());
  }

  public static void injectFcmManager(FcmTokenService instance, FcmManager fcmManager) {
    instance.fcmManager = fcmManager;
  }

  public static void injectLoginRepo(FcmTokenService instance, LoginRepo loginRepo) {
    instance.loginRepo = loginRepo;
  }
}
