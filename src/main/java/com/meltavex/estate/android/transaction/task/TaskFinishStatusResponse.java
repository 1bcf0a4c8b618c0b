/*
 * Handles the server reply to changing a task's finished state; the task field must be set before
 * the reply arrives.
 */
package com.meltavex.estate.android.transaction.task;

import android.content.Intent;

import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

final class TaskFinishStatusResponse extends INetResponse {

    TaskInfo task;

    @Override
    public void handleResult(INetRequest req, JsonValue response) {
        // The cast is unchecked, so a reply that is not a JsonObject throws ClassCastException
        // here.
        JsonObject jsonObject = (JsonObject) response;
        // Only an error-free reply flips finishFlag and broadcasts the task id.
        if (Methods.noError(jsonObject)) {
            // Toggles rather than reading a state from the reply, so the local flag flips relative
            // to its current value on each error-free reply.
            task.finishFlag = !task.finishFlag;
            final Intent intent = new Intent();
            intent.setAction("finish_task_action");
            intent.putExtra("task_id", task.id);
            VarComponent.getAppActivity().sendBroadcast(intent);
        }
    }
}
