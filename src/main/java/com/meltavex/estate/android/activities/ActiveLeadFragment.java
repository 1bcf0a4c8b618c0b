/*
 * Shows a paged list of lead activity for a chosen time period. When the entry animation finishes,
 * loadLeads renders any cached response (only the this-week first page is cached) and then fetches
 * fresh data; without a cache it fetches directly. Every response goes through parseLeads, which
 * updates hasMore, leadCount and the shared leads list, and then through refreshUi, which pushes
 * the list to the adapter and updates the header, footer, empty view and refresh state on the UI
 * thread. Pull-to-refresh, load-more, the period dialog and a lead-update broadcast each reset or
 * advance page and call requestLeads. The refreshing and loadingMore flags decide whether a
 * response replaces or extends the list.
 */
package com.meltavex.estate.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.activities.modle.ActiveLeadModel;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.ListViewScrollListener;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.ListEmptyView;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class ActiveLeadFragment extends BaseFragment implements OnPullDownListener {

    private static final String KEY_LEAD_ACTIVITY = "activitiesLead";
    private LinearLayout headerLayout;
    private View topLine;
    private TextView headerText;

    /**
     * value is the period code sent to the server as dateType, name fills the header sentence, and
     * des is matched against the text of the period dialog's options.
     */
    private enum ActiveLeadDateType {
        TOTAL(0, "in total", "Total"),
        TODAY(2, "today", "Today"),
        YESTERDAY(3, "yesterday", "Yesterday"),
        THIS_WEEK(4, "this week", "This Week"),
        THIS_MONTH(6, "this month", "This Month"),
        LAST_TWO_WEEKS(12, "last two weeks", "Last Two Weeks");

        private int value;
        private String name;
        private String des;

        ActiveLeadDateType(int value, String name, String des) {
            this.value = value;
            this.name = name;
            this.des = des;
        }

        /**
         * Returns null for empty or unmatched text; the dialog handler then keeps the previous
         * dateType.
         */
        public static ActiveLeadDateType getDateTypeByDes(String des) {
            if (!TextUtils.isEmpty(des)) {
                if (des.equals(ActiveLeadDateType.TOTAL.des)) {
                    return ActiveLeadDateType.TOTAL;
                } else if (des.equals(ActiveLeadDateType.TODAY.des)) {
                    return ActiveLeadDateType.TODAY;
                } else if (des.equals(ActiveLeadDateType.YESTERDAY.des)) {
                    return ActiveLeadDateType.YESTERDAY;
                } else if (des.equals(ActiveLeadDateType.THIS_WEEK.des)) {
                    return ActiveLeadDateType.THIS_WEEK;
                } else if (des.equals(ActiveLeadDateType.THIS_MONTH.des)) {
                    return ActiveLeadDateType.THIS_MONTH;
                } else if (des.equals(ActiveLeadDateType.LAST_TWO_WEEKS.des)) {
                    return ActiveLeadDateType.LAST_TWO_WEEKS;
                }
                return null;
            }
            return null;
        }

        /**
         * Negative input gives null, but any other unknown code falls back to THIS_WEEK; for
         * example 5 maps to THIS_WEEK.
         */
        public static ActiveLeadDateType getDateTypeByValue(int value) {
            if (value < 0) return null;
            switch (value) {
                case 0:
                    return TOTAL;
                case 2:
                    return TODAY;
                case 3:
                    return YESTERDAY;
                case 4:
                    return THIS_WEEK;
                case 6:
                    return THIS_MONTH;
                case 12:
                    return LAST_TWO_WEEKS;
            }
            return ActiveLeadDateType.THIS_WEEK;
        }
    }

    /**
     * Opens this fragment through TerminalIAcitvity with no arguments.
     */
    public static void start(Context context) {
        TerminalIAcitvity.launchPage(context, ActiveLeadFragment.class, null);
    }

    /**
     * Starts at THIS_WEEK (code 4), matching the "This Week" text the title button is created
     * with.
     */
    private int dateType = ActiveLeadDateType.THIS_WEEK.value;
    /**
     * Zero-based page index. Refresh, a dialog selection and the update broadcast reset it to 0;
     * load-more increments it.
     */
    private int page = 0;
    private boolean refreshing = false;
    private boolean loadingMore = false;
    /**
     * Set by parseLeads and consumed by refreshUi, which shows the footer once and clears the
     * flag.
     */
    private boolean hasMore = false;

    private TextView timeTitle;
    private int leadCount = 0;
    private BroadcastReceiver updateReceiver;

    /**
     * A missing or non-object cache triggers a network request with the loading view. Otherwise
     * parseLeads(cache) shows the cached rows and starts the network request itself.
     */
    private void loadLeads() {
        JsonValue json = JsonCache.getCachedJson(KEY_LEAD_ACTIVITY);
        if (json == null || !(json instanceof JsonObject)) {
            requestLeads(true);
        } else {
            parseLeads(json, true);
        }
    }

    /**
     * The loading view is shown at most once, on the first call that asks for it; firstLoad then
     * stays false, so later period changes fetch without it. Pages are requested 20 items at a
     * time.
     */
    private void requestLeads(boolean showLoading) {
        //加载中
        if (firstLoad && showLoading) {
            firstLoad = false;
            showLoadingView();
        }

        ServiceProvider.listLeadActivities(dateType, page, 20, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                //加载完成
                if (isLoadingVisible()) {
                    hideLoadingView();
                }

                parseLeads(jsonValue, false);
            }
        });
    }

    private List<ActiveLeadModel> leads = new ArrayList<>();
    private ActiveLeadAdapter adapter;

    /**
     * A non-object response still reaches refreshUi, so the refreshing and loadingMore states are
     * always cleared and the empty view can appear.
     */
    private void parseLeads(JsonValue json, boolean isCache) {
        if (json == null || !(json instanceof JsonObject)) {
            refreshUi(isCache);
            return;
        }
        // Fields and the list are updated only when Methods.noError accepts the response;
        // otherwise the previous rows stay.
        if (Methods.noError(json)) {
            if (!isCache) {
                //Cache only this week, page 0
                if (dateType == ActiveLeadDateType.THIS_WEEK.value && page == 0) {
                    JsonCache.saveJson(KEY_LEAD_ACTIVITY, json);
                }
            }
            JsonObject jo = ((JsonObject) json).getJsonObject("data");
            if (jo != null) {
                if (isCache) {
                    // Cached data never shows the load-more footer, because paging continues only
                    // from fresh responses.
                    hasMore = false;
                } else {
                    hasMore = jo.containsKey("hasMore") && jo.getBool("hasMore");
                }
                leadCount = jo.containsKey("leadCount") ? (int) jo.getNum("leadCount") : 0;
                JsonArray jsonArray = jo.containsKey("leadList") ? jo.getJsonArray("leadList") : null;
                // An empty or missing leadList leaves the current rows untouched. Clearing happens
                // only when a page actually contains leads, or in the dialog handler.
                if (jsonArray != null && jsonArray.size() > 0) {
                    //当点击加载更多的时候，就不要清空上一页土的数据了
                    if (!loadingMore && leads != null) {
                        leads.clear();
                    }
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonValue jv = jsonArray.get(i);
                        if (jv != null && jv instanceof JsonObject) {
                            ActiveLeadModel order = ActiveLeadModel.parse((JsonObject) jv);
                            if (order != null) {
                                leads.add(order);
                            }
                        }
                    }
                }
            }
        }
        // After cached rows are shown, a fresh request follows; the loading view is requested only
        // if the cache gave no rows.
        if (isCache) {
            if (leads == null || leads.size() == 0) {
                requestLeads(true);
            } else {
                requestLeads(false);
            }
        }
        refreshUi(isCache);
    }

    private void refreshUi(final boolean isCache) {
        // All view work runs through runOnUiThreadIfAttached, because responses arrive from the
        // network callback.
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (hasMore) {
                    hasMore = false;
                    leadsListView.setShowFooter();
                } else {
                    leadsListView.setHideFooter();
                }

                adapter.setData(leads);
                if (leads != null && leads.size() > 0) {
                    if (scrollToTop) {
                        scrollToTop = false;
                        leadsListView.setSelection(0);
                    }
                    // dateType always holds an enum code here, so type is normally non-null; the
                    // empty-string fallback only covers negative codes.
                    ActiveLeadDateType type = ActiveLeadDateType.getDateTypeByValue(dateType);
                    String typeString = type != null ? type.name : "";
                    // Counts of 0 or 1 use the singular string, and only counts above 1 use the
                    // plural one.
                    if (leadCount > 1) {
                        headerText.setText(getHostActivity().getString(R.string.active_lead_head_text_more
                                , leadCount, typeString));
                    } else {
                        headerText.setText(getHostActivity().getString(R.string.active_lead_head_text_one
                                , leadCount, typeString));
                    }
                    headerLayout.setVisibility(View.VISIBLE);
                    topLine.setVisibility(View.VISIBLE);
                    if (emptyView.isShowing()) {
                        emptyView.hide();
                    }
                } else {
                    // A cached result with no rows leaves the views as they are, since a network
                    // request has already been started and will decide whether the list is empty.
                    if (!isCache) {
                        topLine.setVisibility(View.GONE);
                        headerLayout.setVisibility(View.GONE);
                        emptyView.showEmptyWithButton(R.drawable.people_lead_list_empty_bg, R.string.active_lead_empty_text, false);
                    }
                }
                // Each flag is cleared and its matching list-view state reset, so the next pull or
                // load-more starts cleanly.
                if (refreshing) {
                    refreshing = false;
                    leadsListView.stopRefresh();
                }
                if (loadingMore) {
                    loadingMore = false;
                    leadsListView.resetLoadingState();
                }


            }
        });
    }

    private FrameLayout progressLayout;
    private ScrollOverListView leadsListView;
    private ListEmptyView emptyView;
    private EstateDialog timeDialog;
    private EstateDialog.Builder timeDialogBuilder;
    /**
     * Lets requestLeads show the loading view only on the first load.
     */
    private boolean firstLoad = true;

    /**
     * Set when a new period is picked, so the first non-empty refresh after it jumps back to the
     * top of the list.
     */
    private boolean scrollToTop = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressLayout = (FrameLayout) view.findViewById(R.id.progress_fl);
        leadsListView = (ScrollOverListView) view.findViewById(R.id.leads_slv);
        headerLayout = (LinearLayout) getHostActivity().getLayoutInflater().inflate(R.layout.active_lead_head_layout, null);
        headerText = (TextView) headerLayout.findViewById(R.id.head_tv);
        topLine = headerLayout.findViewById(R.id.top_line);
        topLine.setVisibility(View.GONE);
        // The header is added as non-selectable; it shifts every item position by the header
        // count, which the item-click handler subtracts.
        leadsListView.addHeaderView(headerLayout, null, false);

        emptyView = new ListEmptyView((ViewGroup) view, leadsListView);
        if (timeDialogBuilder == null) {
            timeDialogBuilder = new EstateDialog.Builder(getHostActivity());
        }
        final String[] timeOptions = getHostActivity().getResources().getStringArray(R.array.active_lead_time);
        timeDialogBuilder.setCheckedItems(1, new int[]{0});
        timeDialog = timeDialogBuilder.setItems(timeOptions, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                timeTitle.setText(timeOptions[position]);
                // Dialog options are matched by their text against des. An unmatched option keeps
                // the old dateType, but still clears the list and reloads page 0.
                ActiveLeadDateType type = ActiveLeadDateType.getDateTypeByDes(timeOptions[position]);
                if (type != null) {
                    dateType = type.value;
                }
                page = 0;
                if (leads != null) {
                    leads.clear();
                }
                scrollToTop = true;
                requestLeads(true);
                // Logs an analytics event named by the option's position; positions after 3 log
                // nothing.
                if (position == 0) {
                    GaProvider.logFirebaseEvent("Activity", "Thisweek_thisweek");
                } else if (position == 1) {
                    GaProvider.logFirebaseEvent("Activity", "Thisweek_last2weeks");
                } else if (position == 2) {
                    GaProvider.logFirebaseEvent("Activity", "Thisweek_thismonth");
                } else if (position == 3) {
                    GaProvider.logFirebaseEvent("Activity", "Thisweek_total");
                }
            }
        }).create();

        setTitle(getHostActivity().getResources().getString(R.string.active_lead_title));

        showLoading(progressLayout);

        adapter = new ActiveLeadAdapter(getHostActivity());
        leadsListView.setAdapter(adapter);
        leadsListView.setOnScrollListener(new ListViewScrollListener(adapter));

        leadsListView.setOnPullDownListener(this);
        leadsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GaProvider.logFirebaseEvent("More_profile", "More_activity_leads_leadname");
                // Converts the list position to an index into leads; a negative index means the
                // header was tapped.
                int index = position - leadsListView.getHeaderViewsCount();
                if (index < 0) {
                    return;
                }
                if (leads.get(index) != null) {
                    LeadTabFragment.launchWithDetails(getHostActivity(),
                            leads.get(index).id,
                            leads.get(index).fullName,
                            -1,
                            -1L);
                }
            }
        });
    }

    @Override
    public View createTitleView(final Context context, final ViewGroup container) {
        timeTitle = TitleBarUtils.createLeftTextButton(getHostActivity(),"This Week");
        timeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaProvider.logFirebaseEvent("More_profile", "More_activity_leads_time");
                timeDialog.show();
            }
        });
        // The title stays disabled until onEnterAnimation enables it, so the dialog cannot be
        // opened before the first load starts.
        timeTitle.setEnabled(false);
        return timeTitle;
    }

    @Override
    public void onEnterCreated(Bundle activityCreatedData) {
        super.onEnterCreated(activityCreatedData);
        //注册一个广播，有修改lead详情的操作，这种广播接收者在activity退出的时候，记得自动注销
        IntentFilter intentFilter = new IntentFilter("action_lead_detail_info_update");
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any lead-detail update reloads page 0 without the loading view and hides the
                // footer until the response decides whether more pages exist.
                if (intent != null && intent.getAction().equals("action_lead_detail_info_update")) {
                    if (getHostActivity().isFinishing()) {
                        return;
                    }
                    page = 0;
                    if (leadsListView != null) {
                        leadsListView.setHideFooter();
                    }
                    requestLeads(false);
                }
            }
        };
        getHostActivity().registerReceiver(updateReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activities_lead_layout, null);
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        // Pairs with the registration in onEnterCreated.
        getHostActivity().unregisterReceiver(updateReceiver);
    }

    @Override
    public void onEnterAnimation(Animation transformAnim) {
        super.onEnterAnimation(transformAnim);
        // Data loading starts only after the entry animation, together with enabling the period
        // button.
        timeTitle.setEnabled(true);
        loadLeads();
    }

    /**
     * Pull to refresh
     */
    @Override
    public void onRefresh() {
        // Clearing loadingMore makes parseLeads replace the list with the fresh first page instead
        // of appending to it.
        refreshing = true;
        loadingMore = false;
        page = 0;
        requestLeads(false);
    }

    /**
     * Load more data
     */
    @Override
    public void onLoadMore() {
        // With loadingMore set, parseLeads appends the next page; for example, going from page 0
        // to 1 fetches the next 20 leads after those already shown.
        refreshing = false;
        loadingMore = true;
        page++;
        requestLeads(false);
    }

    @Override
    public String getPageName() {
        // Page name reported by this fragment through getPageName.
        return "Activities_Active Leads";
    }
}
