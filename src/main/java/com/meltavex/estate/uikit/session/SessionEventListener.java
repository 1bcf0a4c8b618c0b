/*
 * Callback contract for a tap and a long press on a chat message; each call gets the context and
 * the message that was touched.
 */
package com.meltavex.estate.uikit.session;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface SessionEventListener {
    void onMessageClick(Context context, IMMessage message);

    void onMessageLongClick(Context context,IMMessage message);
}
