/*
 * Marks the activity's assignment as succeeded and broadcasts "assign_task_action" when the assign
 * request returns without error.
 */
package com.meltavex.estate.android.transaction.task;

import android.content.Intent;

import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

class AssignTaskResponse extends INetResponse
{

    /**
     * Must be set before a response arrives, because handleResult reads it with no null check.
     */
    TaskEditActivity activity;

    @Override
    public void handleResult(INetRequest nr, JsonValue jsonRoot)
    {
        // The loading view is hidden before the error check, so it also clears after a failed
        // request.
        activity.hideLoading();
        if (Methods.noError((JsonObject)jsonRoot))
        {
            activity.assignSucceeded = true;
            Intent it = new Intent();
            it.setAction("assign_task_action");
            activity.sendBroadcast(it);
        }
    }

}
