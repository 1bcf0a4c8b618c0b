/*
 * Vertical layout that shows how many tasks are pending and opens the task list when its cell is
 * tapped. The count view and cell are found in onFinishInflate, so the inflated layout must
 * contain both ids, and updateTaskCount should not run before inflation finishes. Count updates
 * may come from any thread and are posted to the UI thread of the app activity.
 */
package com.meltavex.estate.android.chime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.utils.GaProvider;

public class TasksView extends LinearLayout {

    private TextView taskCountView;
    private View tasksCell;

    public TasksView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Positive counts are shown as digits, for example 3 shows "3"; zero or a negative count
     * leaves the text empty.
     */
    private void setTaskCount(long count) {
        if (count > 0) {
            taskCountView.setText(count + "");
        } else {
            taskCountView.setText("");
        }
    }

    public void updateTaskCount(final int count) {
        // Posts through the activity returned by VarComponent, not this view's own context.
        VarComponent.getAppActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setTaskCount(count);
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        taskCountView = (TextView) findViewById(R.id.tv_chime_follow_ups_task_count);
        tasksCell = findViewById(R.id.tasks_cell);
        // A tap opens the combined screen on its tasks tab and logs two analytics events.
        tasksCell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TasksAndApptsFragment.launch(getContext(), TasksAndApptsFragment.TYPE_TASKS);
                GaProvider.trackEvent("Chime_Task", "Click Task Number");
                GaProvider.logFirebaseEvent("Chime_task", "Task_number");
            }
        });
    }
}
