/*
 * Shows a lead's to-dos (tasks, appointments and showing requests) in a list headed by a
 * smart-plan status row. On a newly inflated view it binds the cached JSON for the lead, then
 * fetches fresh data. Each good reply is bound to the adapter and header, cached under the lead
 * id, and announced on the event bus. Item clicks store the chosen task or appointment in fields
 * that the delete confirmations later read. Deletes call the service, broadcast the change and
 * remove the row locally rather than reloading. A "to_do_update" bus event reloads the list and
 * carries over the adapter's expansion flags.
 */
package com.meltavex.estate.android.people.lead.timeline.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.lead.appointment.AppointmentItem;
import com.meltavex.estate.android.people.lead.appointment.EditAppointmentFragment;
import com.meltavex.estate.android.people.lead.detail.adapter.ToDosRecyclerAdapter;
import com.meltavex.estate.android.people.lead.detail.model.LeadTodosInfo;
import com.meltavex.estate.android.people.lead.detail.model.SmartPlanPreview;
import com.meltavex.estate.android.people.lead.dripmail.detail.SmartPlanListActivity;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.task.EditLeadTaskFragment;
import com.meltavex.estate.android.transaction.task.TaskInfo;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Lead detail to-dos tab fragment
 */

public class LeadToDosFragment extends BaseFragment {

    List<String> todoList = new LinkedList<>();
    /**
     * Stays 0 when the arguments carry no "lead_id". It is used both as the request parameter and
     * as the cache key for this lead's to-dos.
     */
    private long leadId = 0;
    /**
     * Only set through setSmartPlanData, and only read when the smart-plan row opens
     * SmartPlanListActivity.
     */
    private int leadType = 0;
    private Context context;
    // 加载时是否显示 loading
    private boolean needsRefresh = false;

    private XRecyclerView recyclerView;
    private ToDosRecyclerAdapter adapter;

    private View rootView;
    /**
     * Latest parsed reply from either the cache or the network. It stays null when parsing yields
     * nothing.
     */
    private LeadTodosInfo todosInfo = null;
    private ArrayList<SmartPlanPreview> smartPlanList;

    // adapter传过来的参数
    private long taskId = 0;
    /**
     * Id of the last clicked appointment or request. Both appointment delete paths send this
     * value, so it must be set by the click that opened the dialog.
     */
    private long appointmentId = 0;
    /**
     * Set by onTaskClick. deleteTask reads it for adapter removal and for its finishFlag.
     */
    private TaskInfo selectedTask = null;
    /**
     * Set by both appointment and request clicks. The delete callbacks hand it to the adapter to
     * remove that row.
     */
    private AppointmentItem selectedAppointment = null;

    // 记录 Appointment 是否展开过
    private boolean expandAppointments = false;
    // 记录 Task 是否接收过
    private boolean expandTasks = false;

    // smart plan
    private CommonCenterDialog confirmDialog;
    private TextView smartTitle;
    private RelativeLayout smartPlanContainer;
    private TextView smartPlanStatus;
    private View smartPlanView;

    /**
     * Subscribed once per inflated root in onViewCreated and disposed in onEnterDestroyed.
     */
    private Disposable busSubscription;

    /**
     * True only when onCreateView inflated a new root. It gates initViews, the initial loads and
     * the bus subscription, so a view rebuilt from the kept root neither repeats setup nor
     * subscribes twice.
     */
    private boolean firstLoad = true;

    private void onDeleteTaskConfirmed() {
        deleteTask();
    }

    private void onDeleteAppointmentConfirmed() {
        cancelAppointment();
    }

    /**
     * Copies the adapter's current expansion flags into the fields that handleTodosResponse passes
     * to setData, so the reloaded list keeps its groups opened. Setting needsRefresh makes
     * loadTodos show the loading view for this reload.
     */
    private void onBusEvent(Object event) throws Exception {
        if (event.equals("to_do_update")) {
            needsRefresh = true;
            expandAppointments = adapter.finishedTasksExpanded;
            expandTasks = adapter.overdueApptsExpanded;
            loadTodos();
        }
    }


