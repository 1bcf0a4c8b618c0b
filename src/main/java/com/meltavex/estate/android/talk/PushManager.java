/*
 * Turns incoming customer push messages into broadcasts, notifications or a receipt report.
 * setChatPush registers a callback with CustomerPushAction, and nothing here runs for a push until
 * that callback is registered. Each push JSON is parsed into a PushInfoModel and compared with the
 * current user. A push for another user only bumps the message count. Otherwise, when all
 * notifications are enabled, the push is handled by its pushType: a system notification is shown
 * whose tap intent carries the push fields to ChatNewsCancelReceiver, refresh broadcasts are sent,
 * or the test type is reported back to the server through updateServerData.
 */
package com.meltavex.estate.android.talk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chat.view.ChatNewsCancelReceiver;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.notificationManager.NotificationHelper;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.talk.pushModel.PushInfoModel;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.im.customerPush.AfterGetCustomerPush;
import com.meltavex.estate.im.customerPush.CustomerPushAction;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

public enum  PushManager {

    /**
     * The single enum constant is the one shared instance, so the sound and vibrate flags below
     * are shared by every push it handles.
     */
    INSTANCE;

    public static final  int PUSH_TO_LEAD_DETAIL=1;
    public static final  int PUSH_TO_CHIME=2;
    public static final  int PUSH_TO_NOTIFICATION=3;
    public static final  int PUSH_TO_NEWLEAD=4;
    public static final  int PUSH_TO_NOTIFICATION_OPPOR=5;
    public static final  int PUSH_TO_NOTIFICATION_TASK=6;
    public static final  String TAG="PushManager";
    public static final  String UPDATE_DATE_AFTER_GET_NEWLEAD_PUSH = "update_date_after_get_newlead_push";
    public static final  String GET_NOTIFICATION_PUSH_UPDATE_DATA = "update_date_after_get_notification_push";
    /**
     * Both flags are passed to every showNotification call and start as true; nothing in this
     * class changes them.
     */
    boolean isVibrateEnable=true;
    boolean isSoundEnable=true;

    public static final  int REMINDER_TYPE_TASK= 51;
    public static final  int REMINDER_TYPE_APPOINTMENT = 52;
    /**
     * These pushType codes are matched in the switch in setChatPush; PUSH_TYPE_OPERATE (8) is the
     * same value PushInfoModel tests before it parses operatePush.
     */
    public static final  int PUSH_TYPE_REMINDER =5;
    public static final  int PUSH_TYPE_NOTIFICATION =6;
    public static final  int PUSH_TYPE_FOLLOWUP = 2;
    public static final  int PUSH_TYPE_OPERATE = 8;
    public static final  int NIM_TEST_PUSH = 9;
    private static final  int PUSH_NEW_TASK=100001;
    private static final  int PUSH_TASK_REMINDER=100002;

