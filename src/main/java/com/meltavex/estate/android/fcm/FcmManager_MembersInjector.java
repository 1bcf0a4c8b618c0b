/*
 * Fills the four injected fields of an existing FcmManager from providers. injectMembers pulls one
 * value from each provider per call and assigns it through the static per-field setters, which the
 * factory also calls when it creates a manager. The setters write FcmManager's package-visible
 * fields directly, so both classes must stay in the same package.
 */
package com.meltavex.estate.android.fcm;

import com.google.gson.Gson;
import com.meltavex.estate.android.network.api.FcmApi;
import com.meltavex.estate.android.network.api.NotificationApi;
import com.meltavex.estate.utils.PreferenceHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FcmManager_MembersInjector implements MembersInjector<FcmManager> {
  private final Provider<FcmApi> fcmApiProvider;

  private final Provider<NotificationApi> notificationApiProvider;

  private final Provider<PreferenceHelper> preferenceHelperProvider;

  private final Provider<Gson> gsonProvider;

  public FcmManager_MembersInjector(Provider<FcmApi> fcmApiProvider, Provider<NotificationApi> notificationApiProvider, Provider<PreferenceHelper> preferenceHelperProvider, Provider<Gson> gsonProvider) {
    this.fcmApiProvider = fcmApiProvider;
    this.notificationApiProvider = notificationApiProvider;
    this.preferenceHelperProvider = preferenceHelperProvider;
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<FcmManager> create(Provider<FcmApi> fcmApiProvider, Provider<NotificationApi> notificationApiProvider, Provider<PreferenceHelper> preferenceHelperProvider, Provider<Gson> gsonProvider) {
    return new FcmManager_MembersInjector(fcmApiProvider, notificationApiProvider, preferenceHelperProvider, gsonProvider);
  }

  @Override
  public void injectMembers(FcmManager instance) {
    // Each call asks every provider again, so a provider that hands out new objects gives the
    // target fresh dependencies on each injection.
    injectFcmApi(instance, fcmApiProvider.get());
    injectNotificationApi(instance, notificationApiProvider.get());
    injectPreferenceHelper(instance, preferenceHelperProvider.get());
    injectGson(instance, gsonProvider.get());
  }

  public static void injectFcmApi(FcmManager instance, FcmApi fcmApi) {
    // Plain field write with no null check; a null argument leaves the field null.
    instance.fcmApi = fcmApi;
  }

  public static void injectNotificationApi(FcmManager instance, NotificationApi notificationApi) {
    instance.notificationApi = notificationApi;
  }

  public static void injectPreferenceHelper(FcmManager instance, PreferenceHelper preferenceHelper) {
    instance.preferenceHelper = preferenceHelper;
  }

  public static void injectGson(FcmManager instance, Gson gson) {
    instance.gson = gson;
  }
}
