package com.meltavex.estate.android.fcm;

import com.google.gson.Gson;
import com.meltavex.estate.android.network.api.FcmApi;
import com.meltavex.estate.android.network.api.NotificationApi;
import com.meltavex.estate.utils.PreferenceHelper;

import dagger.MembersInjector;

/**
 * Assigns fields directly, so FcmManager's injected fields must stay at least package-visible.
 * Values are stored without null checks.
 */
public final class FcmManager_MembersInjector implements MembersInjector<FcmManager> {
  public static void injectFcmApi(FcmManager instance, FcmApi fcmApi) {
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
