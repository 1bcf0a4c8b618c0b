/*
 * Launch screen that reads launch extras, handles an FCM push intent and a deep link, then opens
 * login or the desktop depending on whether LoginRepo reports a logged-in user. onCreate injects
 * and reads the intent before calling the superclass. As a result, loginRepo, showTabType,
 * subFragmentData and the stored H5 source URI are ready before navigation. The tab type and
 * sub-fragment bundle are passed on to the desktop unchanged. Push handling rebroadcasts the
 * payload's fields to ChatNewsCancelReceiver and can also open a chat fragment on the desktop.
 */
package com.meltavex.estate.android.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.netease.nimlib.sdk.NIMPushSDK;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chat.view.ChatNewsCancelReceiver;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.core.login.LoginRepo;
import com.meltavex.estate.android.desktop.DesktopActivityManager;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.login.LoginActivity;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.talk.pushModel.PushInfoModel;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.android.widget.img.recycling.AutoClearImageDiskCache;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.uikit.NimUIKit;
import com.meltavex.estate.uikit.session.fragment.P2PMessageFragment;
import com.meltavex.estate.uikit.session.fragment.TeamMessageFragment;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonParser;
import com.meltavex.estate.utils.json.JsonValue;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Set through SplashActivity_MembersInjector during AndroidInjection.inject in onCreate, which
     * runs before navigateNext reads it.
     */
    @Inject
    LoginRepo loginRepo;

    /**
     * Defaults to 0 when the extra is missing; forwarded to the desktop under the same key.
     */
    private int showTabType = 0;
    private Bundle subFragmentData;

    /**
     * Navigation is wrapped in Runnables so navigateNext can catch and log any failure from
     * starting the next screen.
     */
    private final Runnable toLoginAction = () -> {
        goToLogin();
    };
    private final Runnable toDesktopAction = () -> {
        goToDesktop();
    };

    /** Read intent extras. */
    private void readIntentExtras() {
        final Intent intent = getIntent();
        if (intent != null) {
            showTabType = intent.getIntExtra("extra_show_tab_type", 0);
            subFragmentData = intent.getBundleExtra("extra_sub_fragment_data");
            handleFcmPush(intent);
        }
    }

    /**
     * Does nothing unless the push SDK recognizes the intent as FCM. The path ends at one of three
     * points: a count broadcast for another user, a stop when notifications are switched off, or a
     * full receiver broadcast plus an optional chat.
     */
    private void handleFcmPush(Intent intent) {
        if (NIMPushSDK.getMixPushService().isFCMIntent(intent)) {
            String payload = NIMPushSDK.getMixPushService().parseFCMPayload(intent);
            try {
                Log.e("mix_push&payload=", payload);
                PushInfoModel pim = PushInfoModel.fromJson((JsonObject) JsonParser.parse(payload));
                long currentUid = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId();
                Log.i("SpAct.CustomerPush", String.format("currentUserId: %d, pushUserId: %d, instanceName: %s",
                        currentUid, pim.userId, pim.instanceName));
                // The title is tagged with the instance name only when the push belongs to another
                // user and the name is present.
                if (!TextUtils.isEmpty(pim.instanceName) && pim.userId != currentUid) {
                    pim.notificationTitle = pim.notificationTitle + " (From " + pim.instanceName + ")";
                }

                // A push for another user only raises the message count, with type 3 and count 1.
                // It sends no receiver intent and opens no chat.
                if (pim.userId != currentUid) {
                    Log.i("SplashActivity", "Only Send other instance notification");
                    Intent sendIntent = new Intent("com.meltavex.estate.android.update.message.count");
                    sendIntent.putExtra("extra.int.update.message.type", 3);
                    sendIntent.putExtra("comm_count", 1);
                    EstateApplication.getContext().sendBroadcast(sendIntent);
                    return;
                }

                // Casting the millisecond clock to int keeps only its low 32 bits, so this id can
                // be negative.
                int id = (int) System.currentTimeMillis();
                Log.d("handleFcmPush", pim.notificationTypeId + "");
                Intent newsIntent = new Intent(EstateApplication.getContext(),
                        ChatNewsCancelReceiver.class);
                newsIntent.putExtra("pushType", pim.pushType);
                newsIntent.putExtra("reminderType", pim.reminderType);
                newsIntent.putExtra("leadId", pim.leadId);
                newsIntent.putExtra("pushId", id);
                newsIntent.putExtra("link", pim.link);
                newsIntent.putExtra("notificationLeadId", pim.notificationLeadId);
                newsIntent.putExtra("notificationTypeId", pim.notificationTypeId);
                newsIntent.putExtra("queryId", pim.queryId);
                newsIntent.putExtra("subject", pim.subject);
                newsIntent.putExtra("userId", pim.userId);
                newsIntent.putExtra("instanceName", pim.instanceName);
                // A different action on each call makes each intent compare unequal under
                // Intent.filterEquals.
                newsIntent.setAction(String.valueOf(System.currentTimeMillis()));

                // Both nested objects are optional, and their extras are added only when present.
                if (null != pim.notificationContent) {
                    newsIntent.putExtra("phoneNumber", pim.notificationContent.phoneNumber);
                    newsIntent.putExtra("phoneState", pim.notificationContent.phoneState);
                    newsIntent.putExtra("uuid", pim.notificationContent.uuid);
                    newsIntent.putExtra("sourceId", pim.notificationContent.sourceId);
                    newsIntent.putExtra("tagId", pim.notificationContent.tagId);
                    newsIntent.putExtra("sourceName", pim.notificationContent.sourceName);
                    newsIntent.putExtra("tagName", pim.notificationContent.tagName);
                }

                if (null != pim.chatBoxAndTextMsg) {
                    newsIntent.putExtra("leadFullName", pim.chatBoxAndTextMsg.leadFullName);
                    newsIntent.putExtra("nimAccid", pim.chatBoxAndTextMsg.nimAccid);
                }

                // Checked after the intent is built but before anything is sent. With
                // notifications switched off, no type-specific broadcast, receiver intent or chat
                // follows.
                if (!SettingManager.getInstance().isAllNotification()) {
                    return;
                }

                switch (pim.pushType) {
                    case 6:
                        sendNotificationUpdateBroadcast();
                        // A non-numeric type id makes parseInt throw, and the generic catch below
                        // then ends handling before the receiver broadcast.
                        if (Integer.parseInt(pim.notificationTypeId) == 3 || Integer.parseInt(pim.notificationTypeId) == 4) {
                            sendNewLeadPushBroadcast();

                            // A missing or empty count resets the unread new-lead count to 0.
                            if (!TextUtils.isEmpty(pim.newLeadCount)) {
                                SettingManager.getInstance().setNewLeadUnreadCount(Integer.parseInt(pim.newLeadCount));
                            } else {
                                SettingManager.getInstance().setNewLeadUnreadCount(0);
                            }
                        }
                        break;
                    case 9:
                        // Reports receipt of this push; the reply is ignored.
                        reportPushStatus(pim.pushId, 9);
                        break;
                    case 8:
                        if (pim.operatePush != null && !TextUtils.isEmpty(pim.operatePush.redirectUrl)) {
                            newsIntent.putExtra("redirectUrl", pim.operatePush.redirectUrl);
                        }
                        break;
                    default:
                        break;
                }
                // Sent for every push type that gets this far, after the switch has added any
                // redirect extra.
                sendBroadcast(newsIntent);

                // The payload is parsed again to read the session fields. optString returns an
                // empty string when a key is absent, and then no chat opens.
                JSONObject jsonObject = new JSONObject(payload);
                String sessionType = jsonObject.optString("sessionType");
                String accountId = jsonObject.optString("sessionId");
                if (!TextUtils.isEmpty(sessionType) && !TextUtils
                        .isEmpty(accountId)) {
                    // A non-numeric sessionType makes Integer.valueOf throw, and the catch below
                    // then skips the chat.
                    if (SessionTypeEnum.P2P.getValue() == Integer.valueOf(sessionType)) {
                        NimUIKit.startChatting(SplashActivity.this,
                                accountId, "", SessionTypeEnum.P2P,
                                0, null, null, null, 0);
                    } else if (SessionTypeEnum.Team.getValue() == Integer.valueOf(sessionType)) {
                        NimUIKit.startChatting(SplashActivity.this,
                                accountId, "", SessionTypeEnum.Team,
                                0, null, null, null, 0);
                    }
                    // Any session type other than P2P takes the Team customization and
                    // TeamMessageFragment below.
                    Bundle bundle = new Bundle();
                    if (SessionTypeEnum.P2P.getValue() == Integer.valueOf(sessionType)) {
                        bundle.putString("account", accountId);
                    } else {
                        bundle.putString("account", accountId);
                    }
                    bundle.putSerializable("type", SessionTypeEnum.typeOfValue(Integer.valueOf(sessionType)));
                    if (SessionTypeEnum.P2P.getValue() == Integer.valueOf(sessionType)) {
                        bundle.putSerializable("customization", SessionHelper.getP2PCustomization());
                        DesktopActivityManager.getInstance().addFragmentToDesktop(SplashActivity.this,
                                null,
                                P2PMessageFragment.class, bundle, null);
                    } else {
                        bundle.putSerializable("customization", SessionHelper.getTeamCustomization());
                        DesktopActivityManager.getInstance().addFragmentToDesktop(SplashActivity.this,
                                null,
                                TeamMessageFragment.class, bundle, null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing keeps the splash out of the back stack.
        finish();
    }

    private void goToDesktop() {
        Intent i = new Intent(this, NewDesktopActivity.class);
        i.putExtra("autoLogin", true);
        i.putExtra("from_login", true);
        i.putExtra("from", "from_welcome_screen");
        i.putExtra("extra_show_tab_type", showTabType);
        i.putExtra("extra_sub_fragment_data", subFragmentData);
        startActivity(i);
        finish();
    }

    /**
     * Login state alone decides the route. Any exception from starting the next screen is logged
     * to Crashlytics and not rethrown.
     */
    private void navigateNext() {
        if (!loginRepo.isLoggedIn()) {
            try {
                toLoginAction.run();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        } else {
            try {
                toDesktopAction.run();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Back is ignored so the splash can't be left before it routes on.
     */
    @Override
    public void onBackPressed() {
        // block the BACK event
    }

    private void sendNotificationUpdateBroadcast() {
        Intent sendNotificationUpdateIntent = new Intent("update_date_after_get_notification_push");
        EstateApplication.getContext().sendBroadcast(sendNotificationUpdateIntent);
    }

    /**
     * Sends a general new-lead refresh and then ACTION_NEW_LEAD_PUSH carrying a stage_id array.
     */
    private void sendNewLeadPushBroadcast() {
        Intent sendNotificationUpdateIntent = new Intent("update_date_after_get_newlead_push");
        EstateApplication.getContext().sendBroadcast(sendNotificationUpdateIntent);
        Bundle bundle = new Bundle();
        bundle.putLongArray("stage_id", new long[]{0, -3});
        Intent newLeadIntent = new Intent("ACTION_NEW_LEAD_PUSH");
        newLeadIntent.putExtras(bundle);
        EstateApplication.getContext().sendBroadcast(newLeadIntent);
    }

    /**
     * Stores the link only when its scheme and host match; onCreate reads it back right after to
     * decide whether to stay open.
     */
    private void handleDeepLink() {
        if (getIntent() == null || getIntent().getData() == null) {
            return;
        }
        String deeplinkStr = getIntent().getDataString();
        Uri uri = Uri.parse(deeplinkStr);

        if (uri != null) {
            String scheme = uri.getScheme();
            String host = uri.getHost();

            // equals is called on the literals, so a null scheme or host simply fails the match.
            if ("appweb".equals(scheme) && "app.example".equals(host)) {
                SettingManager.getInstance().setH5SourceUri(deeplinkStr);
            }

        }
    }

    public void reportPushStatus(String pushId, int pushType) {
        ServiceProvider.reportPushCallback(pushId, pushType, System.currentTimeMillis(),
                new INetResponse() {
                    @Override
                    public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                    }
                });
    }

    @Override
    public String getGaPageName() {
        return "First Screen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before navigateNext uses loginRepo.
        AndroidInjection.inject(this);
        readIntentExtras();
        handleDeepLink();
        super.onCreate(savedInstanceState);
        String h5SourceUri = SettingManager.getInstance().getH5SourceUri();
        // When the launch only brought an existing task to the front and no H5 link is stored, the
        // splash closes without navigating. handleDeepLink runs first, so a matching link keeps it
        // running.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
                && TextUtils.isEmpty(h5SourceUri)) {
            super.finishActivity(false);
            return;
        }
        // Clears other activities before routing, so the next screen starts as the only one open.
        Variables.finishOtherActivities(this);
        setAnimationEnabled(false); // Disable the animation!
        setContentView(R.layout.layout_welcome_screen);

        navigateNext();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the image disk cache's count check each time the splash resumes.
        AutoClearImageDiskCache.getInstance().startCountCheck();
    }
}
