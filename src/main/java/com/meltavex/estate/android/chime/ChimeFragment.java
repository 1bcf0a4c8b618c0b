package com.meltavex.estate.android.chime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chime.communicationTab.CommunicationTabFragment;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.more.fragment.MoreSettingFragment;
import com.meltavex.estate.android.people.lead.appointment.AppointmentItem;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.LogCallFragmentContainer;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The desktop's first tab: the new-leads, members, showing-request, appointment and task cards,
 * and today's follow-ups (finish, postpone, call, text, edit through FollowupsEventRender). The
 * title bar opens settings (marked while NewDesktopActivity has another-instance notice), the
 * communication inbox and the lead report.
 */
public class ChimeFragment extends LogCallFragmentContainer {

    private static final String FOLLOW_UPS_CACHE = "ChimeFollowUpsList";
    private static final String APPOINTMENTS_CACHE = "ChimeAppointments";
    private static final int CARD_PAGE_SIZE = 5;
    private static final int FOLLOW_UPS_PAGE_SIZE = 20;

    private NewLeadsView newLeadsView;
    private LeadMembersView leadMembersView;
    private ShowingRequestsView showingRequestsView;
    private AppointmentsView appointmentsView;
    private TasksView tasksView;
    private FollowupsTaskAdapter followUpsAdapter;
    private ImageView settingsMark;
    private LinearLayout titleRight;

    @Override
    public void onEnterCreated(Bundle savedInstance) {
        super.onEnterCreated(savedInstance);
        if (getHostActivity() instanceof NewDesktopActivity) {
            ((NewDesktopActivity) getHostActivity()).chimeFragment = this;
        }
        IntentFilter taskChanges = new IntentFilter("add_lead_task_action");
        taskChanges.addAction("update_lead_task_action");
        taskChanges.addAction("appointment_update_action");
        taskChanges.addAction("delete_task_action");
        getHostActivity().registerReceiver(taskChangeReceiver, taskChanges);
    }

