/*
 * Handles phone broadcasts. An outgoing-call broadcast is sent on, with the dialled number, to the
 * outgoing-call log receiver. Any other action makes sure the shared CustomePhoneStateListener is
 * registered for call-state changes.
 */
package com.meltavex.estate.android.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.meltavex.estate.android.EstateApplication;

public class PhoneReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            String phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
            Intent forwardIntent = new Intent();
            forwardIntent.putExtra("android.intent.extra.PHONE_NUMBER", phoneNumber);
            forwardIntent.setAction("com.meltavex.estate.android.out_going_call_action");
            forwardIntent.setComponent(new ComponentName(EstateApplication.getContext(), "com.meltavex.estate.android.dialerlisten.LogCallOutgoingCallReciver"));
            // An ordered broadcast with no required permission. The explicit component means only
            // that one receiver class gets it.
            EstateApplication.getContext().sendOrderedBroadcast(forwardIntent, null);
            return;
        }
        // Setting the flag keeps later broadcasts from registering the same listener again.
        if (!CustomePhoneStateListener.getInstance().isListening()) {
            ((TelephonyManager) EstateApplication.getContext().getSystemService("phone")).listen(CustomePhoneStateListener.getInstance(), PhoneStateListener.LISTEN_CALL_STATE);
            CustomePhoneStateListener.getInstance().setListening(true);
        }
    }
}
