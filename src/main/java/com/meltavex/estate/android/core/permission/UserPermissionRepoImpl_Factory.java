/*
 * Creates UserPermissionRepoImpl for Dagger. Each get() builds a new instance with the no-argument
 * constructor and then sets its userRepo field through the members injector.
 */
package com.meltavex.estate.android.core.permission;

import com.meltavex.estate.android.core.user.UserRepo;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserPermissionRepoImpl_Factory implements Factory<UserPermissionRepoImpl> {
  private final Provider<UserRepo> userRepoProvider;

  public UserPermissionRepoImpl_Factory(Provider<UserRepo> userRepoProvider) {
    this.userRepoProvider = userRepoProvider;
  }

  @Override
  public UserPermissionRepoImpl get() {
    return newInstance(userRepoProvider);
  }

  public static UserPermissionRepoImpl_Factory create(Provider<UserRepo> userRepoProvider) {
    return new UserPermissionRepoImpl_Factory(userRepoProvider);
  }

  /**
   * userRepo stays null between construction and the injectUserRepo call.
   */
  public static UserPermissionRepoImpl newInstance(Provider<UserRepo> userRepoProvider) {
    UserPermissionRepoImpl instance = new UserPermissionRepoImpl();
    UserPermissionRepoImpl_MembersInjector.injectUserRepo(instance, userRepoProvider.get());
    return instance;
  }
}
