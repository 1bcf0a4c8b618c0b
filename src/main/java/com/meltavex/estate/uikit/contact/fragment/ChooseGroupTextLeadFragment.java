/*
 * Lets the user pick leads for a mass text or a chat, then either opens the chat or mass-text
 * creation screen or returns the chosen accounts to the caller. Lead data comes from PeopleManager
 * as a local load, a filtered remote page or a keyword search, and arrives through
 * leadStatusCallback, which fills the shared leadList. refreshList turns leadList into adapter
 * rows with buildItems on the UI thread. Choices are kept in selectedItems, keyed by account, and
 * mirrored as removable chips in selectedLayout. A broadcast receiver applies filter changes by
 * resetting paging and reloading; it is registered in onEnterCreated and unregistered in
 * onEnterDestroyed.
 */
package com.meltavex.estate.uikit.contact.fragment;

import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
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
import com.meltavex.estate.android.ui.sectionedExpandableGridLayout.adapters.ItemClickListener;
import com.meltavex.estate.android.ui.sectionedExpandableGridLayout.models.Item;
import com.meltavex.estate.android.ui.sectionedExpandableGridLayout.models.Section;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EditTextWithClearButton;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.im.team.TeamCreateHelper;
import com.meltavex.estate.uikit.common.util.log.LogUtil;
import com.meltavex.estate.uikit.contact.adapter.SelectContactAapter;
import com.meltavex.estate.uikit.contact.core.item.GroupTextLeadItem;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;
import com.meltavex.estate.uikit.team.activity.CreateGroupTextFragment;
import com.meltavex.estate.uikit.team.activity.SelectDeleteMemberView;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row taps arrive through ItemClickListener, and paging arrives through OnPullDownListener;
 * pull-to-refresh is turned off, so only onLoadMore does any work.
 */
public class ChooseGroupTextLeadFragment extends BaseFragment implements ItemClickListener, OnPullDownListener {
    private View rootView;
    private EditTextWithClearButton searchEdit;//搜索内容
    private XRecyclerView contactListView;
    private RvEmptyView emptyView;
    private View selectedContainerView;//多人选中之后显示的顶部的容器
    private LinearLayout selectedLayout;//多人选中之后item集合的容器
    private SelectContactAapter adapter;
    /**
     * This is the current lead filter, sent with every remote request. The filter broadcast
     * replaces it when the user picks a different filter.
     */
    private SavedFilterInfo filterInfo;
    /**
     * Set to true by onLoadMore and cleared once a page arrives or fails. While it is true,
     * requestLeadList skips the loading overlay, and the callbacks call loadMoreComplete to stop
     * the footer.
     */
    private boolean loadingMore;
    /**
     * Zero-based page index; requests use 20 leads per page. onLoadMore increments it, and a new
     * filter or a new search keyword resets it to 0.
     */
    private int page;

