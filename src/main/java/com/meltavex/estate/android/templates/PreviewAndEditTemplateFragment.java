package com.meltavex.estate.android.templates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a transaction template's tasks (hosted by PreviewAndEditTemplateActivity, opened through
 * TransactionManager). With "isEdited" a long press drops a task and Save stores the task list
 * (/transaction/template/edit, then "update_a_template"); otherwise, for a transaction
 * ("transactionId"), Use applies the template (/transaction/task/init, then "finish_self_action").
 */
public class PreviewAndEditTemplateFragment extends BaseFragment {

    private TemplateModel template;
    private long transactionId;
    private boolean isEdited;
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView actionButton;

    @Override
    public void onEnterCreated(Bundle savedInstance) {
        super.onEnterCreated(savedInstance);
        template = arguments.getParcelable("template");
        if (template == null) {
            template = new TemplateModel();
        }
        transactionId = arguments.getLong("transactionId", 0);
        isEdited = arguments.getBoolean("isEdited", false);
    }

    @Override
    public String getPageTitle() {
        return template != null && template.templateName != null ? template.templateName : "";
    }

    @Override
    public View createTitleView(Context context, ViewGroup parent) {
        if (actionButton == null) {
            String text = getHostResources().getString(isEdited ? R.string.text_save_btn : R.string.template_use);
            actionButton = TitleBarUtils.createLeftTextButton(context, text);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEdited) {
                        saveTemplate();
                    } else if (transactionId > 0) {
                        applyTemplate();
                    }
                }
            });
        }
        return actionButton;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View root = inflater.inflate(R.layout.template_preview_layout, container, false);
        ListView listView = (ListView) root.findViewById(R.id.template_task_list);
        adapter = new ArrayAdapter<>(getHostActivity(), android.R.layout.simple_list_item_1, rows);
        listView.setAdapter(adapter);
        if (isEdited) {
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    template.tasks.remove(position);
                    showTasks();
                    return true;
                }
            });
        }
        showTasks();
        if (template.id > 0) {
            loadTemplate();
        }
        return root;
    }

    private void showTasks() {
        rows.clear();
        for (TemplateTask task : template.tasks) {
            rows.add(task.assignedRoleStr == null ? task.taskName : task.taskName + " (" + task.assignedRoleStr + ")");
        }
        adapter.notifyDataSetChanged();
    }

    private void loadTemplate() {
        showLoadingView();
        ServiceProvider.getTransactionTemplate(template.id, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue value) {
                hideLoadingView();
                if (value instanceof JsonObject && Methods.noError((JsonObject) value)) {
                    final JsonObject data = ((JsonObject) value).getJsonObject("data");
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            if (data != null) {
                                template.fromJson(data);
                                showTasks();
                            }
                        }
                    });
                }
            }
        });
    }

    private void saveTemplate() {
        showLoadingView();
        ServiceProvider.editTransactionTemplate(template.id, template.tasksToJson(), new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue value) {
                hideLoadingView();
                if (value instanceof JsonObject && Methods.noError((JsonObject) value)) {
                    Intent intent = new Intent("update_a_template");
                    intent.putExtra("templateId", template.id);
                    intent.putExtra("templateName", template.templateName);
                    getHostActivity().sendBroadcast(intent);
                    finishPage();
                }
            }
        });
    }

    private void applyTemplate() {
        showLoadingView();
        ServiceProvider.initTransactionTask(new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue value) {
                hideLoadingView();
                if (value instanceof JsonObject && Methods.noError((JsonObject) value)) {
                    getHostActivity().sendBroadcast(new Intent("finish_self_action"));
                    finishPage();
                }
            }
        }, transactionId, template.id);
    }

    private void finishPage() {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                getHostActivity().setResult(Activity.RESULT_OK);
                getHostActivity().finish();
            }
        });
    }
}
