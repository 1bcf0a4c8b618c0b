/*
 * Reacts to the app's outgoing-call broadcast by starting LogCallOutService with the dialled
 * number. It does so only for a logged-in user and a number that is still non-empty after
 * cleaning.
 */
package com.meltavex.estate.android.dialerlisten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.LogCallOutService;
import com.meltavex.estate.android.utils.PhoneUtils;

public class LogCallOutgoingCallReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("LogCallOutgo" + "...Reciver", "onReceive");
        if (intent.getAction().equals("com.meltavex.estate.android.out_going_call_action")) {
            String phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            // The cleaned value is what both the emptiness check and the service extra receive.
            phoneNumber = PhoneUtils.keepDigitsOnly(phoneNumber);
            if (ModuleProvider.getInstance().getLoginRepo().isLoggedIn() && !TextUtils.isEmpty(phoneNumber)) {
                // 启动外呼记录服务
                Intent serviceIntent = new Intent(EstateApplication.getContext(), LogCallOutService.class);
                serviceIntent.putExtra("call_number", phoneNumber);

                // From Android O, a service started from the background must go through
                // startForegroundService, and the started service then has to call startForeground
                // promptly or the system stops it.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    EstateApplication.getContext().startForegroundService(serviceIntent);
                } else {
                    EstateApplication.getContext().startService(serviceIntent);
                }
            }
        }
    }
}