    /** A lead task added or edited on its page (EditLeadTaskFragment's broadcasts) or deleted on its To-dos tab: today's follow-ups are asked for again;
     *  an appointment or showing request deleted on the lead's To-dos tab: today's appointments and the requests. */
    private final BroadcastReceiver taskChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("appointment_update_action".equals(intent.getAction())) {
                loadAppointments();
                loadShowingRequests();
                return;
            }
            loadFollowUps(true);
        }
    };

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        getHostActivity().unregisterReceiver(taskChangeReceiver);
    }

    @Override
    public String getPageTitle() {
        return getHostResources().getString(R.string.chime_home_title);
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup parent) {
        View settings = LayoutInflater.from(context).inflate(R.layout.chime_title_settings, parent, false);
        settingsMark = (ImageView) settings.findViewById(R.id.chime_settings_mark);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MoreSettingFragment.launch(getHostActivity());
            }
        });
        updateSettingsMark();
        return settings;
    }

    @Override
    public View createTitleView(Context context, ViewGroup parent) {
        if (titleRight == null) {
            titleRight = new LinearLayout(context);
            titleRight.setOrientation(LinearLayout.HORIZONTAL);
            TextView inbox = TitleBarUtils.createLeftTextButton(context, getHostResources().getString(R.string.chime_inbox));
            inbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommunicationTabFragment.launch(getHostActivity());
                }
            });
            TextView reports = TitleBarUtils.createLeftTextButton(context, getHostResources().getString(R.string.chime_report_title));
            reports.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TerminalIAcitvity.launchPage(getHostActivity(), LeadReportFragment.class, null);
                }
            });
            titleRight.addView(inbox);
            titleRight.addView(reports);
        }
        return titleRight;
    }

    /** Shows the settings mark while the desktop has an unread another-instance notice. */
    public void updateSettingsMark() {
        if (settingsMark == null) {
            return;
        }
        boolean marked = getHostActivity() instanceof NewDesktopActivity
                && ((NewDesktopActivity) getHostActivity()).hasOtherInstanceNotice;
        settingsMark.setVisibility(marked ? View.VISIBLE : View.GONE);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View root = inflater.inflate(R.layout.chime_home_fragment_layout, container, false);
        newLeadsView = (NewLeadsView) root.findViewById(R.id.chime_new_leads_view);
        leadMembersView = (LeadMembersView) root.findViewById(R.id.chime_lead_members_view);
        showingRequestsView = (ShowingRequestsView) root.findViewById(R.id.chime_showing_requests_view);
        appointmentsView = (AppointmentsView) root.findViewById(R.id.chime_appointments_view);
        tasksView = (TasksView) root.findViewById(R.id.chime_tasks_view);

        // The card posts 16 (no new leads) or 32 (leads to show) to its host's handler.
        newLeadsView.setContext(this, new Handler(Looper.getMainLooper(), msg -> {
            newLeadsView.showLeadsOrEmpty(msg.what == 16);
            return true;
        }));
        newLeadsView.initAdapter();
        newLeadsView.loadCachedLeads();
        newLeadsView.getNewLeads();
        leadMembersView.loadCachedMembers();
        leadMembersView.getLeadMembers();

        RecyclerView followUpsList = (RecyclerView) root.findViewById(R.id.chime_follow_ups_list);
        followUpsList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        followUpsAdapter = new FollowupsTaskAdapter();
        followUpsAdapter.addRender(new FollowupsEventRender(this, root, followUpsAdapter));
        followUpsList.setAdapter(followUpsAdapter);

        loadShowingRequests();
        loadAppointments();
        loadFollowUps(false);
        return root;
    }

    private long userId() {
        return ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId();
    }

    private void loadShowingRequests() {
        ServiceProvider.getShowingRequests(new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue value) {
                if (Methods.noError(value)) {
                    JsonObject data = ((JsonObject) value).getJsonObject("data");
                    List<AppointmentItem> items = toAppointments(data);
                    int total = data != null && data.containsKey("totalSize") ? (int) data.getNum("totalSize") : items.size();
                    showingRequestsView.setShowingRequestsView(total, items);
                }
            }
        }, 0, CARD_PAGE_SIZE);
    }

    private void loadAppointments() {
        JsonValue cached = JsonCache.getCachedJsonById(APPOINTMENTS_CACHE, String.valueOf(userId()));
        if (cached instanceof JsonObject) {
            showAppointments((JsonObject) cached);
        }
        Set<Integer> types = new HashSet<>();
        types.add(TaskApptEnum.APPT.value);
        requestToday(types, CARD_PAGE_SIZE, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue value) {
                if (Methods.noError(value)) {
                    JsonCache.saveJsonById(APPOINTMENTS_CACHE, String.valueOf(userId()), value);
                    showAppointments((JsonObject) value);
                }
            }
        });
    }

    private void showAppointments(JsonObject root) {
        JsonObject result = taskQueryResult(root);
        int count = result == null ? 0 : (int) result.getNum("totalSize");
        appointmentsView.setAppointmentsView(count, toAppointments(result));
    }

    /** Reloads today's follow-ups; refresh skips the cached copy. */
    public void loadFollowUps(boolean refresh) {
        if (!refresh) {
            JsonValue cached = JsonCache.getCachedJsonById(FOLLOW_UPS_CACHE, String.valueOf(userId()));
            if (cached instanceof JsonObject) {
                showFollowUps((JsonObject) cached);
            }
        }
        Set<Integer> types = new HashSet<>();
        types.add(TaskApptEnum.CALL.value);
        types.add(TaskApptEnum.EMAIL.value);
        types.add(TaskApptEnum.TEXT.value);
        types.add(TaskApptEnum.OTHER.value);
        requestToday(types, FOLLOW_UPS_PAGE_SIZE, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue value) {
                if (Methods.noError(value)) {
                    JsonCache.saveJsonById(FOLLOW_UPS_CACHE, String.valueOf(userId()), value);
                    showFollowUps((JsonObject) value);
                } else {
                    FollowUpsUtil.showEmptyTasks(ChimeFragment.this, followUpsAdapter);
                }
            }
        });
    }

    private void showFollowUps(JsonObject root) {
        JsonObject result = taskQueryResult(root);
        tasksView.updateTaskCount(result == null ? 0 : (int) result.getNum("totalSize"));
        FollowUpsUtil.loadTasks(this, followUpsAdapter, result);
    }

    private void requestToday(Set<Integer> types, int pageSize, INetResponse response) {
        Calendar start = Calendar.getInstance();
        TaskApptUtil.clearTimeOfDay(start);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(start.getTimeInMillis());
        end.add(Calendar.DAY_OF_YEAR, 1);
        ServiceProvider.listTasks(userId(), types, start.getTimeInMillis(), end.getTimeInMillis(), 0, pageSize, response);
    }

    private static JsonObject taskQueryResult(JsonObject root) {
        JsonObject data = root == null ? null : root.getJsonObject("data");
        return data == null ? null : data.getJsonObject("taskQueryResult");
    }

    private static List<AppointmentItem> toAppointments(JsonObject listHolder) {
        List<AppointmentItem> items = new ArrayList<>();
        if (listHolder != null && listHolder.containsKey("taskList")) {
            List<TaskApptModel> models = TaskApptModel.parseList(new Gson(), listHolder.getJsonArray("taskList"));
            if (models != null) {
                for (TaskApptModel model : models) {
                    items.add(model.toAppointmentItem());
                }
            }
        }
        return items;
    }
}
