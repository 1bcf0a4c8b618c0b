/*
 * Turns a tapped push notification into an in-app navigation once a user is logged in. onReceive
 * compares the push's target user with the current user: a push for someone else only sends an
 * unread-count broadcast, and every other push goes to handlePush. handlePush reads the intent
 * extras and branches on pushType. For the notification type, reportPushType records an analytics
 * event and dispatchPushAction picks the screen from the numeric notification type. Routing relies
 * on static visibility flags of the communication, task-reminder and opportunities fragments: when
 * the target list is already on screen it gets a bus event, otherwise the screen is opened through
 * DesktopActivityManager.
 */
package com.meltavex.estate.android.chat.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.chime.communicationTab.CommunicationTabFragment;
import com.meltavex.estate.android.chime.communicationTab.notification.opportunities.NotifiOpportunitiesFragment;
import com.meltavex.estate.android.chime.communicationTab.notification.taskReminder.NotifiTaskReminderFragment;
import com.meltavex.estate.android.desktop.DesktopActivityManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.email.EmailSubjectCoverageFragment;
import com.meltavex.estate.android.notificationManager.NotificationHelper;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.talk.PushManager;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.uikit.session.fragment.P2PMessageFragment;

public class ChatNewsCancelReceiver extends BroadcastReceiver {

    /**
     * Does nothing when no user is logged in, so no notification is cancelled and no screen opens.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ModuleProvider.getInstance().getLoginRepo().isLoggedIn()) {
            long userId = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId();
            // A missing "userId" extra reads as 0, which skips the other-user branch, so the push
            // is handled as the current user's. Example: push for 42 while user 7 is current sends
            // the broadcast; push for 0 or for 7 goes to handlePush.
            long pushUserId = intent.getLongExtra("userId", 0L);
            // A push addressed to another user only refreshes the unread badge
            if (pushUserId != userId && pushUserId != 0L && userId != 0L) {
                Intent updateIntent = new Intent("com.meltavex.estate.android.update.message.count");
                // Type 3 with a count of 1 lets listeners of this action mark the communication
                // count as changed.
                updateIntent.putExtra("extra.int.update.message.type", 3);
                updateIntent.putExtra("comm_count", 1);
                Log.i("ChatNewsCancelReceiver", "send broadcast to change settings reddot");
                EstateApplication.getContext().sendBroadcast(updateIntent);
            } else {
                handlePush(context, intent);
            }
        }
    }

    private void handleReminderType(Context context, int reminderType) {
    }

    /**
     * Maps notification types to analytics labels, sometimes two types to one label. Types not
     * listed here, such as 5, 25 or 33 to 40, send no event.
     */
    private void reportPushType(Context context, int type) {
        switch (type) {
        case 2:
        case 20:
            GaProvider.trackEvent("Push", "Task Reminder");
            break;
        case 3:
        case 4:
            GaProvider.trackEvent("Push", "New Lead Alert");
            break;
        case 6:
        case 22:
            GaProvider.trackEvent("Push", "New Task");
            break;
        case 11:
        case 12:
            GaProvider.trackEvent("Push", "New Lead Alert (Lead Routing Reassign)");
            break;
        case 14:
        case 15:
            GaProvider.trackEvent("Push", "Missed Call");
            break;
        case 16:
            GaProvider.trackEvent("Push", "Appointment Reminder");
            break;
        case 17:
            GaProvider.trackEvent("Push", "Opportunities");
            break;
        case 18:
        case 19:
            GaProvider.trackEvent("Push", "Lead Import & Phone Contact Import");
            break;
        case 21:
            GaProvider.trackEvent("Push", "New Appointment");
            break;
        case 23:
            GaProvider.trackEvent("Push", "Sharing Note");
            break;
        case 24:
            GaProvider.trackEvent("Push", "New Email");
            break;
        case 26:
            GaProvider.trackEvent("Push", "Showing Request Reminder");
            break;
        case 27:
            GaProvider.trackEvent("Push", "New Partial Lead Alert");
            break;
        case 28:
            GaProvider.trackEvent("Push", "Lead Export");
            break;
        case 29:
        case 30:
            GaProvider.trackEvent("Push", "Reassign Lead Alert (Manually Reassign)");
            break;
        case 31:
            GaProvider.trackEvent("Push", "Reassign Partial Lead Alert");
            break;
        case 32:
            GaProvider.trackEvent("Push", "Reassign Partial Lead Alert");
            break;
        default:
            break;
        }
    }

