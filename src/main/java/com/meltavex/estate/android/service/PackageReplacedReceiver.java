/*
 * Receives a broadcast and reads its action, plus the package name of its component when the
 * intent names one, into locals; it takes no further action.
 */
package com.meltavex.estate.android.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class PackageReplacedReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ComponentName componentName = intent.getComponent();
        String packageName = componentName == null ? null : componentName.getPackageName();
    }
}
