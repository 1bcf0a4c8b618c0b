/*
 * Template action that opens the text selection screen, tagged as coming from chat SMS, and logs a
 * tap event.
 */
package com.meltavex.estate.uikit.session.actions;

import android.content.Intent;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.text.TextSelectActivity;
import com.meltavex.estate.android.utils.GaProvider;

public class SmsAction extends BaseAction {
    public SmsAction() {
        super(R.drawable.chat_publisher_sms_selector, R.string.virtual_message_template);
    }

    @Override
    public void onClick() {

        Intent intent = new Intent(getContainer().activity, TextSelectActivity.class);
        intent.putExtra("from", "from_chat_sms");
        // Started with the plain code 10 rather than a code from makeRequestCode, and this class
        // defines no onActivityResult.
        getContainer().activity.startActivityForResult(intent, 10);
        GaProvider.logFirebaseEvent("Chat_list", "Chat_chatlist_sms");
    }
}