    /**
     * Routes by notificationType; link and userId are accepted but not read by any branch. Where a
     * target list is visible it is refreshed or popped in place through BusProvider instead of
     * stacking a second copy.
     */
    private void dispatchPushAction(int notificationType, String link, long leadId, Context context, String queryId,
                                    String subject, String leadStringId, long userId, String callNumber,
                                    int callStatus, long pushUuid, String leadFullName, String targetAccountId,
                                    long sourceId, String sourceIdString, long tagId, String tagName) {
        switch (notificationType) {
        case 2:
        case 5:
        case 6:
        case 16:
        case 20:
        case 21:
        case 22:
        case 26:
            Bundle bundle;
            // If the reminder list is already visible only a refresh event is posted. If the
            // communication tab is closed, it is opened with flags that land on its notification
            // tab and the task-reminder sub-page. Otherwise the tab is open on another page, so
            // the reminder page is started directly.
            if (NotifiTaskReminderFragment.fragmentVisible) {
                BusProvider.getInstance().post("task_reminder_refresh");
            } else if (!CommunicationTabFragment.isShowing) {
                bundle = new Bundle();
                bundle.putBoolean("show_notification_tab", true);
                bundle.putBoolean("to_sub_task_reminder", true);
                DesktopActivityManager.getInstance().addSecondFragmentToDesktop(context, null, CommunicationTabFragment.class
                        , bundle, null);
            } else if (CommunicationTabFragment.isShowing && !NotifiTaskReminderFragment.fragmentVisible) {
                NotifiTaskReminderFragment.start(context);
            }
            break;
        case 3:
        case 14:
        case 23:
        case 29:
        case 33:
        case 34:
        case 35:
            // leadId comes from "notificationLeadId"; 0 means the push names no lead, so the
            // general chime screen opens instead of a lead.
            if (leadId != 0) {
                bundle = new Bundle();
                bundle.putLong("lead_id", leadId);
                DesktopActivityManager.getInstance().addSecondFragmentToDesktop(context, null, LeadTabFragment.class
                        , bundle, null);
            } else {
                DesktopActivityManager.getInstance().openChimeFragment(EstateApplication.getContext());
            }
            break;
        case 4:
        case 18:
        case 19:
            bundle = new Bundle();
            // Opens the tab screen with a fixed stage id of -3 as its argument.
            bundle.putLong("stage_id", -3);
            DesktopActivityManager.getInstance().openTabWithArgs(context, bundle);
            break;
        case 11:
        case 12:
        case 25:
        case 28:
            // The checks run in order and the first visible screen wins: task-reminder list, then
            // opportunities list, then opening the communication tab, then a plain refresh when
            // the tab is showing but neither list is.
            if (NotifiTaskReminderFragment.fragmentVisible) {
                BusProvider.getInstance().post("task_reminder_pop");
            } else if (NotifiOpportunitiesFragment.visible) {
                BusProvider.getInstance().post("opportunities_pop");
            } else if (!CommunicationTabFragment.isShowing) {
                bundle = new Bundle();
                bundle.putBoolean("show_notification_tab", true);
                DesktopActivityManager.getInstance().addSecondFragmentToDesktop(context, null, CommunicationTabFragment.class
                        , bundle, null);
            } else {
                BusProvider.getInstance().post("notification_refresh");
            }
            break;
        case 15:
            DesktopActivityManager.getInstance().openChimeFragment(EstateApplication.getContext());
            break;
        case 17:
        case 39:
        case 40:
            // Same pattern as the reminder group but aimed at the opportunities sub-page.
            if (NotifiOpportunitiesFragment.visible) {
                BusProvider.getInstance().post("opportunities_refresh");
            } else if (!CommunicationTabFragment.isShowing) {
                bundle = new Bundle();
                bundle.putBoolean("show_notification_tab", true);
                bundle.putBoolean("to_sub_opportunities", true);
                DesktopActivityManager.getInstance().addSecondFragmentToDesktop(context, null, CommunicationTabFragment.class
                        , bundle, null);
            } else if (CommunicationTabFragment.isShowing && !NotifiOpportunitiesFragment.visible) {
                NotifiOpportunitiesFragment.start(context);
            }
            break;
        case 24:
            // With the tab already open the email view is shown directly, which needs leadStringId
            // to parse as a long. Otherwise the query id, lead id and subject travel as strings in
            // the bundle for the tab to open the email view itself.
            if (CommunicationTabFragment.isShowing) {
                EmailSubjectCoverageFragment.show(context, queryId, true, 1,
                        Long.parseLong(leadStringId), subject, 0);
            } else {
                Bundle emailBundle = new Bundle();
                emailBundle.putBoolean("show_notification_tab", true);
                emailBundle.putBoolean("to_email_coverage", true);
                emailBundle.putString("email_queryId", queryId);
                emailBundle.putString("email_leadId", leadStringId);
                emailBundle.putString("email_subject", subject);
                DesktopActivityManager.getInstance().addSecondFragmentToDesktop(context, null, CommunicationTabFragment.class
                        , emailBundle, null);
            }
            break;
        case 27:
        case 31:
        case 32:
            DesktopActivityManager.getInstance().openDoorKnockFragment(context);
            break;
        case 30:
            Bundle assignBundle = new Bundle();
            // The value stored as "assign_lead_id" is the current user's id, not a lead id from
            // the push.
            long assignLeadId = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId();
            assignBundle.putLong("assign_lead_id", assignLeadId);
            DesktopActivityManager.getInstance().openTabWithArgsNoPermission(context, assignBundle);
            break;
        case 36:
            // Passes the call data read in handlePush: phone number, call state (default 3), the
            // "uuid" extra as pushUuid, and source and tag values.
            DesktopActivityManager.getInstance().openAddLeadFragment(context, callNumber, callStatus, pushUuid,
                    sourceId, sourceIdString, tagId, tagName);
            break;
        case 37:
        case 38:
            Bundle chatBundle = new Bundle();
            // targetAccountId is the "nimAccid" extra; the chat opens as a one-to-one session
            // titled with the lead's full name.
            chatBundle.putString("account", targetAccountId);
            chatBundle.putString("name", leadFullName);
            chatBundle.putSerializable("type", SessionTypeEnum.P2P);
            chatBundle.putSerializable("customization", SessionHelper.getP2PCustomization());
            DesktopActivityManager.getInstance().addFragmentToDesktop(context, null,
                    P2PMessageFragment.class, chatBundle, null);
            break;
        default:
            break;
        }
    }


