package com.meltavex.estate.android.core.login;

import com.meltavex.estate.android.core.Repository;

import io.reactivex.Completable;

public interface LoginRepo extends Repository {
    Completable signIn(String username, String password);
    Completable signOut();
    Completable switchAppInstance(long appInstanceId);
    Completable logout();
    boolean isLoggedIn();
}
