/*
 * Registers the refreshed push token with the server in the background, but only while a user is
 * logged in; its two fields are injected as the service starts, before any refresh callback.
 */
package com.meltavex.estate.android.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.meltavex.estate.android.core.login.LoginRepo;

import dagger.android.AndroidInjection;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

@Deprecated
public class FcmTokenService extends FirebaseInstanceIdService {

  @Inject FcmManager fcmManager;
  @Inject LoginRepo loginRepo;

  @Override public void onTokenRefresh() {
    super.onTokenRefresh();
    if (loginRepo.isLoggedIn()) {
      Completable registerUpdateCompletable = fcmManager.registerToken();
      registerUpdateCompletable
          .subscribeOn(Schedulers.io())
          .subscribe();
    }
  }

  @Override public void onCreate() {
    AndroidInjection.inject(this);
    super.onCreate();
  }
}
