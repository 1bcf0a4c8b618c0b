/*
 * Task action that opens the lead task editor and logs a tap event. When the editor returns a task
 * as JSON, the action sends it to the conversation as a custom task message with fallback text and
 * logs a completion event.
 */
package com.meltavex.estate.uikit.session.actions;

import android.app.Activity;
import android.content.Intent;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.task.EditLeadTaskFragment;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.im.session.extension.TaskChatAttachment;
import com.meltavex.estate.utils.json.JsonObject;

public class TaskAction extends BaseAction {

    public TaskAction() {
        super(R.drawable.chat_publisher_task_selector, R.string.tasks);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The value 8 matches what onClick passes to makeRequestCode.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {

            // A missing intent means there is nothing to send, and the completion event is not
            // logged.
            if (data == null) {
                return;
            }
            // The attachment is created with 1 before the extra is checked; if the check below
            // fails, the attachment is simply discarded.
            TaskChatAttachment attachment = new TaskChatAttachment(1);
            // Only a non-null JsonObject under "task_data" passes, so the cast below cannot fail.
            if (data.getSerializableExtra("task_data") == null || !(data.getSerializableExtra("task_data") instanceof JsonObject)) {
                return;
            }
            attachment.parseData((JsonObject) data.getSerializableExtra("task_data"));
            // The localized task string serves as the message's text content alongside the
            // attachment.
            IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), EstateApplication.getContext().getResources().getString(R.string.nim_message_task), attachment);
            sendMessage(message);
            GaProvider.logFirebaseEvent("Chat_list", "Chat_chatlist_addtask_done");
        }
    }

    @Override
    public void onClick() {
        GaProvider.logFirebaseEvent("Chat_list", "Chat_chatlist_addtask");
        // Passes the container's activity and lastTime, the request code built from 8, and the
        // value 2 to the task editor.
        EditLeadTaskFragment.startWithLeadForResult(getContainer().activity,getContainer().lastTime, makeRequestCode(8), 2);
    }
}
