/*
 * Posts app notifications and tracks their ids in static per-category lists so that groups of them
 * can be cancelled later. showNotification files each id through classifyAndRecord, builds a
 * notification suited to the OS version and posts it on the application handler. clearIds,
 * cancelNotification and cancelAllNotifications cancel through the same lazily fetched
 * NotificationManager and prune the lists. The shared instance is created when the class loads,
 * using the application context.
 */
package com.meltavex.estate.android.notificationManager;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.desktop.BadgerUpdateService;
import com.meltavex.estate.android.utils.Config;

import java.util.ArrayList;
import java.util.List;

public class NotificationHelper {
    private static NotificationHelper instance = new NotificationHelper(EstateApplication.getContext());
    /**
     * Shared by every caller through static fields; each list holds a notification id at most
     * once, because every add in classifyAndRecord is guarded by a contains check.
     */
    public static List<Integer> typeEightIds = new ArrayList();
    public static List<Integer> typeFiveIds = new ArrayList();
    public static List<Integer> typeFourIds = new ArrayList();
    public static List<Integer> typeSeventeenIds = new ArrayList();
    public static List<Integer> typeSixIds = new ArrayList();
    public static List<Integer> typeThreeIds = new ArrayList();
    public static List<Integer> typeTwoIds = new ArrayList();
    private Context context;
    private NotificationManager notificationManager;