    /**
     * Reads all extras up front, then switches on pushType. Every intent that reaches here must
     * carry "notificationLeadId" and "notificationTypeId" as numeric strings, whatever its
     * pushType, because both are parsed before the switch and outside any try.
     */
    private void handlePush(Context context, Intent intent) {

        int pushType = intent.getIntExtra("pushType", -1);
        String leadStringId = intent.getStringExtra("leadId");
        int cancelId = intent.getIntExtra("pushId", -1);
        int reminderType = intent.getIntExtra("reminderType", -1);
        String link = intent.getStringExtra("link");
        long leadId = Long.parseLong(intent.getStringExtra("notificationLeadId"));
        int type = Integer.parseInt(intent.getStringExtra("notificationTypeId"));
        String queryId = intent.getStringExtra("queryId");
        String subject = intent.getStringExtra("subject");

        String callNumber = intent.getStringExtra("phoneNumber");
        int callStatus = intent.getIntExtra("phoneState", 3);
        long phoneId = intent.getLongExtra("uuid", -1);

        long userId = intent.getLongExtra("userId", 0);

        String leadFullName = intent.getStringExtra("leadFullName");

        String accid = intent.getStringExtra("nimAccid");

        // The same "sourceId" key is read as a long and as a String; a Bundle returns the default
        // for the getter whose type does not match, so only one of sourceId and sourceStr holds
        // the real value.
        long sourceId = intent.getLongExtra("sourceId", -1);

        String sourceStr = intent.getStringExtra("sourceId");

        long tagId = intent.getLongExtra("tagId", -1);

        String tagName = intent.getStringExtra("tagName");

        Log.i("ChatNewsCancelReceiver", String.format("pushId: %d, pushType: %d, subject: %s", cancelId, pushType,
                subject));

        switch (pushType) {
        case PushManager.PUSH_TYPE_FOLLOWUP:
            // The notification is removed from the tray before the screen opens.
            NotificationHelper.getInstance().cancelNotification(cancelId, true);

            DesktopActivityManager.getInstance().openChimeFragment(EstateApplication.getContext());
            break;
        case PushManager.PUSH_TYPE_REMINDER:
            handleReminderType(context, reminderType);
            // The try covers the lead id parse: a missing or non-numeric "leadId" throws here, the
            // trace is printed and no lead screen opens; the cancel call runs before the parse.
            try {
                NotificationHelper.getInstance().cancelNotification(cancelId, true);
                Bundle leadBundle = new Bundle();
                leadBundle.putLong("lead_id", Long.parseLong(leadStringId));
                DesktopActivityManager.getInstance().addSecondFragmentToDesktop(context, null, LeadTabFragment.class, leadBundle, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case PushManager.PUSH_TYPE_NOTIFICATION:
            // The event is recorded before routing, so it is sent even if a branch of
            // dispatchPushAction throws.
            reportPushType(context, type);
            NotificationHelper.getInstance().cancelNotification(cancelId, true);
            dispatchPushAction(type, link, leadId, context, queryId, subject, leadStringId, userId,
                    callNumber, callStatus, phoneId, leadFullName, accid, sourceId,
                    sourceStr, tagId, tagName);
            break;
        case PushManager.PUSH_TYPE_OPERATE:
            Bundle webBundle = new Bundle();
            // The web view's address comes from the "redirectUrl" extra rather than from "link".
            webBundle.putString("url", intent.getStringExtra("redirectUrl"));
            DesktopActivityManager.getInstance().openWebView(context, webBundle);
            break;
        default:
            break;
        }
    }
}
