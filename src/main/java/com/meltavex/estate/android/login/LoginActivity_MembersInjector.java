/*
 * Fills the four @Inject fields of LoginActivity from their Providers when injectMembers runs; the
 * static inject methods also let each field be set on its own.
 */
package com.meltavex.estate.android.login;

import com.meltavex.estate.android.core.SessionErrorManager;
import com.meltavex.estate.android.core.login.LoginRepo;
import com.meltavex.estate.android.core.user.UserRepo;
import com.meltavex.estate.utils.PreferenceHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
    private final Provider<LoginRepo> loginRepoProvider;

    private final Provider<UserRepo> userRepoProvider;

    private final Provider<PreferenceHelper> preferenceHelperProvider;

    private final Provider<SessionErrorManager> sessionErrorManagerProvider;

    /**
     * Keeps the providers rather than values, so nothing is fetched until injectMembers runs.
     */
    public LoginActivity_MembersInjector(Provider<LoginRepo> loginRepoProvider, Provider<UserRepo> userRepoProvider,
            Provider<PreferenceHelper> preferenceHelperProvider, Provider<SessionErrorManager> sessionErrorManagerProvider) {
        this.loginRepoProvider = loginRepoProvider;
        this.userRepoProvider = userRepoProvider;
        this.preferenceHelperProvider = preferenceHelperProvider;
        this.sessionErrorManagerProvider = sessionErrorManagerProvider;
    }

    @Override
    public void injectMembers(LoginActivity instance) {
        injectLoginRepo(instance, loginRepoProvider.get());
        injectUserRepo(instance, userRepoProvider.get());
        injectPreferenceHelper(instance, preferenceHelperProvider.get());
        injectSessionErrorManager(instance, sessionErrorManagerProvider.get());
    }

    public static void injectLoginRepo(LoginActivity instance, LoginRepo loginRepo) {
        instance.loginRepo = loginRepo;
    }
    public static void injectUserRepo(LoginActivity instance, UserRepo userRepo) {
        instance.userRepo = userRepo;
    }

    public static void injectPreferenceHelper(LoginActivity instance, PreferenceHelper preferenceHelper) {
        instance.preferenceHelper = preferenceHelper;
    }

    public static void injectSessionErrorManager(LoginActivity instance, SessionErrorManager sessionErrorManager) {
        instance.sessionErrorManager = sessionErrorManager;
    }

}
