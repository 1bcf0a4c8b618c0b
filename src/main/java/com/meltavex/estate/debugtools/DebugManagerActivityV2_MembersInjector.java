/*
 * Sets the package-visible loginRepo field of DebugManagerActivityV2. injectMembers asks the
 * stored Provider for a LoginRepo on every call. injectLoginRepo assigns a given instance
 * directly.
 */
package com.meltavex.estate.debugtools;

import com.meltavex.estate.android.core.login.LoginRepo;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DebugManagerActivityV2_MembersInjector implements MembersInjector<DebugManagerActivityV2> {

	@Override
	public void injectMembers(DebugManagerActivityV2 instance) {
		injectLoginRepo(instance, loginRepoProvider.get());
	}

	Provider<LoginRepo> loginRepoProvider;

	public static void injectLoginRepo(DebugManagerActivityV2 instance, LoginRepo loginRepo) {
		instance.loginRepo = loginRepo;
	}

	public DebugManagerActivityV2_MembersInjector(Provider<LoginRepo> loginRepoProvider) {

		this.loginRepoProvider = loginRepoProvider;
	}
}
