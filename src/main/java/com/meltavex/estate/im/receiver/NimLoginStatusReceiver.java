/*
 * Passes each broadcast carrying one of the three retry-login actions to the handler given at
 * construction. The receiver hears nothing until register is called with a Context, which adds it
 * with a filter for exactly those actions.
 */
package com.meltavex.estate.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class NimLoginStatusReceiver extends BroadcastReceiver {

    public interface ILoginStatusHandler {
        void handleStatus(Intent intent);
    }

    private ILoginStatusHandler handler;

    public NimLoginStatusReceiver(ILoginStatusHandler handler) {
        this.handler = handler;
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("retry_login_fail");
        filter.addAction("retry_login_connecting");
        filter.addAction("retry_login_success");
        context.registerReceiver(NimLoginStatusReceiver.this, 
                                 filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null handler makes the receiver drop every broadcast silently.
        if(null != this.handler) {
            this.handler.handleStatus(intent);
        }
    }
}