    private void handleTodosResponse(JsonValue response, boolean fromCache) {
        // The cast needs a JSON object. loadCachedTodos checks this before calling, while the
        // network path relies on Methods.noError having passed.
        todosInfo = LeadTodosInfo.fromJson(((JsonObject) response).getJsonObject("data"));
        // For users who must not see requests, showingRequests is emptied before binding. This
        // applies to cached and fresh data alike, so neither can show them.
        if (ModuleProvider.getInstance().getUserRepo().getCurrentUser().shouldHideRequests()) {
            if (todosInfo != null && todosInfo.showingRequests != null)
                todosInfo.showingRequests.clear();
        }
        // Only the cache path changes needsRefresh. If the cache parses to null, the network load
        // that follows shows the loading view; a usable cache lets it refresh silently.
        if (fromCache) {
            needsRefresh = todosInfo == null;
        }
        // The reply may arrive on a network callback thread, so binding is posted to the UI thread
        // and is skipped once the fragment is detached.
        runOnUiThreadIfAttached(new Runnable() {
            public void run() {
                bindSmartPlan(todosInfo);
                adapter.setData(todosInfo, expandTasks, expandAppointments);
            }
        });
    }

    // 广播 appointment 更新
    private void notifyAppointmentUpdated() {
        // A lead id of -1 sends no broadcast.
        if (leadId != -1 && getHostActivity() != null)
            getHostActivity().sendBroadcast(new Intent("appointment_update_action"));
    }

