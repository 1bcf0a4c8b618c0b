package com.meltavex.estate.android.login;

import com.meltavex.estate.android.core.SessionErrorManager;
import com.meltavex.estate.android.core.login.LoginRepo;
import com.meltavex.estate.android.core.user.UserRepo;
import com.meltavex.estate.utils.PreferenceHelper;

import dagger.MembersInjector;

/**
 * Assigns the injected dependencies straight into LoginActivity's fields, which must therefore not
 * be private.
 */
public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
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
