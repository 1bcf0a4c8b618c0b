/*
 * Screen for choosing a lead to chat with: a searchable, filterable, paged list shown through
 * LeadListSelectAdapter. The entry animation triggers loadLocalLeads, whose onListLoaded shows the
 * local list and then calls requestLeads. requestLeads asks ServiceProvider.searchLeads for 20
 * leads of the current page with the current filterInfo and keyword, and passes a good reply to
 * handleKeyedLeadResponse with the same callback. Typing, pulling down, loading more and a filter
 * broadcast all end in requestLeads. The fields page, refreshing and loadingMore are shared by
 * these entries and the callback, and they record which list indicator a reply or an error must
 * stop.
 */
package com.meltavex.estate.android.people.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.filter.PeopleFilterActivity;
import com.meltavex.estate.android.people.manager.PeopleManager;
import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.people.model.LeadSortEnum;
import com.meltavex.estate.android.people.model.SavedFilterInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EditTextWithClearButton;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class LeadListSelectFragment extends BaseFragment implements OnPullDownListener {
    private XRecyclerView recyclerView;
    private ImageView filterIcon;
    private EditTextWithClearButton searchEdit;
    private RelativeLayout searchLayout;
    private TextView searchIndicator;
    private ImageView searchIcon;
    private RvEmptyView emptyView;
    private LeadListSelectAdapter adapter;
    /**
     * List of leads on screen; the local load fills it, it is passed to handleKeyedLeadResponse,
     * and updateLeadList hands it to the adapter.
     */
    private List<LeadListInfo> leads = new ArrayList<>();
    private PeopleManager peopleManager = new PeopleManager();
    private SavedFilterInfo filterInfo;
    /**
     * Set from the last filter broadcast; it only chooses which empty message appears when there
     * is no keyword.
     */
    private boolean filterSelected;
    /**
     * Zero-based page index sent with each search; onLoadMore raises it, onRefresh and resetPaging
     * set it back to 0, and a failed load-more lowers it again.
     */
    private int page = 0;
    /**
     * refreshing and loadingMore tell which pull indicator is running, so each completion path
     * stops only that one and clears its flag; requestLeads skips the progress view while either
     * is set.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;
    /**
     * Trimmed search text; it is sent with every search and is also used to drop replies that
     * belong to an older text.
     */
    private String keyword = "";

    /**
     * Callback shared by the local load and the network replies; all view work in it is wrapped in
     * runOnUiThreadIfAttached.
     */
    private PeopleManager.GetLeadStatus leadStatusCallback = new PeopleManager.GetLeadStatus() {

        @Override
        public void onError() {
            // An error stops whichever indicator is running and keeps the rows that are already
            // shown.
            runOnUiThreadIfAttached(new Runnable() {

                @Override
                public void run() {
                    if (refreshing) {
                        refreshing = false;
                        recyclerView.refreshFailed();
                    }

                    if (loadingMore) {
                        loadingMore = false;
                        recyclerView.loadMoreComplete();
                    }
                }
            });
        }

        @Override
        public void onResponse() {

        }

        @Override
        public void onEmpty() {
            // With no local leads, the network search runs at once.
            requestLeads(keyword);
        }

        @Override
        public void onPageLoaded(int pageNo, int pageSize, int count, boolean refreshMission, int start, int limit, int total) {
            // Here the indicators are stopped only when the reply's page differs from the current
            // page; updateLeadList stops them in either case.
            if (pageNo != page) {
                runOnUiThreadIfAttached(new Runnable() {

                    @Override
                    public void run() {
                        if (refreshing) {
                            refreshing = false;
                            recyclerView.refreshComplete();
                        }

                        if (loadingMore) {
                            loadingMore = false;
                            recyclerView.loadMoreComplete();
                        }
                    }
                });
            }
            // refreshMission decides in updateLeadList whether load-more stays enabled.
            updateLeadList(refreshMission);
        }

        @Override
        public void onListLoaded(List<LeadListInfo> mLeadList, boolean refreshMission, int pageNo, int pageSize) {
            // leads is replaced before the UI post, so updateLeadList and the search that follows
            // both see the local list.
            leads.clear();
            leads.addAll(mLeadList);
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    if (refreshing) {
                        refreshing = false;
                        recyclerView.refreshComplete();
                    }
                    if (loadingMore) {
                        loadingMore = false;
                        recyclerView.loadMoreComplete();
                    }
                }
            });
            updateLeadList(refreshMission);
            // Once the local list is on screen, the network search for the current keyword runs;
            // with no pull under way it shows the progress view.
            requestLeads(keyword);

        }
    };

    private void initDefaultFilter() {
        // Default filter: sorted A to Z ascending, with filterType 1, the same type the filter
        // receiver forces.
        filterInfo = new SavedFilterInfo(LeadSortEnum.A2Z.getValue());
        filterInfo.leadSortDesc = false;
        filterInfo.filterType = 1;

    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.lead_rv);
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setOnPullDownListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        emptyView = new RvEmptyView((ViewGroup) view, recyclerView);
        // The adapter gets the host activity, which a row tap finishes.
        adapter = new LeadListSelectAdapter(getHostActivity());
        recyclerView.setAdapter(adapter);

        searchEdit = view.findViewById(R.id.edt_search_chat_lead);
        filterIcon = view.findViewById(R.id.filter_iv);
        searchLayout = view.findViewById(R.id.rl_search_chat_lead);
        searchIndicator = view.findViewById(R.id.tv_search_indicator);
        searchIcon = view.findViewById(R.id.iv_search_icon);

    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup parent) {
        ImageView imageView = TitleBarUtils.createBackButton(context);
        imageView.setImageResource(R.drawable.chat_back_vector_selector);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getHostActivity().finish();
            }
        });

        return imageView;
    }

    @Override
    public String getPageTitle() {
        return getHostResources().getString(R.string.select);
    }

    @Override
    public String getPageName() {
        return "Chat_addnew_select_leads";
    }

    /**
     * On the UI thread, hands leads and keyword to the adapter, shows the empty view when there
     * are no leads, stops both indicators and enables load-more only when refreshMission is true.
     */
    private void updateLeadList(final boolean refreshMission) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (leads != null && leads.size() > 0) {
                    emptyView.hide();
                    adapter.setData(leads, keyword);
                } else {
                    adapter.setData(leads, keyword);
                    showEmptyView();
                }

                if (loadingMore) {
                    loadingMore = false;
                    recyclerView.loadMoreComplete();
                }

                if (refreshing) {
                    refreshing = false;
                    recyclerView.refreshComplete();
                }

                if (refreshMission) {
                    recyclerView.setLoadingMoreEnabled(true);
                } else {
                    recyclerView.setLoadingMoreEnabled(false);
                }
            }
        });
    }


    public static void start(Context context) {
        TerminalIAcitvity.launchPage(context, LeadListSelectFragment.class, null);
    }

    /**
     * Pull-down starts again from page 0; loadingMore is cleared so that only the refresh
     * indicator is stopped when the reply arrives.
     */
    @Override
    public void onRefresh() {
        page = 0;
        refreshing = true;
        loadingMore = false;
        requestLeads(keyword);
    }

    /**
     * Used before a new search or a new filter: stops any running indicator and returns to page 0,
     * without sending a request.
     */
    public void resetPaging() {
        if (refreshing) {
            recyclerView.refreshComplete();
            refreshing = false;
        }
        if (loadingMore) {
            recyclerView.loadMoreComplete();
            loadingMore = false;
        }
        page = 0;
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // Registration here is paired with unregisterReceiver in onEnterDestroyed.
        IntentFilter filter = new IntentFilter();
        filter.addAction("selected_filter_action");
        if (getHostActivity() != null) {
            getHostActivity().registerReceiver(filterReceiver, filter);
        }
    }

    private void showEmptyView() {
        if (!TextUtils.isEmpty(keyword)) {
            String emptyText = getHostActivity().getString(R.string.chat_search_empty_text, keyword);
            SpannableString sb = new SpannableString(emptyText);
            // The span starts at character 16 and runs for the keyword's length, which relies on
            // the formatted chat_search_empty_text holding the keyword at offset 16; for keyword
            // "ann" it colours characters 16 to 18.
            sb.setSpan(new ForegroundColorSpan(getHostActivity().getResources().getColor(R.color.common_color_0080ff)), 16, 16 + keyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            emptyView.showEmptyText(R.drawable.chat_search_empty_bg, sb);
        } else if (filterSelected) {
            emptyView.showEmpty(R.drawable.chat_search_empty_bg, R.string.chat_search_no_key_empty_text);
        } else {
            emptyView.showEmpty(R.drawable.activities_empty_bg, R.string.chat_select_contact_lead_empty_text);
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When container is non-null, the two-argument inflate attaches the layout to container
        // and returns container, so the lookups and casts below work on it.
        View view = inflater.inflate(R.layout.lead_list_select_layout, container);
        initViews(view);
        bindListeners();
        // filterInfo must be set before any requestLeads call, since that method reads its sort
        // fields.
        initDefaultFilter();
        showLoading((ViewGroup) view);
        return view;
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        if (getHostActivity() != null) {
            getHostActivity().unregisterReceiver(filterReceiver);
        }
    }

    @Override
    public void onEnterAnimation(Animation transitionAnimation) {
        super.onEnterAnimation(transitionAnimation);
        // Loading begins here, with the local leads first.
        fetchLeads();
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        // Keeps the keyboard closed when the page becomes visible.
        if (searchEdit != null)
            Methods.hideSoftInput(searchEdit);
    }

    private void fetchLeads() {
        peopleManager.loadLocalLeads(0L, leadStatusCallback);
    }

    @Override
    public void onLoadMore() {
        // The page moves on before the request; if the reply is an error, the handler in
        // requestLeads steps it back, e.g. 2 goes to 3 and a failure returns it to 2, so a retry
        // asks for the same page.
        page++;
        loadingMore = true;
        requestLeads(keyword);
    }

    private void requestLeads(final String searchKey) {
        // A pull indicator already shows activity, so the progress view is used only when neither
        // flag is set, such as on typing or the first load.
        if (!refreshing && !loadingMore) {
            showProgress();
        }
        // The page size is 20; the field keyword is sent, which matches searchKey because every
        // caller passes keyword.
        ServiceProvider.searchLeads(0L, filterInfo, page, 20, filterInfo.leadSortType, filterInfo.leadSortDesc, keyword, 1, new INetResponse() {

            @Override
            public void handleResult(INetRequest req, JsonValue response) {
                // Replies for an older keyword are dropped: typing "a" and then "ab" sends two
                // searches, and a reply for "a" that arrives after keyword became "ab" is ignored,
                // leaving the progress view for the newer reply to hide.
                if (!searchKey.equals(keyword)) {
                    return;
                }
                if (isProgressVisible()) {
                    hideProgress();
                }
                if (Methods.noError(response)) {
                    peopleManager.handleKeyedLeadResponse(
                            0L,
                            loadingMore,
                            leads,
                            page,
                            keyword,
                            (JsonObject) response,
                            leadStatusCallback
                    );
                } else {
                    // Undoes the increment from onLoadMore; page is never taken below 0.
                    if (loadingMore && page > 0) {
                        page--;
                    }
                    leadStatusCallback.onError();
                }
            }
        });
    }

    private void bindListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The raw text is compared with the stored trimmed keyword, so adding a trailing
                // space after "ann" still resets paging and repeats the search for "ann".
                if (!keyword.equals(s.toString())) {
                    resetPaging();
                    keyword = s.toString().trim();
                    requestLeads(keyword);
                }
            }
        });

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Methods.showSoftInput(searchEdit);
                } else {
                    Methods.hideSoftInput(searchEdit);
                }
            }
        });

        searchLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the bar or the field swaps the hint for the edit box and gives it focus,
                // and the focus listener then opens the keyboard.
                searchIndicator.setVisibility(View.GONE);
                searchEdit.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                searchEdit.findFocus();
            }
        });

        searchEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchIndicator.setVisibility(View.GONE);
                searchEdit.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.VISIBLE);
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                searchEdit.findFocus();
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the list takes focus away from the search field, and with no keyword
                // the bar goes back to the hint; returning false leaves the touch to the list, so
                // scrolling still works.
                searchEdit.setFocusable(false);
                if (TextUtils.isEmpty(keyword)) {
                    searchEdit.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.GONE);
                    searchIndicator.setVisibility(View.VISIBLE);
                }

                return false;
            }
        });

        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PeopleFilterActivity.start(getHostActivity(), filterInfo, 0, "from_chat");
            }
        });
    }

    /**
     * Applies a SavedFilterInfo sent under "selected_filter": the icon is selected only for a
     * non-default filter. A filter that differs from the current one replaces it, keeps the
     * current sort type and direction and filterType 1, then clears the list and searches again
     * from page 0.
     */
    private BroadcastReceiver filterReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            final Bundle bundle = intent.getExtras();
            if ("selected_filter_action".equals(action)) {
                if (bundle != null) {
                    // This local filterInfo hides the field of the same name, so the field is
                    // reached through LeadListSelectFragment.this below.
                    SavedFilterInfo filterInfo = (SavedFilterInfo) bundle
                            .getParcelable("selected_filter");
                    if (filterInfo != null) {
                        if (!filterInfo.isDefault()) {
                            filterIcon.setSelected(true);
                            filterSelected = true;
                        } else {
                            filterIcon.setSelected(false);
                            filterSelected = false;
                        }
                    } else {
                        filterIcon.setSelected(false);
                        filterSelected = false;
                    }

                    filterIcon.setSelected(filterSelected);

                    // An equal filter changes only the icon state and sends no request.
                    if (filterInfo != null && !LeadListSelectFragment.this.filterInfo.equals(filterInfo)) {
                        int savedSortType = LeadListSelectFragment.this.filterInfo.leadSortType;
                        boolean savedSortDesc = LeadListSelectFragment.this.filterInfo.leadSortDesc;
                        LeadListSelectFragment.this.filterInfo = filterInfo;
                        LeadListSelectFragment.this.filterInfo.leadSortType = savedSortType;
                        LeadListSelectFragment.this.filterInfo.leadSortDesc = savedSortDesc;
                        LeadListSelectFragment.this.filterInfo.filterType = 1;
                        resetPaging();
                        // The adapter keeps its own copy, so the old rows stay visible until the
                        // reply reaches updateLeadList.
                        leads.clear();
                        requestLeads(keyword);
                    }
                }
            }
        }
    };

}