    // 删除 appointment
    private void cancelAppointment() {
        // Reached from "Delete Appointment" (dialog type 2). On success the row is removed with
        // removeAppointment.
        if (!isLoadingVisible())
            showLoadingView();
        ServiceProvider.deleteAppointment(new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                hideLoadingView();
                if (Methods.noError(response)) {
                    notifyAppointmentUpdated();
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            adapter.removeAppointment(selectedAppointment);
                        }
                    });
                }
            }
        }, appointmentId);
    }

    // 删除 appointment 请求
    private void deleteAppointment() {
        // Reached from "Delete this request" (dialog type 1). It sends the same service call as
        // cancelAppointment but removes the row with removeRequest, so the adapter drops it from
        // the request group.
        if (!isLoadingVisible()) {
            showLoadingView();
        }
        ServiceProvider.deleteAppointment(new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                hideLoadingView();
                if (Methods.noError(response)) {
                    notifyAppointmentUpdated();
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            adapter.removeRequest(selectedAppointment);
                        }
                    });
                }
            }
        }, appointmentId);
    }

    // 删除Task
    private void deleteTask() {
        // On success it broadcasts "delete_task_action" with the task id through the current
        // activity, removes the row on the UI thread and may lower the to-do count. Failures only
        // hide the loading view.
        if (!isLoadingVisible())
            showLoadingView();
        ServiceProvider.deleteLeadTask(new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                hideLoadingView();
                if (Methods.noError(response)) {
                    // 发广播通知 task 已删除
                    Intent intent = new Intent("delete_task_action");
                    intent.putExtra("task_id", taskId);
                    VarComponent.getCurrentActivity().sendBroadcast(intent);

                    // 通知adapter删掉记录
                    runOnUiThreadIfAttached(new Runnable() {
                        public void run() {
                            adapter.removeTask(selectedTask);
                        }
                    });
                    // Only deleting an unfinished task posts the local count decrement. Finished
                    // tasks leave the count alone.
                    if (!selectedTask.finishFlag) {
                        BusProvider.getInstance().post("to_do_num_local_down");
                    }
                }
            }
        }, taskId);
    }

    /**
     * The loading view appears only when needsRefresh is set and it is not already showing. For
     * example, after a usable cache bind the list updates silently. On success the reply is bound,
     * cached and announced with "to_do_num_update"; on error only the loading view is hidden.
     */
    private void loadTodos() {
        if (!isLoadingVisible()) {
            if (needsRefresh) {
                showLoadingView();
            }
        }
        ServiceProvider.listLeadTodos(leadId, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                hideLoadingView();
                if (Methods.noError(response)) {
                    handleTodosResponse(response, false);
                    // The group and key match the read in loadCachedTodos, so the next first view
                    // starts from this reply.
                    JsonCache.saveJsonById("LeadTodoInfos",
                            String.valueOf(leadId), response);
                    BusProvider.getInstance().post("to_do_num_update");
                }
            }
        });

    }

    /**
     * A missing or non-object cache entry sets needsRefresh, so the loadTodos call that follows in
     * onViewCreated shows the loading view. This is why the cache read must come before the
     * network load.
     */
    private void loadCachedTodos() {
        JsonValue cachedTodos = JsonCache
                .getCachedJsonById("LeadTodoInfos",
                        String.valueOf(leadId));
        if (cachedTodos != null && (cachedTodos instanceof JsonObject)) {
            handleTodosResponse(cachedTodos, true);
        } else {
            needsRefresh = true;
        }
    }

    /**
     * Builds a new confirm dialog on each call. Type 0 deletes the selected task, 1 the selected
     * request and 2 the selected appointment. Any other value leaves the dialog with no body and
     * no OK action. The callers show the dialog themselves.
     */
    private void showDeleteDialog(int type) {
        confirmDialog = new CommonCenterDialog(context);
        confirmDialog.setTitleVisible(false);
        confirmDialog
                .setOkText(context.getResources().getString(R.string.delete_action));
        if (type == 1) {
            confirmDialog
                    .setBody(context.getResources().getString(R.string.appointment_delete_dialog_title));
            confirmDialog
                    .setOnOkClickListener(() -> onAppointmentDeleteConfirmed());
        } else if (type == 0) {
            confirmDialog
                    .setBody(context.getResources().getString(R.string.todo_delete_task_str));
            confirmDialog
                    .setOnOkClickListener(() -> onDeleteTaskConfirmed());
        } else if (type == 2) {
            confirmDialog
                    .setBody(context.getResources().getString(R.string.todo_delete_appointment_str));
            confirmDialog.setOnOkClickListener(() -> onDeleteAppointmentConfirmed());
        }
    }

    private void onAppointmentDeleteConfirmed() {
        deleteAppointment();
    }

    @Override
    public void onViewCreated(View view, Bundle saveState) {
        super.onViewCreated(view, saveState);

        // Skipped for a view rebuilt from the kept root, which keeps its adapter data and its
        // existing subscription.
        if (firstLoad) {
            loadCachedTodos();
            loadTodos();
            // Every bus event reaches onBusEvent, which acts only on "to_do_update".
            busSubscription = BusProvider.getInstance().observe()
                    .subscribe((v) -> {
                        onBusEvent(v);
                    });
        }
    }

    /**
     * 加载到smartPlanView view
     */
    public void bindSmartPlan(LeadTodosInfo todosInfo) {
        if (todosInfo != null) {
            if (!todosInfo.isDripSubscribe) {
                smartPlanStatus.setText(context.getResources().getString(R.string.todo_smart_plan_unsubscribed));
                smartPlanStatus.setTextColor(context.getResources().getColor(R.color.common_color_a0a3af));
            } else if (todosInfo.smartPlansNum == 0) {
                smartPlanStatus.setText(context.getResources().getString(R.string.todo_none_plan));
                smartPlanStatus.setTextColor(context.getResources().getColor(R.color.common_color_a0a3af));
            } else if (!todosInfo.smartPlansActive) {
                smartPlanStatus.setText(context.getResources().getString(R.string.todo_inactive_plan));
                smartPlanStatus.setTextColor(context.getResources().getColor(R.color.common_color_a0a3af));
            } else {
                smartPlanStatus.setTextColor(context.getResources().getColor(R.color.common_color_2492fc));
                smartPlanStatus.setText(context.getResources().getString(R.string.todo_active_plan, todosInfo.smartPlansNum));
            }
        }

        // Rebound on every call. The click passes the list and type last given to
        // setSmartPlanData.
        smartPlanContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SmartPlanListActivity.start(getHostActivity(), leadId, leadType, smartPlanList);
                GaProvider.trackEventWithLabel("Lead Details_To-dos", "Smart Plan",
                        "Click Smart Plan");
                GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_todo_smartplan");
            }
        });
    }

    /**
     * Stores values that are only read when the smart-plan row is clicked, so it can be called
     * before or after the first bind.
     */
    public void setSmartPlanData(int leadType, ArrayList<SmartPlanPreview> smartPlanList) {
        this.leadType = leadType;
        this.smartPlanList = smartPlanList;
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        showTitleBar = false;
        // Without the key, leadId keeps its default of 0.
        if (arguments == null
                || !arguments.containsKey("lead_id")) {
            return;
        }
        leadId = arguments.getLong(
                "lead_id", -1);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getHostActivity();
        // The root is kept across view recreation. firstLoad records whether this call inflated
        // it, which other lifecycle methods rely on.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_temporary_file, container);
            smartPlanView = inflater.inflate(R.layout.todo_smart_plan, container);
            firstLoad = true;
        } else {
            firstLoad = false;
        }

        // Runs on every creation so the loading overlay is attached to the current root.
        showLoading((ViewGroup) rootView);

        if (firstLoad) {
            initViews();
        }
        return rootView;
    }

    @Override
    public void onEnterDestroyed() {
        // Disposing stops bus events from triggering loads after the fragment is gone.
        if (busSubscription != null) {
            busSubscription.dispose();
        }
        super.onEnterDestroyed();
    }

    /**
     * The header must be added before the adapter is set. Pull-to-refresh and load-more are off
     * because one request returns the whole to-do set.
     */
    public void initViews() {
        recyclerView =
                rootView.findViewById(R.id.recycler_To_Dos);
        // 增加头布局 (inflated without a parent: it spans the list's width as its layout says)
        smartPlanView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        recyclerView.addHeaderView(smartPlanView);
        LinearLayoutManager lm =
                new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);
        adapter = new ToDosRecyclerAdapter(getHostActivity(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        adapter.setOnItemClickListener(new ToDosRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onAppointmentClick(View view, final AppointmentItem appointment) {
                // 记录点击的appointmentId;
                appointmentId = appointment.id;
                selectedAppointment = appointment;
                // A single "Edit Appointment" entry opens the editor in mode 4. The dialog's
                // delete button leads to a type 2 confirmation.
                final String[] items = new String[]{"Edit Appointment"};
                EstateDialog.Builder builder =
                        new EstateDialog.Builder(context);
                builder.setItems(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView,
                                            int position, long id) {
                        if (items[position].equals("Edit Appointment")) {
                            EditAppointmentFragment.start(context, appointment, appointment.leadId, 4);
                        }
                    }
                });
                builder.setItemGravity(EstateDialog.ListItemGravity.LIST_CENTER);
                builder.setDeleteButton("Delete Appointment", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 这里是删除appointment
                        showDeleteDialog(2);
                        if (null != confirmDialog)
                            confirmDialog.show();
                    }
                });
                builder.create().show();
            }

            @Override
            public void onTaskClick(View view, final TaskInfo task) {
                // Tasks of type 1 open no dialog and leave taskId and selectedTask unchanged.
                if (task.type == 1) {
                    // 类型为1的 task 不处理
                    return;
                } else {
                    // 记录点击的taskId, 和taskInfo
                    taskId = task.id;
                    selectedTask = task;
                    // Edit Lead Task
                    final String[] items;
                    // A finished task gets an empty item list, so its dialog offers only the
                    // delete button.
                    if (selectedTask.finishFlag) {
                        items = new String[]{};
                    } else {
                        items = new String[]{"Edit Task"};
                    }
                    EstateDialog.Builder builder =
                            new EstateDialog.Builder(context);
                    builder.setItems(items, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View itemView,
                                                int position, long id) {
                            if (items[position].equals("Edit Task")) {
                                EditLeadTaskFragment.startWithTask(context, task, task.leadId);
                            }
                        }
                    });
                    builder.setItemGravity(EstateDialog.ListItemGravity.LIST_CENTER);
                    builder.setDeleteButton("Delete Task", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //这里写删除task
                            showDeleteDialog(0);
                            if (null != confirmDialog)
                                confirmDialog.show();
                        }
                    });
                    builder.create().show();
                }
            }

            @Override
            public void onRequestClick(View view, final AppointmentItem appointment) {
                selectedAppointment = appointment;
                // 记录点击的appointmentId;
                appointmentId = appointment.id;
                // Accepting opens the appointment editor in mode 3. Deleting uses a type 1
                // confirmation, which goes through deleteAppointment.
                final String[] items = new String[]{"Accept this request"};
                EstateDialog.Builder builder =
                        new EstateDialog.Builder(context);
                builder.setItems(items, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView,
                                            int position, long id) {
                        if (items[position].equals("Accept this request")) {
                            EditAppointmentFragment.start(getHostActivity(), appointment, appointment.leadId, 3);
                        }
                    }
                });
                builder.setItemGravity(EstateDialog.ListItemGravity.LIST_CENTER);
                builder.setDeleteButton("Delete this request", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 这里是删除appointment
                        showDeleteDialog(1);
                        if (null != confirmDialog)
                            confirmDialog.show();
                    }
                });
                builder.create().show();
            }

        });

        // 初始化smartPlan view
        smartTitle = (TextView) smartPlanView.findViewById(R.id.smart_title);
        smartTitle.setText(context.getResources().getString(R.string.todo_smart_plan_titile));
        // bindSmartPlan dereferences this container and the status view, so they must be found
        // before any reply is bound.
        smartPlanContainer = smartPlanView.findViewById(R.id.todo_smart);
        smartPlanStatus = (TextView) smartPlanView.findViewById(R.id.add_action_plan);
    }


}
