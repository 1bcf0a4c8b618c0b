/*
 * Dagger members injector that fills SplashActivity.loginRepo. injectMembers takes a LoginRepo
 * from the provider on each call and assigns it through the static injectLoginRepo, which needs
 * the field to be package-visible.
 */
package com.meltavex.estate.android.splash;

import com.meltavex.estate.android.core.login.LoginRepo;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {

    private final Provider<LoginRepo> loginRepoProvider;

    public SplashActivity_MembersInjector(Provider<LoginRepo> loginRepoProvider) {
        this.loginRepoProvider = loginRepoProvider;
    }

    @Override
    public void injectMembers(SplashActivity instance) {
        injectLoginRepo(instance, loginRepoProvider.get());
    }

    public static void injectLoginRepo(SplashActivity instance, LoginRepo loginRepo) {
        instance.loginRepo = loginRepo;
    }
}
