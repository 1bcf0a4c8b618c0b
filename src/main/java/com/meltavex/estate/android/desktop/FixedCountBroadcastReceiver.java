/*
 * On any broadcast, sends a message with what = 3 and arg1 fixed at 1 to the Handler of the linked
 * CountBroadcastReceiver, without reading any stored count.
 */
package com.meltavex.estate.android.desktop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class FixedCountBroadcastReceiver extends BroadcastReceiver {
    /**
     * Must be assigned before a broadcast is delivered, because onReceive reads its handler field
     * directly.
     */
    CountBroadcastReceiver receiver;
    @Override
    public void onReceive(Context context, Intent intent) {
        Message msg = new Message();
        msg.what = 3;
        msg.arg1 = 1;
        if(receiver.handler != null) {
            receiver.handler.sendMessage(msg);
        }
    }
}