    /**
     * Chooses a list from pushType and, for pushType 6, from notificationTypeId; e.g. pushType 6
     * with type id 14 lands in typeFiveIds, and with 15, 18 or 19 in typeTwoIds. Unlisted
     * combinations record nothing, though the notification is still shown.
     */
    private void classifyAndRecord(int pushType, int notificationId, int notificationTypeId) {

        switch (pushType) {
            case 2:
                if (!typeTwoIds.contains(notificationId)) {
                    typeTwoIds.add(notificationId);
                    return;
                }
                return;
            case 5:
                if (!typeFiveIds.contains(notificationId)) {
                    typeFiveIds.add(notificationId);
                    return;
                }
                return;
            case 6:
                switch (notificationTypeId) {
                    case 2:
                    case 5:
                    case 6:
                    case 20:
                    case 21:
                    case 22:
                        if (!typeSixIds.contains(notificationId)) {
                            typeSixIds.add(notificationId);
                            return;
                        }
                        return;
                    case 4:
                        if (!typeFourIds.contains(notificationId)) {
                            typeFourIds.add(notificationId);
                            return;
                        }
                        return;
                    case 11:
                    case 12:
                    case 27:
                    case 28:
                    case 31:
                    case 32:
                        if (!typeThreeIds.contains(notificationId)) {
                            typeThreeIds.add(notificationId);
                            return;
                        }
                        return;
                    case 14:
                        if (!typeFiveIds.contains(notificationId)) {
                            typeFiveIds.add(notificationId);
                            return;
                        }
                        return;
                    case 15:
                        if (!typeTwoIds.contains(notificationId)) {
                            typeTwoIds.add(notificationId);
                            return;
                        }
                        return;
                    case 17:
                        if (!typeSeventeenIds.contains(notificationId)) {
                            typeSeventeenIds.add(notificationId);
                            return;
                        }
                        return;
                    case 18:
                    case 19:
                        if (!typeTwoIds.contains(notificationId)) {
                            typeTwoIds.add(notificationId);
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 8:
                if (!typeEightIds.contains(notificationId)) {
                    typeEightIds.add(notificationId);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public static NotificationHelper getInstance() {
        return instance;
    }

    private NotificationManager getNotificationManager() {
        // Fetched on first use and cached for later calls.
        if (this.notificationManager == null) {
            this.notificationManager = (NotificationManager) this.context.getSystemService("notification");
        }
        return this.notificationManager;
    }

    private int getSmallIcon(int resourceId) {
        // From Lollipop on, the passed resource is ignored and the fixed alpha icon is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.notification_icon_alpha;
        }
        return resourceId;
    }

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void cancel(int id) {
        getNotificationManager().cancel(id);
    }

    /**
     * Does nothing for a null or empty list, so the matching static list is then not cleared
     * either. The type codes do not follow the list names: 1 clears typeFiveIds, 5 clears
     * typeSeventeenIds, and codes outside 1 to 6 clear nothing.
     */
    public void clearIds(List<Integer> list, int type) {
        if (list != null && list.size() > 0) {
            for (Integer notificationId : list) {
                if (notificationId != null) {
                    // Passing false skips removeId, so no static list is edited while this loop
                    // may be iterating one of them; the matching list is instead cleared in one
                    // step below.
                    cancelNotification(notificationId, false);
                }
            }
            switch (type) {
                case 1:
                    typeFiveIds.clear();
                    return;
                case 2:
                    typeTwoIds.clear();
                    return;
                case 3:
                    typeThreeIds.clear();
                    return;
                case 4:
                    typeFourIds.clear();
                    return;
                case 5:
                    typeSeventeenIds.clear();
                    return;
                case 6:
                    typeSixIds.clear();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Uses the Integer overload of remove, so ids are removed by value rather than by index; a
     * null id is ignored.
     */
    public void removeId(Integer id) {
        if (id != null) {
            typeTwoIds.remove(id);
            typeFiveIds.remove(id);
            typeThreeIds.remove(id);
            typeFourIds.remove(id);
            typeSeventeenIds.remove(id);
            typeSixIds.remove(id);
        }
    }

    /**
     * Only when isHandledOrOpen is true does this also drop the id from the tracking lists, which
     * lets clearIds cancel while it iterates a list.
     */
    public void cancelNotification(Integer notificationId, boolean isHandledOrOpen) {
        if (notificationId != null) {
            cancel(notificationId.intValue());
        }
        if (isHandledOrOpen) {
            removeId(notificationId);
        }
    }

    public void cancelAllNotifications() {
        // Cancels every notification this app has shown, then empties all seven lists, including
        // typeEightIds.
        getNotificationManager().cancelAll();
        typeTwoIds.clear();
        typeFiveIds.clear();
        typeThreeIds.clear();
        typeFourIds.clear();
        typeEightIds.clear();
        typeSixIds.clear();
        typeSeventeenIds.clear();
    }

    @RequiresApi(api = 26)
    public Notification createDefaultNotification() {
        // Registers the channel before the builder refers to its id; calling this again with the
        // same id updates the existing channel rather than adding another.
        NotificationChannel channel = new NotificationChannel("notification", "chime", NotificationManager.IMPORTANCE_HIGH);
        getNotificationManager().createNotificationChannel(channel);
        return new Notification.Builder(this.context, "notification").getNotification();
    }

    @SuppressLint("NewApi")
    public void showNotification(final int notificationId, int smallIconId, int largeIconId, String name, String alert, String content, boolean isSound, boolean isVibrate, Intent intent, int type, String schema) {
        PendingIntent pendingIntent;
        // A missing pushType defaults to 0, which classifyAndRecord ignores; notificationTypeId
        // arrives as a string and is parsed to an int.
        int pushType = intent.getIntExtra("pushType", 0);
        int notificationTypeId = Integer.parseInt(intent.getStringExtra("notificationTypeId"));
        classifyAndRecord(pushType, notificationId, notificationTypeId);
        // Type 0 makes a tap open an activity, 1 sends a broadcast, and any other value leaves the
        // notification without a content intent. With request code 0 and FLAG_UPDATE_CURRENT, an
        // intent matching an earlier one in action, data and component reuses that PendingIntent,
        // with its extras replaced by these.
        switch (type) {
            case 0:
                pendingIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;
            case 1:
                pendingIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                break;
            default:
                pendingIntent = null;
                break;
        }
        Notification.Builder builder = null;
        // Up to Jelly Bean the builder shows plain text. Later versions add BigTextStyle so long
        // content can expand. From O the builder must name a channel, so channel_1 is registered
        // first.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            builder = new Notification.Builder(this.context).setSmallIcon(getSmallIcon(smallIconId)).setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), largeIconId)).setTicker(alert).setAutoCancel(true).setContentIntent(pendingIntent).setContentTitle(name).setContentText(content).setDefaults(20);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this.context).setSmallIcon(getSmallIcon(smallIconId)).setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), largeIconId)).setTicker(alert).setAutoCancel(true).setContentIntent(pendingIntent).setContentTitle(name).setStyle(new Notification.BigTextStyle().bigText(content)).setContentText(content).setDefaults(20);
        } else {
            NotificationChannel channel = new NotificationChannel("channel_1", "chime", NotificationManager.IMPORTANCE_HIGH);
            getNotificationManager().createNotificationChannel(channel);
            builder = new Notification.Builder(this.context, "channel_1").setSmallIcon(getSmallIcon(smallIconId)).setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), largeIconId)).setTicker(alert).setAutoCancel(true).setContentIntent(pendingIntent).setContentTitle(name).setStyle(new Notification.BigTextStyle().bigText(content)).setContentText(content).setDefaults(20);
        }
        // Setting the accent color requires Lollipop or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(this.context.getResources().getColor(R.color.common_color_6699b0));
        }
        // The vibration pattern comes from Config.delays and is set only when requested.
        if (isVibrate) {
            builder.setVibrate(Config.delays);
        }
        // Points at the app's raw shake resource through an android.resource URI built from the
        // package name and the resource id.
        if (isSound) {
            builder.setSound(Uri.parse("android.resource://" + EstateApplication.getContext().getPackageName() + "/" + R.raw.shake));
        }

        // The lambda below needs an effectively final reference to the builder.
        final Notification.Builder finalBuilder = builder;
        // Building and posting run later on the application handler's thread, and any exception
        // there is printed rather than thrown to the caller.
        EstateApplication.getApplicationHandler().post(() -> {
            try {
                Notification notification = finalBuilder.getNotification();
                getNotificationManager().notify(notificationId, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // Runs right away, without waiting for the posted notify above.
        BadgerUpdateService.updateBadgeCount();
    }
}
