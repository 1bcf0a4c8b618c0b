/*
 * Keeps this device's push registration state and message receipts in a preference store and syncs
 * them with the server. registerToken sends the current token and, once that succeeds, marks the
 * device registered and resends any receipts still pending; unregisterToken clears the registered
 * flag the same way. sendReceipt reports one message id with a snapshot of push health, dropping
 * the id from the pending list on success and adding it on failure, so resendPendingReceipts can
 * retry it later. The pending list is a JSON array of ids under one key, and its read-modify-write
 * helpers are synchronized on this instance.
 */
package com.meltavex.estate.android.fcm;

import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.qualifier.FCMSPHelper;
import com.meltavex.estate.android.network.APIResultTransformer;
import com.meltavex.estate.android.network.SafeAPIResultTransformer;
import com.meltavex.estate.android.network.api.FcmApi;
import com.meltavex.estate.android.network.api.NotificationApi;
import com.meltavex.estate.android.network.entity.FcmActive;
import com.meltavex.estate.android.network.entity.FcmReceipt;
import com.meltavex.estate.utils.PreferenceHelper;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class FcmManager {

  private static final String PREF_RECEIPTS = "toReceipt";
  private static final String PREF_IS_FCM_REGISTERED = "isFcmRegistered";
  private static final String PREF_FCM_DELETED_COUNT = "fcmDeletedCount_3.5.7";
  private static final String PREF_IS_FCM_ACTIVED = "isFcmActived";

  @Inject FcmApi fcmApi;
  @Inject NotificationApi notificationApi;
  @Inject Gson gson;

  @FCMSPHelper @Inject  PreferenceHelper preferenceHelper;

  @Inject FcmManager() {
  }

  /**
   * Snapshot of push health: services version and last check result, system and in-app
   * notification switches, the stored server active flag, the current token and the
   * deleted-messages count.
   */
  private FcmReceipt buildReceipt() {
    boolean isNotificationEnabled =
        NotificationManagerCompat.from(EstateApplication.getContext()).areNotificationsEnabled();
    boolean notification =
        SettingManager.getInstance().isAllNotification();

    final FcmReceipt fcmReceipt =
        new FcmReceipt(GoogleApiAvailabilityHelper.playServicesVersion,
            GoogleApiAvailabilityHelper.lastResultCode, isNotificationEnabled, notification,
            preferenceHelper.getBoolean(PREF_IS_FCM_ACTIVED, false),
            FirebaseInstanceId.getInstance().getToken(),
            preferenceHelper.getInt(PREF_FCM_DELETED_COUNT, 0));
    return fcmReceipt;
  }

  /**
   * A missing or unreadable value gives an empty list instead of an error; that empty list cannot
   * be changed, so callers that change the result must copy it or check for empty first.
   */
  private synchronized List<String> getPendingReceipts() {
    try {
      String json = preferenceHelper.getString(PREF_RECEIPTS, "");
      List<String> list = gson.fromJson(json, new TypeToken<List<String>>() {
      }.getType());
      if (list != null) {
        return list;
      }
    } catch (Exception e) {
    }
    return Collections.emptyList();
  }

  private void clearPrefs() throws Exception {
    preferenceHelper.remove(PREF_IS_FCM_REGISTERED);
    preferenceHelper.remove(PREF_IS_FCM_ACTIVED);
    preferenceHelper.remove(PREF_FCM_DELETED_COUNT);
    preferenceHelper.remove(PREF_RECEIPTS);
  }

  private void saveFcmActive(FcmActive fcmActive) throws Exception {
    preferenceHelper.putBoolean(PREF_IS_FCM_ACTIVED, fcmActive.isReceive());
  }

  private void saveRegistered() throws Exception {
    preferenceHelper.putBoolean(PREF_IS_FCM_REGISTERED, true);
  }

  private void onReceiptSent(String token) throws Exception {
    removePendingReceipt(token);
  }

  private void onReceiptFailed(String token, Throwable throwable) throws Exception {
    addPendingReceipt(token);
  }

  private void saveUnregistered() throws Exception {
    preferenceHelper.putBoolean(PREF_IS_FCM_REGISTERED, false);
  }

  private synchronized void removePendingReceipt(String token) {
    List<String> pendingReceipts = getPendingReceipts();
    if (!pendingReceipts.isEmpty()) {
      // Writes back only when the id was really present, so a miss costs no preference write.
      if (pendingReceipts.remove(token)) {
        preferenceHelper.putString(PREF_RECEIPTS, gson.toJson(pendingReceipts));
      }
    }
  }

  private synchronized void addPendingReceipt(String token) {
    // Copied into a new list so adding works even when the stored value was empty.
    List<String> pendingReceipts = new ArrayList<>(getPendingReceipts());
    // Duplicate ids are skipped, so an id that fails twice is still stored once.
    if (!pendingReceipts.contains(token)) {
      pendingReceipts.add(token);
      preferenceHelper.putString(PREF_RECEIPTS, gson.toJson(pendingReceipts));
    }
  }

  public Completable clear() {
    return Completable.fromAction(()->clearPrefs());
  }


  public boolean isActive() {
    // Active only when both flags are true; registered but reported inactive by the server, or the
    // reverse, counts as not active.
    return preferenceHelper.getBoolean(PREF_IS_FCM_ACTIVED, false) && preferenceHelper.getBoolean(PREF_IS_FCM_REGISTERED, false);
  }

  void incrementDeletedCount() {
    int deleted = preferenceHelper.getInt(PREF_FCM_DELETED_COUNT, 0);
    preferenceHelper.putInt(PREF_FCM_DELETED_COUNT, deleted + 1);
  }

  /**
   * The server's flag is saved only on success, so a failed call leaves the earlier stored value
   * in place.
   */
  public Completable syncActiveState() {
    return notificationApi.isFcmActive()
        .subscribeOn(Schedulers.io())
        .compose(new APIResultTransformer<>())
        .doOnSuccess((fcmActive -> saveFcmActive(fcmActive)))
        .ignoreElement();
  }

  public Completable registerToken() {
    String token = FirebaseInstanceId.getInstance().getToken();
    // With no token yet, the device is marked unregistered and the chain completes at once with no
    // network call.
    if (TextUtils.isEmpty(token)) {
      preferenceHelper.putBoolean(PREF_IS_FCM_REGISTERED, false);
      return Completable.complete();
    } else {
      // andThen starts the pending resend only after registration completed and the flag was
      // saved; a registration error skips the resend.
      return fcmApi.registerFCMToken(token)
          .compose(new SafeAPIResultTransformer<>())
          .ignoreElement()
          .doOnComplete((() -> saveRegistered()))
          .andThen(resendPendingReceipts());
    }
  }

  public Completable sendReceipt(String token) {
    // The receipt is built when this method is called, not on subscription, so it carries the
    // state of that moment.
    return fcmApi.sendMessageReceipt(token, gson.toJson(buildReceipt()))
        .compose(new SafeAPIResultTransformer<>())
        .ignoreElement()
        .doOnComplete((() -> onReceiptSent(token)))
        .doOnError((throwable -> onReceiptFailed(token, throwable)));
  }

  public Completable resendPendingReceipts() {
    // The list is read once here; ids added while this pass runs wait for the next call.
    List<String> pendingReceipts = getPendingReceipts();
    if (pendingReceipts.isEmpty()) {
      return Completable.complete();
    } else {
      // flatMapCompletable sends all ids at the same time, and each failed send re-adds its own
      // id, so the next pass retries it.
      return Observable.fromIterable(pendingReceipts)
          .flatMapCompletable(t->sendReceipt(t));
    }
  }

  public Completable unregisterToken() {
    String token = FirebaseInstanceId.getInstance().getToken();
    if (TextUtils.isEmpty(token)) {
      preferenceHelper.putBoolean(PREF_IS_FCM_REGISTERED, false);
      return Completable.complete();
    } else {
      // Only a successful call clears the flag; on error the flag keeps its earlier value.
      return fcmApi.unRegisterFCMToken(token)
          .compose(new SafeAPIResultTransformer<>())
          .ignoreElement()
          .doOnComplete((() -> saveUnregistered()));
    }
  }
}
