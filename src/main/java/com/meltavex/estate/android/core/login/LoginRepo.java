package com.meltavex.estate.android.core.login;

import com.meltavex.estate.android.core.Repository;

import io.reactivex.Completable;

public interface LoginRepo extends Repository {
    Completable signIn(String username, String password);
    Completable signOut();
    Completable switchAppInstance(long appInstanceId);
    Completable logout();
    /** Has the server issue a new session and secret key for the current team. */
    Completable refreshSession();
    boolean isLoggedIn();
}
