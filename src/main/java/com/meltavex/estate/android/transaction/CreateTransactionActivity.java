/*
 * Hosts the first creation page and closes itself when the
 * "intent_filter_transaction_create_success" broadcast arrives, which the second step sends after
 * the server accepts a new transaction. The receiver is registered in onCreate and removed in
 * onDestroy.
 */
package com.meltavex.estate.android.transaction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

public class CreateTransactionActivity extends TerminalIAcitvity {

    private BroadcastReceiver successReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        successReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                CreateTransactionActivity.this.finish();
            }
        };
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        ContextCompat.registerReceiver(this, successReceiver, new IntentFilter("intent_filter_transaction_create_success"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check guards the unregister call, which throws for a receiver that was never
        // registered.
        if (successReceiver != null) {
            unregisterReceiver(successReceiver);
        }
    }


}
