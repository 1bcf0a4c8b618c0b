/*
 * Builds broadcast receivers that turn each broadcast into a Handler message carrying an unread
 * count, so whoever owns the Handler can refresh its display on that Handler's thread. Every
 * receiver made here shares the one Handler in the public field, which can be swapped or set to
 * null later. Each getter returns a new receiver, so the caller has to keep that same instance to
 * unregister it.
 */
package com.meltavex.estate.android.desktop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.meltavex.estate.android.core.SettingManager;

public class CountBroadcastReceiver {
    public Handler handler;
    public CountBroadcastReceiver(Handler handler) {
        this.handler = handler;
    }
    public BroadcastReceiver getCommunicationCountReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final Message msg = new Message();
                // what = 2 tags the Commu count. The count is read when the broadcast arrives, not
                // when the receiver is built.
                msg.what = 2;
                msg.arg1 = SettingManager.getInstance().getCommuUnreadCount();
                // With a null handler the update is dropped and nothing is sent.
                if(handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };
    }

    public BroadcastReceiver getNewLeadCountReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                final Message msg = new Message();
                // what = 1 tags the new-lead count so the handler can tell it apart from the Commu
                // message.
                msg.what = 1;
                msg.arg1 = SettingManager.getInstance().getNewLeadUnreadCount();
                if(handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };
    }
}
