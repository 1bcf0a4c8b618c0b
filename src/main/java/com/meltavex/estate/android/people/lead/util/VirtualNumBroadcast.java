/*
 * Sends a broadcast from the application context with action action_for_virtual_num, carrying the
 * given type as the int extra type_param.
 */
package com.meltavex.estate.android.people.lead.util;

import android.content.Intent;
import android.os.Bundle;

import com.meltavex.estate.android.EstateApplication;

public class VirtualNumBroadcast {

    public static void sendVirtualNumBroadcast(int type) {
        Intent intentRxBus = new Intent("action_for_virtual_num");
        Bundle bundle = new Bundle();
        bundle.putInt("type_param", type);
        intentRxBus.putExtras(bundle);
        EstateApplication.getContext().sendBroadcast(intentRxBus);
    }
}
