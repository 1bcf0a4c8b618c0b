/*
 * Handles the server reply to deleting a task and does nothing unless the reply reports no error.
 * On success it posts work to the application handler. That work removes the child at
 * groupPosition/childPosition from the adapter and broadcasts "delete_task_action" carrying the
 * task's id. All four fields must be set before the reply arrives.
 */
package com.meltavex.estate.android.transaction.task;

import android.content.Intent;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.std.LineItemExpListAdapter;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonValue;

final class TaskDeleteResponse extends INetResponse {

    LineItemExpListAdapter adapter;
    int groupPosition;
    int childPosition;
    TaskInfo taskInfo;

    @Override
    public void handleResult(INetRequest request, JsonValue response) {
        if (Methods.noError(response)) {
            EstateApplication.getApplicationHandler().post(new Runnable() {

                @Override
                public void run() {
                    adapter.removeChild(groupPosition, childPosition);
                    Intent intent = new Intent("delete_task_action");
                    intent.putExtra("task_id", taskInfo.id);
                    VarComponent.getAppActivity().sendBroadcast(intent);
                }
            });
        }
    }
}
