/*
 * Handles incoming push events: each data message is copied into a JSON object and handed to the
 * customer push handler, and then a receipt naming its message id is sent in the background.
 * Deleted-message notices raise a stored counter, and a new token is sent to the server only while
 * a user is logged in.
 */
package com.meltavex.estate.android.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.orhanobut.logger.Logger;
import com.meltavex.estate.android.core.login.LoginRepo;
import com.meltavex.estate.im.customerPush.CustomerPushAction;
import com.meltavex.estate.utils.json.JsonObject;

import dagger.android.AndroidInjection;

import io.reactivex.schedulers.Schedulers;

import java.util.Map;

import javax.inject.Inject;

public class FcmMessageService  extends FirebaseMessagingService {

  @Inject FcmManager fcmManager;
  @Inject LoginRepo loginRepo;

  @Override public void onCreate() {
    // Injection comes before the super call so the fields are set as the service starts.
    AndroidInjection.inject(this);
    super.onCreate();
  }


  @Override public void onDeletedMessages() {
    super.onDeletedMessages();
    fcmManager.incrementDeletedCount();
  }

  @Override public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);
    Logger.d("FcmMessageService01-onMessageReceived");
    // A data push carries the push fields as strings; the push callback turns it into a
    // notification, and the receipt tells the server it arrived.
    JsonObject push = new JsonObject();
    for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
      push.put(entry.getKey(), entry.getValue());
    }
    CustomerPushAction.notifyCustomerPush(push);
    String messageId = remoteMessage.getMessageId();
    if (messageId != null) {
      // Sent on the io scheduler and not awaited; onErrorComplete swallows a failed send, which
      // sendReceipt has already queued for a later retry.
      fcmManager.sendReceipt(messageId)
          .subscribeOn(Schedulers.io())
          .onErrorComplete()
          .subscribe();
    }
  }

  @Override public void onNewToken(String token) {
    super.onNewToken(token);
    if (loginRepo.isLoggedIn()) {
      fcmManager.registerToken()
          .subscribeOn(Schedulers.io())
          .subscribe();
    }
  }
}
