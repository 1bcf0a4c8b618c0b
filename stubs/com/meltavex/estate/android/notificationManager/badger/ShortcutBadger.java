// Stand-in for ShortcutBadger (me.leolin:ShortcutBadger, not served): sets the launcher icon's
// unread count through the generic BADGE_COUNT_UPDATE broadcast that launchers listen for.
package com.meltavex.estate.android.notificationManager.badger;

import android.content.Context;
import android.content.Intent;

public final class ShortcutBadger {

    private ShortcutBadger() {
    }

    public static boolean applyCount(Context context, int badgeCount) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return false;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", Math.max(badgeCount, 0));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
        return true;
    }
}
