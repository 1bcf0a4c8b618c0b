/*
 * Builds FcmManager instances for the dependency graph: it holds one provider per dependency and,
 * on each get, creates a fresh manager and fills its four injected fields through the members
 * injector's static setters. get never caches, so whether the app sees one manager or many depends
 * on what holds this factory.
 */
package com.meltavex.estate.android.fcm;

import com.google.gson.Gson;
import com.meltavex.estate.android.network.api.FcmApi;
import com.meltavex.estate.android.network.api.NotificationApi;
import com.meltavex.estate.utils.PreferenceHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FcmManager_Factory implements Factory<FcmManager> {
  private final Provider<FcmApi> fcmApiProvider;

  private final Provider<NotificationApi> notificationApiProvider;

  private final Provider<PreferenceHelper> preferenceHelperProvider;

  private final Provider<Gson> gsonProvider;

  public FcmManager_Factory(Provider<FcmApi> fcmApiProvider,
      Provider<NotificationApi> notificationApiProvider,
      Provider<PreferenceHelper> preferenceHelperProvider, Provider<Gson> gsonProvider) {
    this.fcmApiProvider = fcmApiProvider;
    this.notificationApiProvider = notificationApiProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public FcmManager get() {
    // Passes the providers themselves, not their values, so each new manager draws current values
    // from them.
    return newInstance(fcmApiProvider, notificationApiProvider, preferenceHelperProvider,
        gsonProvider);
  }

  public static FcmManager_Factory create(Provider<FcmApi> fcmApiProvider,
      Provider<NotificationApi> notificationApiProvider,
      Provider<PreferenceHelper> preferenceHelperProvider, Provider<Gson> gsonProvider) {
    return new FcmManager_Factory(fcmApiProvider, notificationApiProvider, preferenceHelperProvider,
        gsonProvider);
  }

  /**
   * Each provider is asked once per new instance, and the fields are set only after the
   * no-argument constructor returns, so that constructor must not use them.
   */
  public static FcmManager newInstance(Provider<FcmApi> fcmApiProvider,
      Provider<NotificationApi> notificationApiProvider,
      Provider<PreferenceHelper> preferenceHelperProvider, Provider<Gson> gsonProvider) {
    FcmManager instance = new FcmManager();
    FcmManager_MembersInjector.injectFcmApi(instance, fcmApiProvider.get());
    FcmManager_MembersInjector.injectNotificationApi(instance, notificationApiProvider.get());
    FcmManager_MembersInjector.injectPreferenceHelper(instance, preferenceHelperProvider.get());
    FcmManager_MembersInjector.injectGson(instance, gsonProvider.get());
    return instance;
  }
}