    /**
     * Starts disabled; updateSelectedCount enables it and shows the count once at least one lead
     * is chosen.
     */
    private TextView doneButton;
    /**
     * Read from the "show_lead_list" argument and defaults to true. It decides whether loadData
     * checks for an agent-to-leads team and which page name is reported.
     */
    private boolean showLeadList = true;
    private List<Section> sections = new ArrayList<>();
    private List<ArrayList<Item>> itemLists = new ArrayList<>();
    /**
     * Accounts passed in through the "selected_account" argument. onPageLoaded marks matching
     * leads as isSelected.
     */
    private ArrayList<String> selectedAccounts;
    /**
     * Read from the "request_code" argument. Bundle.getInt returns 0 when the key is absent, so
     * launch() ends up in the chat branch of the done button.
     */
    private int requestCode;
    private View searchIndicator;
    private View searchLayout;
    private View headerView;
    private RelativeLayout leadHeaderLayout;
    private LinearLayout teamMemberHeader;
    /**
     * True once an agent-to-leads team is found. It keeps leadHeaderLayout visible and stops
     * onError from showing the empty view while that header has something to offer.
     */
    private boolean hasTeam;
    private ImageView headImage;
    private TextView headText;
    private TextView titleText;
    /**
     * Holds the search text. beforeTextChanged stores the old value so afterTextChanged can tell
     * whether the text really changed. searchLeads also compares against it to drop out-of-date
     * responses.
     */
    private String searchKeyword = "";
    /**
     * A selected icon marks a non-default filter; showEmptyView reads this state to choose its
     * message.
     */
    private ImageView filterIcon;
    /**
     * Reacts only to the "selected_filter_action" broadcast sent back from the filter screen.
     * PeopleFilterActivity is started with a plain start call, not for a result, so changes come
     * back this way.
     */
    private BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                Bundle data = intent.getExtras();
                if ("selected_filter_action".equals(action) && data != null) {
                    // The extra may be missing, so a default SavedFilterInfo is used in that case,
                    // which also clears the icon highlight.
                    SavedFilterInfo savedFilterInfo = (SavedFilterInfo) data.getParcelable("selected_filter");
                    if (savedFilterInfo == null) {
                        savedFilterInfo = new SavedFilterInfo();
                    }
                    filterIcon.setSelected(!savedFilterInfo.isDefault());
                    // The list is reloaded only when SavedFilterInfo.equals reports a different
                    // filter, so choosing the same filter again does nothing.
                    if (!filterInfo.equals(savedFilterInfo)) {
                        filterInfo = savedFilterInfo;
                        // Filter type 1 and ascending A-to-Z sorting are forced whatever the
                        // incoming filter says, matching the values set in initFilter.
                        filterInfo.filterType = 1;
                        filterInfo.leadSortType = LeadSortEnum.A2Z.getValue();
                        filterInfo.leadSortDesc = false;
                        // Paging is reset before reloading, so the new filter starts from page 0
                        // with an empty list instead of being appended to the old results.
                        page = 0;
                        leadList.clear();
                        contactListView.reset();
                        // A non-empty search box makes the reload a keyword search under the new
                        // filter instead of a plain filtered page.
                        if (searchEdit.length() > 0) {
                            searchLeads(searchKeyword);
                        } else {
                            requestLeadList();
                        }
                    }
                }
            }
        }
    };
    private PeopleManager peopleManager = new PeopleManager();
    /**
     * This is the one list PeopleManager fills. It is passed by reference to loadFilteredLeads and
     * handleKeyedLeadResponse, and buildItems and restoreSelectedState read it.
     */
    private List<LeadListInfo> leadList = new ArrayList<>();
    /**
     * Receives every lead result from PeopleManager. Any view work is wrapped in
     * runOnUiThreadIfAttached, or goes through refreshList, which does the same.
     */
    private PeopleManager.GetLeadStatus leadStatusCallback = new PeopleManager.GetLeadStatus() {
        @Override
        public void onError() {
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    // Ends a pending load-more so the footer stops spinning after a failed page.
                    if (loadingMore) {
                        loadingMore = false;
                        contactListView.loadMoreComplete();
                    }
                    // An empty result with a visible team header is not treated as empty.
                    if (leadList.size() == 0 && !hasTeam) {
                        showEmptyView();
                    }
                }
            });
        }

        @Override
        public void onResponse() {
            hideLoadingView();
        }

        @Override
        public void onEmpty() {
            // leadList is empty here, so refreshList reaches its empty branch and shows the empty
            // view.
            refreshList(true, false);
        }

        @Override
        public void onPageLoaded(int totalLeadsNumber, int totalContactsNumber, int totalLeadOwnerNumber, boolean resultStatus,
                              int localListSize, int start, int end) {
            // Leads whose account was passed in as preselected are marked isSelected. Then
            // restoreSelectedState copies isCandidate from choices already made in this screen.
            if (leadList != null && leadList.size() > 0) {
                if (selectedAccounts != null && selectedAccounts.size() > 0) {
                    for (LeadListInfo leadListInfo : leadList) {
                        if (selectedAccounts.contains(leadListInfo.account)) {
                            leadListInfo.isSelected = true;
                        }
                    }
                }
                restoreSelectedState();

            }
            if (totalLeadsNumber != page) {
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingMore) {
                            loadingMore = false;
                            contactListView.loadMoreComplete();
                        }
                    }
                });
            }
            // flash is false, so a non-empty search box gets keyword-highlighted rows.
            // resultStatus becomes hasMore, which switches the load-more footer on or off.
            refreshList(false, resultStatus);
        }

        @Override
        public void onListLoaded(List<LeadListInfo> leadListInfoList, boolean resultStatus, int start, int end) {
            // A local load replaces the whole list rather than appending to it. flash is true, so
            // the rows show without keyword highlighting.
            leadList.clear();
            leadList.addAll(leadListInfoList);
            refreshList(true, resultStatus);
        }
    };

    /**
     * Current choices, keyed by lead account, which equals the item id. onItemClick limits it to
     * 200 entries. Because it is a HashMap, iteration in the done handler does not follow the
     * order of selection.
     */
    private Map<String, GroupTextLeadItem> selectedItems = new HashMap<String, GroupTextLeadItem>();//选中的群发短信对象

    /**
     * 将潜客数据转换为列表项
     */
    private ArrayList<Item> buildItems() {
        // Builds a fresh GroupTextLeadItem for each lead, in leadList order, copying its
        // isSelected and isCandidate flags, so the adapter rows show the selection state held in
        // leadList.
        ArrayList<Item> itemList = new ArrayList<>();
        for (LeadListInfo leadListInfo : leadList) {
            GroupTextLeadItem item = new GroupTextLeadItem(leadListInfo.userName, leadListInfo.account,
                    leadListInfo.chatHeadUrl, leadListInfo.leadId, leadListInfo.leadListingType,
                    leadListInfo.stage, leadListInfo.phoneType, leadListInfo.phone, leadListInfo.phoneState);
            item.isSelected = leadListInfo.isSelected;
            item.isCandidate = leadListInfo.isCandidate;
            itemList.add(item);
        }
        restoreSelectedState();
        return itemList;
    }

    /**
     * 如果之前已经有选中的人需要先将已选中的选择上
     */
    private void restoreSelectedState() {
        // With nothing chosen, there is nothing to copy back onto the leads.
        if (selectedItems == null || selectedItems.size() <= 0) {
            return;
        }
        // Counts matched accounts so the scan stops early. For example, with 3 chosen accounts the
        // loop breaks right after the third match instead of walking the rest of the list.
        int size = 0;
        for (LeadListInfo contactListInfo : leadList) {
            // Leads without an account are skipped, because selection keys are accounts.
            if (TextUtils.isEmpty(contactListInfo.account)) {
                continue;
            }
            if (selectedItems.get(contactListInfo.account) != null) {
                // A lead that comes back on a new page or after a new filter keeps the chosen
                // state of the stored item.
                contactListInfo.isCandidate = selectedItems.get(contactListInfo.account).isCandidate;
                size++;
                if (size == selectedItems.size()) {
                    break;
                }
            }
        }
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup viewGroup) {
        ImageView backIcon = TitleBarUtils.createBackButton(context);
        backIcon.setImageResource(R.drawable.chat_back_vector_selector);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndFinish();
            }
        });
        return backIcon;
    }

    private void cancelAndFinish() {
        // Cancelled with no data, so a launchForResult caller receives RESULT_CANCELED. The back
        // key takes the same path through onKeyEvent.
        getHostActivity().setResult(Activity.RESULT_CANCELED, null);
        getHostActivity().finish();
    }

    @Override
    public String getPageTitle() {
        return getHostResources().getString(R.string.select);
    }

    @Override
    public View createTitleView(Context context, ViewGroup container) {
        doneButton = TitleBarUtils.createRightTextButton(getHostActivity(), getHostActivity().getResources().getString(R.string.done));
        // Stays disabled until updateSelectedCount sees at least one chip.
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (requestCode == 0) {//选择联系人聊天,单选的跳转到聊天详情,多选跳转群发短信建群
                    // With exactly one choice, a one-to-one chat is opened using the item id as
                    // the account, and the host activity finishes.
                    if (selectedItems.size() == 1) {
                        // The map holds a single entry here, so the first value from the iterator
                        // is that choice.
                        Item item = (Item) selectedItems.values().iterator().next();
                        SessionHelper.startP2PChat(getHostActivity(), item.id, item.name, ChatSessionEnum.AGENT_TO_LEAD
                                .ordinal());
                        getHostActivity().finish();
                    } else if (selectedItems.size() > 1) {
                        ArrayList<GroupTextLeadItem> selectedList = new ArrayList<>();
                        for (Item item : selectedItems.values()) {
                            selectedList.add((GroupTextLeadItem) item);
                        }
                        CreateGroupTextFragment.launchForLeads(getHostActivity(), selectedList);
                    }
                } else if (requestCode == 13) {//群发短信
                    // Pressing done with nothing chosen returns without setting any result.
                    if (selectedItems == null || selectedItems.size() <= 0) {
                        return;
                    }
                    // These local lists hide the field of the same name. Each map entry adds to
                    // both lists at once, so the same index refers to the same lead. For example,
                    // one entry with id "a" and leadId 5 gives ["a"] and ["5"].
                    ArrayList<String> selectedAccounts = new ArrayList<>();
                    ArrayList<String> selectedLeadIds = new ArrayList<>();
                    for(Map.Entry<String, GroupTextLeadItem> entry : selectedItems.entrySet()) {
                        selectedAccounts.add(entry.getValue().id);
                        selectedLeadIds.add(String.valueOf(entry.getValue().leadId));
                    }
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("selected_contact_account", selectedAccounts);
                    intent.putStringArrayListExtra("selected_lead_ids", selectedLeadIds);
                    getHostActivity().setResult(Activity.RESULT_OK, intent);
                    getHostActivity().finish();
                } else {
                    // Any other request code only logs; the screen stays open.
                    LogUtil.error(tag, "unknown request");
                }
            }
        });
        return doneButton;
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("selected_filter_action");
        // Registered here and unregistered in onEnterDestroyed. The pair must stay matched,
        // because Android throws IllegalArgumentException when an unregistered receiver is
        // unregistered.
        getHostActivity().registerReceiver(filterReceiver, filter);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before the views are built; with no bundle, the field defaults stay
        // in place (lead list shown, request code 0).
        Bundle bundle = this.arguments;
        if (bundle != null) {
            showLeadList = bundle.getBoolean("show_lead_list", true);
            selectedAccounts = bundle.getStringArrayList("selected_account");
            requestCode = bundle.getInt("request_code");
        }
        rootView = inflater.inflate(R.layout.group_text_choose_lead_layout, container, false);
        headerView = inflater.inflate(R.layout.select_contact_head_view, container, false);
        // The views must exist before initListeners attaches handlers, and filterInfo must be set
        // before loadData issues a request from onViewCreated.
        initViews();
        initFilter();
        initListeners();
        return rootView;
    }

    private void initViews() {
        contactListView = rootView.findViewById(R.id.contact_list_rv);
        searchIndicator = rootView.findViewById(R.id.search_indicator);
        searchLayout = rootView.findViewById(R.id.search_layout);
        searchEdit = rootView.findViewById(R.id.lead_list_search_edit_tv);
        filterIcon = rootView.findViewById(R.id.filter_iv);
        adapter = new SelectContactAapter(getHostActivity(), this,
                2);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contactListView.setLayoutManager(layoutManager);
        // The empty view is laid over the recycler inside rootView and takes its place when shown.
        emptyView = new RvEmptyView((ViewGroup) rootView, contactListView);
        contactListView.setAdapter(adapter);
        //禁用下拉刷新
        contactListView.setPullRefreshEnabled(false);
        // This listener only triggers onLoadMore, since pull-to-refresh was switched off on the
        // line above.
        contactListView.setOnPullDownListener(this);
        contactListView.setLoadMoreViewVisible(true);
        // The header holds the agent-to-leads team entry and the lead section title; both are
        // shown or hidden by loadData, refreshList and showEmptyView.
        contactListView.addHeaderView(headerView);
        selectedContainerView = rootView.findViewById(R.id.selected_contact_container);
        selectedLayout = rootView.findViewById(R.id.selected_contact_ll);
        leadHeaderLayout = headerView.findViewById(R.id.lead_header);
        teamMemberHeader = headerView.findViewById(R.id.team_memeber_header);
        headImage = headerView.findViewById(R.id.leads_head_img);
        headText = headerView.findViewById(R.id.lead_head_text);
        headImage.setImageResource(R.drawable.choose_group_head_img_vector_selector);
        headText.setText(getHostResources().getString(R.string.chat_choose_mass_text));
        titleText = headerView.findViewById(butterknife.R.id.title);
        titleText.setText(getHostResources().getString(R.string.chat_leads));
        // Tapping the team header records an analytics event and opens the team list screen.
        leadHeaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaProvider.trackEvent("Chat_add", "Chat_add_leadmasstext_choose");
                ChatLeadGroupListFragment.start(getHostActivity(), false);
            }
        });
    }

    private void initFilter() {
        // The default filter is ascending A-to-Z with type 1, the same values the filter receiver
        // forces.
        filterInfo = new SavedFilterInfo(LeadSortEnum.A2Z.getValue());
        filterInfo.filterType = 1;
        filterInfo.leadSortDesc = false;
    }

    private void initListeners() {
        // The collapsed indicator swaps for the search field, which is made focusable, focused and
        // given the soft keyboard.
        searchIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchIndicator.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                searchEdit.requestFocus();
                Methods.showSoftInput(searchEdit);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Stores the text before the change so afterTextChanged can skip edits that leave
                // the text the same.
                searchKeyword = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only a real change starts a new search. For example, going from "" to "a" resets
                // to page 0 and searches "a". Clearing the box also runs searchLeads, with an
                // empty keyword.
                if (!TextUtils.equals(editable, searchKeyword)) {
                    searchKeyword = editable.toString();
                    page = 0;
                    leadList.clear();
                    contactListView.reset();
                    // Cleared so a new search is not treated as a load-more; the false value is
                    // passed on to handleKeyedLeadResponse.
                    loadingMore = false;
                    searchLeads(searchKeyword);

                }
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only hides the keyboard, since searching already happens on each text
                // change. Returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    Methods.hideSoftInput(searchEdit);
                    return true;
                }
                return false;
            }
        });
        filterIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GaProvider.trackEvent("Chat_add", "Chat_add_leadmasstext_filter");
                // Opens the filter screen with the current filter; the chosen filter comes back
                // through filterReceiver.
                PeopleFilterActivity.start(getHostActivity(), filterInfo, 0);
            }
        });
        contactListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the list still scroll while the keyboard is hidden.
                Methods.hideSoftInput(searchEdit);
                return false;
            }
        });
    }

    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        // After the enter animation, the list is cleared and loadData(false) asks for the first
        // remote filtered page. onViewCreated has already loaded local leads with loadData(true).
        leadList.clear();
        loadData(false);
    }

    private void loadData(boolean addLoading) {
        // A local load starts the team check over, so a team that no longer exists does not keep
        // the header showing.
        if (addLoading) {
            hasTeam = false;
        }
        if (showLeadList) {
            if (!hasTeam) {
                // Looks for any Normal team that TeamCreateHelper treats as agent-to-leads; the
                // first match shows the header and sets hasTeam.
                List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListByTypeBlock(TeamTypeEnum.Normal);
                if (teams != null && teams.size() > 0) {
                    boolean exist = false;
                    for (Team team : teams) {
                        if (TeamCreateHelper.isAgentToLeads(team)) {
                            exist = true;
                            break;
                        }
                    }
                    if (exist) {
                        leadHeaderLayout.setVisibility(View.VISIBLE);
                        hasTeam = true;
                    }
                }
            }
            // addLoading chooses between a local load, which reports through onListLoaded, and a
            // remote filtered page.
            if (addLoading) {
                peopleManager.loadLocalLeads(0L, leadStatusCallback);
            } else {
                requestLeadList();
            }
        } else if (addLoading) {
            peopleManager.loadLocalLeads(0L, leadStatusCallback);
        } else {
            requestLeadList();
        }
    }

    private void requestLeadList() {
        // The full loading overlay appears only for a fresh load, so paging keeps the current rows
        // on screen.
        if (!loadingMore && sections.size() == 0) {
            showLoadingView();
        }
        // Sends the current page, a page size of 20, the filter's sort settings and the search
        // keyword. leadList is passed in for PeopleManager to fill.
        peopleManager.loadFilteredLeads(loadingMore, leadList, 0L, filterInfo, page,
                20, filterInfo.leadSortType, filterInfo.leadSortDesc,
                searchKeyword, 1, leadStatusCallback);
    }

    /**
     * flash true replaces the rows without keyword highlighting. flash false highlights the
     * keyword and hides both headers while the search box has text.
     */
    private void refreshList(final boolean flash, final boolean hasMore) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (leadList != null && leadList.size() > 0) {
                    emptyView.hide();
                    if (flash) {
                        teamMemberHeader.setVisibility(View.VISIBLE);
                        adapter.setItems(buildItems());
                    } else {
                        if (searchEdit.length() > 0) {
                            teamMemberHeader.setVisibility(View.GONE);
                            leadHeaderLayout.setVisibility(View.GONE);
                            adapter.setItemsWithKeyword(buildItems(), searchKeyword);
                        } else {
                            teamMemberHeader.setVisibility(View.VISIBLE);
                            if (hasTeam) {
                                leadHeaderLayout.setVisibility(View.VISIBLE);
                            }
                            adapter.setItems(buildItems());
                        }
                    }
                    if (loadingMore) {
                        loadingMore = false;
                        contactListView.loadMoreComplete();
                    }
                    // hasMore comes from the result status and turns the load-more footer on or
                    // off.
                    if (hasMore) {
                        contactListView.setLoadingMoreEnabled(true);
                    } else {
                        contactListView.setLoadingMoreEnabled(false);
                    }
                } else if (sections.size() == 0) {
                    showEmptyView();
                } else {
                    if (flash) {
                        adapter.setItems(buildItems());
                    } else {
                        showEmptyView();
                    }
                }
            }
        });
    }

    /**
     * Left empty because pull-to-refresh is disabled in initViews.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, so from page 0 the next call asks for page 1,
        // which holds leads 21 to 40 at 20 per page.
        page++;
        loadingMore = true;
        requestLeadList();
    }

    private void searchLeads(final String searchKey) {
        showLoadingView();
        // Search always sorts ascending A-to-Z, whatever sort the filter holds.
        ServiceProvider.searchLeads(0L, filterInfo, page, 20,
                LeadSortEnum.A2Z.getValue(), false, searchKey, 1, new INetResponse() {
                    @Override
                    public void handleResult(INetRequest iNetRequest, JsonValue result) {
                        hideLoadingView();
                        // Errors are ignored, and so are replies for an older keyword. For
                        // example, if the user types "a" and then "ab", a late reply for "a" is
                        // dropped.
                        if (Methods.noError(result) && TextUtils.equals(searchKey, searchKeyword)) {
                            // The list is cleared before PeopleManager handles the reply, and the
                            // result reaches the screen through leadStatusCallback.
                            leadList.clear();
                            peopleManager.handleKeyedLeadResponse(0L, loadingMore, leadList, page, searchKey,
                                    (JsonObject) result, leadStatusCallback);
                        }
                    }
                });
    }

    /**
     * 群发短信跳转到当前页
     *
     * @param context
     * @param showLet 是否显示潜客列表
     */
    public static void launch(Context context, boolean showLet) {
        // No selected accounts and no request code are passed, so the done button follows the
        // code-0 chat or mass-text path.
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_lead_list", showLet);
        TerminalIAcitvity.launchPage(context, ChooseGroupTextLeadFragment.class, bundle);
    }

    /**
     * 带已选账号跳转到当前页并等待返回结果
     */
    public static void launchForResult(Context context, boolean showLet, ArrayList<String> selectedAccounts, int requestCode) {
        // The request code goes both into the arguments, where it picks the done-button branch,
        // and into the launch call that returns the result.
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_lead_list", showLet);
        bundle.putStringArrayList("selected_account", selectedAccounts);
        bundle.putInt("request_code", requestCode);
        TerminalIAcitvity.launchPageForResult(context, ChooseGroupTextLeadFragment.class, bundle, requestCode);
    }

    /**
     * 无数据时候的显示
     */
    private void showEmptyView() {
        // The rows and both headers are cleared before choosing which empty message to show.
        adapter.clearItems();
        teamMemberHeader.setVisibility(View.GONE);
        leadHeaderLayout.setVisibility(View.GONE);
        if (searchEdit.length() > 0) {
            String searchEmptyString = getHostActivity().getString(R.string.chat_search_empty_text, searchKeyword);
            SpannableString searchEmptySpannableString = new SpannableString(searchEmptyString);
            // The highlight starts at character 16 of the formatted text and covers the keyword's
            // length. For example, the keyword "Li" colours characters 16 to 18.
            int searchEmptyFirstPart = 16;
            searchEmptySpannableString.setSpan(new ForegroundColorSpan(getHostActivity().getResources().getColor(R.color
                            .common_color_0080ff)), searchEmptyFirstPart, searchKeyword.length() + searchEmptyFirstPart,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // The empty image is shown only when nothing is chosen; otherwise drawable 0 is
            // passed.
            if (selectedItems.size() == 0) {
                emptyView.showEmptyText(R.drawable.chat_search_empty_vector, searchEmptySpannableString);
            } else {
                emptyView.showEmptyText(0, searchEmptySpannableString);
            }
        } else if (filterIcon.isSelected()) {
            if (selectedItems.size() == 0) {
                emptyView.showEmpty(R.drawable.chat_search_empty_vector, R.string.data_not_find);
            } else {
                emptyView.showEmpty(0, R.string.data_not_find);
            }
        } else {
            // With no search and no filter, the generic no-leads message is shown.
            emptyView.showEmpty(R.drawable.ic_blank_no_content, R.string.chat_select_contact_lead_empty_text);
        }
    }

    /**
     * 群发短信功能，选中人过后，页面底部显示选中人的头像和姓名
     *
     * @param account
     * @param headUrl
     * @param name
     * @param delete  添加或是删除数据,默认为添加
     * @param postion 潜客item的位置
     */
    private void updateSelectedMember(String account, String headUrl, String name, boolean delete, int
            postion) {
        // Removes the first chip whose account matches and updates the count. The loop stops right
        // after the removal, so it never reads a shifted index.
        if (delete) {
            for (int index = 0; index < selectedLayout.getChildCount(); index++) {
                if (((SelectDeleteMemberView) selectedLayout.getChildAt(index)).getAccount().equals(account)) {
                    selectedLayout.removeViewAt(index);
                    updateSelectedCount(selectedLayout.getChildCount());
                    break;
                }
            }
        } else {
            // Each chip stores the row position. Its remove button drops the chip first, then
            // calls removeSelected so the map and the list rows catch up.
            final SelectDeleteMemberView memberView = new SelectDeleteMemberView(getHostActivity());
            memberView.setData(account, headUrl, name, postion);
            memberView.setDeleteSelectMemberListener(new SelectDeleteMemberView.DeleteSelectMemberListener() {
                @Override
                public void onRemove(String account) {
                    selectedLayout.removeView(memberView);
                    removeSelected(account, memberView.getPosition());
                }
            });
            selectedLayout.addView(memberView);
            updateSelectedCount(selectedLayout.getChildCount());
        }
    }

    /**
     * 控制选择之后小人显示的数量隐藏显示
     *
     * @param num 小人的数量
     */
    private void updateSelectedCount(int num) {
        // Removing the last chip disables done and hides the chip bar. A visible empty view is
        // redrawn, because its image depends on how many leads are chosen.
        if (num == 0) {
            doneButton.setEnabled(false);
            doneButton.setText(R.string.done);
            selectedContainerView.setVisibility(View.GONE);
            if (emptyView.isShown()) {
                showEmptyView();
            }
        } else {
            doneButton.setEnabled(true);
            // The done label shows the chip count, for example the done text with 3 after three
            // choices.
            doneButton.setText(getHostResources().getString(R.string.done_num, num));
            selectedContainerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        // Balances the registerReceiver call in onEnterCreated.
        getHostActivity().unregisterReceiver(filterReceiver);
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        Methods.hideSoftInput(searchEdit);
    }

    @Override
    public void onItemClick(Item item, int position) {
        GroupTextLeadItem contactItem = (GroupTextLeadItem) item;
        // The limit is 200 choices. Deselecting still works at the limit because it only applies
        // when the tapped item is not yet chosen.
        if (!contactItem.isCandidate && selectedItems.size() == 200) {
            Methods.showToast(R.string.tip_group_text_select_lead_over_max_count, false);
            return;
        }
        // The flag is flipped first; the branches below then add or remove the item to match the
        // new state.
        contactItem.isCandidate = !contactItem.isCandidate;
        if (contactItem.isCandidate && !selectedItems.containsKey(contactItem.id)) {
            selectedItems.put(contactItem.id, contactItem);
            updateSelectedMember(contactItem.id, contactItem.headUrl, contactItem.name, false
                    , position);
        } else if (selectedItems.containsKey(contactItem.id)) {
            selectedItems.remove(contactItem.id);
            for (LeadListInfo leadListInfo : leadList) {
                if (TextUtils.equals(leadListInfo.account, contactItem.id)) {
                    leadListInfo.isCandidate = false;
                }
            }
            updateSelectedMember(contactItem.id, contactItem.headUrl, contactItem.name, true
                    , position);
        }
    }

    @Override
    public void onSectionClick(Section section, int position) {

    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // The back key cancels exactly like the title bar back button, and returning true stops
        // further handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                cancelAndFinish();
                return true;
            }
        }
        return false;
    }

    /**
     * 取消选中某个账号，并同步列表中的选中状态
     *
     * @param account  账号
     */
    private void removeSelected(String account, int position) {
        // Breaking right after selectedItems.remove keeps the key-set loop from continuing over a
        // changed HashMap, which would throw ConcurrentModificationException.
        if (selectedItems != null && selectedItems.size() > 0) {
            for (String key : selectedItems.keySet()) {
                if (TextUtils.equals(account, key)) {
                    selectedItems.remove(key);
                    for (LeadListInfo leadListInfo : leadList) {
                        if (TextUtils.equals(leadListInfo.account, key)) {
                            leadListInfo.isCandidate = false;
                        }
                    }
                    // The chosen flag of the row shown for this account is flipped back to
                    // unchosen, and the adapter is refreshed so the row redraws.
                    GroupTextLeadItem item = (GroupTextLeadItem) adapter
                            .findItemById(account);
                    if (item != null) {
                        item.isCandidate = !item.isCandidate;
                        adapter.notifyDataSetChanged();
                    }
                    // The caller has already removed the chip, so the child count already reflects
                    // the removal.
                    updateSelectedCount(selectedLayout.getChildCount());
                    break;
                }
            }
        }
    }

    @Override
    public String getPageName() {
        // The page name reported depends on whether the lead list is shown.
        if (showLeadList) {
            return "Chat_addnewmass_select";
        }
        return "Chats_All_Lead Mass Text_Add A Mass Text";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load is a local one, which resets hasTeam and fills the list from stored leads
        // before the remote request in onEnterAnimation.
        loadData(true);
    }

}
