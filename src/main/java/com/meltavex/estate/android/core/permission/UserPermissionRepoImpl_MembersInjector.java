/*
 * Fills the userRepo field of an existing UserPermissionRepoImpl, either from the held provider
 * through injectMembers or from a given value through the static injectUserRepo.
 */
package com.meltavex.estate.android.core.permission;

import com.meltavex.estate.android.core.user.UserRepo;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserPermissionRepoImpl_MembersInjector implements MembersInjector<UserPermissionRepoImpl> {
  private final Provider<UserRepo> userRepoProvider;

  public UserPermissionRepoImpl_MembersInjector(Provider<UserRepo> userRepoProvider) {
    this.userRepoProvider = userRepoProvider;
  }

  @Override
  public void injectMembers(UserPermissionRepoImpl instance) {
    injectUserRepo(instance, userRepoProvider.get());
  }

  public static void injectUserRepo(UserPermissionRepoImpl instance, UserRepo userRepo) {
    // This direct field assignment compiles because the field is package-private and this class is
    // in the same package.
    instance.userRepo = userRepo;
  }
}