    /**
     * Sends a broadcast with no extras so that receivers registered for
     * GET_NOTIFICATION_PUSH_UPDATE_DATA can reload their data.
     */
    private void updateNotificatoin(){
        Intent intent = new Intent(GET_NOTIFICATION_PUSH_UPDATE_DATA);
        EstateApplication.getContext().sendBroadcast(intent);
    }
    /**
     * Sends two broadcasts in turn: the new-lead update action, then ACTION_NEW_LEAD_PUSH with a
     * stage_id extra.
     */
    private void updateOtherPage(){
        Intent intent = new Intent(UPDATE_DATE_AFTER_GET_NEWLEAD_PUSH);
        EstateApplication.getContext().sendBroadcast(intent);
        Bundle bundle = new Bundle();
        // The stage_id array is fixed at {0, -3} and does not depend on the push contents.
        long[] intArray = new long[2];
        intArray[0] = 0;         intArray[1] = -3;
        bundle.putLongArray("stage_id", intArray);
        Intent intentToAllLeadFragment = new Intent("ACTION_NEW_LEAD_PUSH");
        intentToAllLeadFragment.putExtras(bundle);
        EstateApplication.getContext().sendBroadcast(intentToAllLeadFragment);
    }
    public void setChatPush(){
        CustomerPushAction.setCallback(new AfterGetCustomerPush() {
            @Override
            public void onCustomerPushResult(int statusId, JsonObject jsonObject){

                // The raw payload is logged before parsing, so it shows in the log even when
                // fromJson stops early on bad input.
                Logger.json(jsonObject.toJsonString());


                PushInfoModel pushModel=PushInfoModel.fromJson(jsonObject);

                // PushInfoModel.userId is 0 when the payload has no usable userId, so such a push
                // takes the other-user path below unless the current user's id is also 0.
                long currentUserId = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId();
                Log.i("PushMgr.CustomerPush", String.format("currentUserId: %d, pushUserId: %d, instanceName: %s",
                        currentUserId, pushModel.userId, pushModel.instanceName));
                if (!TextUtils.isEmpty(pushModel.instanceName) && pushModel.userId != currentUserId){
                    pushModel.notificationTitle += " (From " + pushModel.instanceName + ")";
                }

                // a push for another user instance only updates the message count
                if (pushModel.userId != currentUserId){

                    Log.i(TAG, "Only Send other instance notification");
                    // Each push for another user adds exactly one to the count (type 3, comm_count
                    // 1), whatever the payload holds, and shows no notification.
                    Intent intent = new Intent("com.meltavex.estate.android.update.message.count");
                    intent.putExtra("extra.int.update.message.type", 3);
                    intent.putExtra("comm_count", 1);
                    EstateApplication.getContext().sendBroadcast(intent);
                    return;
                }

                // Casting the millisecond clock to int keeps its low 32 bits. The value serves as
                // both the notification id and the pushId extra, so successive pushes normally get
                // separate notifications instead of replacing one another.
                int id =(int)System.currentTimeMillis();
                Log.i("AfterGetCustomerPush", "" + pushModel.notificationTypeId);
                Intent intent = new Intent(EstateApplication.getContext(), ChatNewsCancelReceiver.class);
                intent.putExtra("pushType", pushModel.pushType);
                intent.putExtra("reminderType", pushModel.reminderType);
                intent.putExtra("leadId", pushModel.leadId);
                intent.putExtra("pushId", id);
                intent.putExtra("link", pushModel.link);
                intent.putExtra("notificationLeadId", pushModel.notificationLeadId);
                intent.putExtra("notificationTypeId", pushModel.notificationTypeId);
                intent.putExtra("queryId", pushModel.queryId);
                intent.putExtra("subject", pushModel.subject);
                intent.putExtra("userId", pushModel.userId);
                intent.putExtra("instanceName", pushModel.instanceName);
                // A distinct action per push makes these intents compare unequal under
                // Intent.filterEquals, which ignores extras.
                intent.setAction(String.valueOf(System.currentTimeMillis()));

                // fromJson sets notificationContent and chatBoxAndTextMsg only when the payload
                // carries a parsable notificationContent object; otherwise these extras are left
                // out.
                if (pushModel.notificationContent != null){
                    intent.putExtra("phoneNumber", pushModel.notificationContent.phoneNumber);
                    intent.putExtra("phoneState", pushModel.notificationContent.phoneState);
                    intent.putExtra("uuid", pushModel.notificationContent.uuid);
                    intent.putExtra("sourceId", pushModel.notificationContent.sourceId);
                    intent.putExtra("tagId", pushModel.notificationContent.tagId);
                    intent.putExtra("sourceName", pushModel.notificationContent.sourceName);
                    intent.putExtra("tagName", pushModel.notificationContent.tagName);
                }

                if (pushModel.chatBoxAndTextMsg != null){
                    intent.putExtra("leadFullName", pushModel.chatBoxAndTextMsg.leadFullName);
                    intent.putExtra("nimAccid", pushModel.chatBoxAndTextMsg.nimAccid);
                }

                // The check comes after the intent is built but before the switch. With all
                // notifications off, the switch is skipped entirely: no refresh broadcasts, no
                // unread-count update and no test-push report.
                if(!SettingManager.getInstance().isAllNotification())
                    return;

                // A payload without pushtype leaves pushType at -1, which, like any unlisted
                // value, matches no case, so nothing is shown.
                switch (pushModel.pushType) {
                    case PUSH_TYPE_FOLLOWUP:
                        // Follow-up pushes are shown only while the app is not in the foreground;
                        // the other shown types are displayed either way.
                        if (!Methods.isAppForeground(EstateApplication.getContext())) {
                            NotificationHelper.getInstance().showNotification(id, R.drawable.notification_icon_small, R.drawable.notification_icon,
                                    pushModel.notificationTitle, pushModel.notificationText, pushModel.content,
                                    isSoundEnable, isVibrateEnable, intent, statusId, pushModel.adminFirstName);
                        }
                        break;
                    case PUSH_TYPE_REMINDER:
                        NotificationHelper.getInstance().showNotification(id, R.drawable.notification_icon_small, R.drawable.notification_icon,
                                pushModel.notificationTitle, pushModel.notificationText, pushModel.content,
                                isSoundEnable, isVibrateEnable, intent, statusId, pushModel.adminFirstName);

                        break;
                    case PUSH_TYPE_NOTIFICATION:
                        updateNotificatoin();
                        // notificationTypeId is held as a string, defaulting to "0"; only the
                        // values 3 and 4 trigger the new-lead refresh and the unread-count update.
                        if ( Integer.parseInt(pushModel.notificationTypeId) ==3 || Integer.parseInt(pushModel.notificationTypeId)==4){
                            updateOtherPage();
                            String newLeadCount=pushModel.newLeadCount;
                            // For example, a newLeadCount of "5" stores 5 as the unread count, and
                            // an empty value stores 0.
                            if(!TextUtils.isEmpty(newLeadCount)) {
                                SettingManager.getInstance().setNewLeadUnreadCount(Integer.parseInt(newLeadCount));
                            }else{
                                SettingManager.getInstance().setNewLeadUnreadCount(0);
                            }
                        }
                        NotificationHelper.getInstance().showNotification(id, R.drawable.notification_icon_small, R.drawable.notification_icon,
                                pushModel.notificationTitle, pushModel.notificationText, pushModel.content,
                                isSoundEnable, isVibrateEnable, intent, statusId, pushModel.adminFirstName);

                        break;
                    case PUSH_TYPE_OPERATE:
                        // The redirectUrl extra is added only when operatePush was parsed
                        // (pushType 8) and holds a non-empty URL.
                        if (pushModel.operatePush != null && !TextUtils.isEmpty(pushModel.operatePush.redirectUrl))
                            intent.putExtra("redirectUrl", pushModel.operatePush.redirectUrl);
                        NotificationHelper.getInstance().showNotification(id, R.drawable.notification_icon_small, R.drawable.notification_icon,
                                pushModel.notificationTitle, pushModel.notificationText, pushModel.content,
                                isSoundEnable, isVibrateEnable, intent, statusId, pushModel.adminFirstName);
                        break;
                    case NIM_TEST_PUSH:
                        // A test push shows no notification; it only reports its pushId and type
                        // back to the server.
                        updateServerData(pushModel.pushId, NIM_TEST_PUSH);
                        break;
                }
            }
        });
    }

    //update server data when user has received the push.
    public void updateServerData(String pushId, int pushType) {
        // Sends the pushId, the type and the current time in milliseconds; the empty handler
        // discards whatever result comes back.
        ServiceProvider.reportPushCallback(pushId, pushType, System.currentTimeMillis(), new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue value) {
            }
        });
    }
}
