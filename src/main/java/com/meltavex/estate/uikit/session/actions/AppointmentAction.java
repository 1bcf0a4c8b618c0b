/*
 * Chat input action that opens the appointment editor and, when the editor returns data, sends
 * that appointment into the current conversation as a custom message with readable fallback text.
 * Analytics events are logged both when the editor is opened and when the message is sent.
 */
package com.meltavex.estate.uikit.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.appointment.EditAppointmentFragment;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.im.session.extension.AppointmentChatAttachment;
import com.meltavex.estate.utils.json.JsonObject;

public class AppointmentAction extends BaseAction {
    public AppointmentAction() {
        super(R.drawable.chat_publisher_appt_selector, R.string.appointment_title);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Compares against the plain value 9, the same number onClick hands to makeRequestCode; a
        // result arriving under any other code is ignored.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {

            // A missing intent or a missing "data" extra means there is nothing to send, so the
            // method returns before the done event is logged.
            if (data == null || data.getSerializableExtra("data") == null) {
                return;
            }
            // The attachment is built with 2, the same value onClick passes to the editor, and is
            // then filled from the returned JsonObject.
            AppointmentChatAttachment attachment = new AppointmentChatAttachment(2);
            attachment.parseData((JsonObject) data.getSerializableExtra("data"));
            // The localized appointment string becomes the message's text content, shown alongside
            // the custom attachment.
            IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), EstateApplication.getContext().getResources().getString(R.string.nim_message_appt), attachment);
            sendMessage(message);
            GaProvider.logFirebaseEvent("Chat_list", "Chat_chatlist_addappt_done");
        }
    }

    @Override
    public void onClick() {
        GaProvider.logFirebaseEvent("Chat_list", "Chat_chatlist_addappt");
        EditAppointmentFragment.startForResult(getContainer().activity, getContainer().lastTime, null, 2, makeRequestCode(9));
    }
}
