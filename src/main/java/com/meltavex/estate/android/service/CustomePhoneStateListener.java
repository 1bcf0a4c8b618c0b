/*
 * Turns telephony call-state changes into broadcasts inside the app, using one listener instance
 * for the whole process. PhoneReceiver registers this instance with TelephonyManager and uses the
 * listening flag so that it registers only once per process. On idle, the listener sends explicit
 * broadcasts to two named receiver classes. On ringing and off-hook, it sends broadcasts limited
 * to this package that carry the phone number, and ringing also shows a lead overlay through
 * DialerTimelineUtil.
 */
package com.meltavex.estate.android.service;

import android.content.ComponentName;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.dialerlisten.DialerTimelineUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class CustomePhoneStateListener extends PhoneStateListener {
    /**
     * A flag only: setting it neither registers nor unregisters anything. It starts false in each
     * new process, because the instance lives in a static holder.
     */
    private AtomicBoolean listening = new AtomicBoolean(false);

    /**
     * Holder idiom: the instance is created the first time getInstance runs, and class
     * initialization makes sure that happens once.
     */
    private static class Singleton {
        private static final CustomePhoneStateListener INSTANCE = new CustomePhoneStateListener();

        private Singleton() {
        }
    }

    private CustomePhoneStateListener() {
    }

    public static CustomePhoneStateListener getInstance() {
        return Singleton.INSTANCE;
    }

    public boolean isListening() {
        return this.listening.get();
    }

    public void setListening(boolean listening) {
        this.listening.set(listening);
    }

    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        Intent intent;
        switch (state) {
            // Sends the same Intent twice, changing only the component, so each named receiver
            // gets its own explicit idle broadcast. No phone number is attached in this case.
            case TelephonyManager.CALL_STATE_IDLE:
                intent = new Intent();
                intent.setAction("com.meltavex.estate.android.call_state_idle_action");
                intent.setComponent(new ComponentName(EstateApplication.getContext(), "com.meltavex.estate.android.people.lead.timeline.detail.logcall.LogCallRecevingCallReciver"));
                EstateApplication.getContext().sendBroadcast(intent);
                intent.setComponent(new ComponentName(EstateApplication.getContext(), "com.meltavex.estate.android.people.lead.timeline.detail.logcall.LogCalIdleReciver"));
                EstateApplication.getContext().sendBroadcast(intent);
                return;
            case TelephonyManager.CALL_STATE_RINGING:
                intent = new Intent();
                intent.setAction("com.meltavex.estate.android.received_call_action");
                intent.setPackage(EstateApplication.getContext().getPackageName());
                intent.putExtra("android.intent.extra.PHONE_NUMBER", incomingNumber);
                // Limited to this app's package, like the off-hook case, so the receivers in this
                // app registered for the action (the call-recording player pauses on it) get it.
                EstateApplication.getContext().sendBroadcast(intent);
                // Shows the calling lead's name over the incoming-call screen.
                DialerTimelineUtil.showLeadPhoneOverlay(incomingNumber);
                return;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // No component is set, so this broadcast reaches any receiver in this app's
                // package registered for the action.
                intent = new Intent();
                intent.setPackage(EstateApplication.getContext().getPackageName());
                intent.putExtra("android.intent.extra.PHONE_NUMBER", incomingNumber);
                intent.setAction("com.meltavex.estate.android.call_off_hook_action");
                EstateApplication.getContext().sendBroadcast(intent);
                return;
            default:
                return;
        }
    }
}
