/*
 * Closes this screen when the app broadcasts intent_filter_transaction_create_success. The
 * receiver is registered in onCreate before the base class runs its setup, and it is removed in
 * onDestroy.
 */
package com.meltavex.estate.android.templates;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

public class PreviewAndEditTemplateActivity extends TerminalIAcitvity {

    private BroadcastReceiver createSuccessReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        createSuccessReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerAppReceiver(createSuccessReceiver, new IntentFilter("intent_filter_transaction_create_success"));
        super.onCreate(savedInstanceState);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Android 13 (TIRAMISU) and later accept an export flag. RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app, while older versions only have the two-argument
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens without onCreate having assigned the
        // receiver.
        if(createSuccessReceiver !=null){
            unregisterReceiver(createSuccessReceiver);
        }
    }
}
