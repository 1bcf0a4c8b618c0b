/*
 * Shows a paged list of call lists under a header with two smart-list counters (today and
 * overdue), filling both from a per-user JSON cache first and then from the server. onCreateView
 * inflates the layout and header, initListView wires the recycler and header views, and
 * bindListeners attaches the handlers; onViewCreated then loads the caches and starts the
 * requests. Pull-to-refresh and load-more share pageIndex and the refreshing, loadingMore and
 * hasMore flags, which fetchCallLists and showCallLists read to choose between replacing and
 * appending rows and to stop the right spinner. Call buttons open a number-choice dialog, then
 * placeCallAndShowResult requests the call and opens the result screen.
 */
package com.meltavex.estate.android.dialer.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.dialer.adapter.DialerCallListAdapter;
import com.meltavex.estate.android.dialer.model.CallListEntity;
import com.meltavex.estate.android.dialer.model.CallListParser;
import com.meltavex.estate.android.dialer.model.CallListStatusEnum;
import com.meltavex.estate.android.dialer.model.CallListTypeEnum;
import com.meltavex.estate.android.dialer.model.CallingPageDataEntity;
import com.meltavex.estate.android.dialer.model.SmartCallListInfo;
import com.meltavex.estate.android.dialer.util.CallListResultCallUtil;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.deprecate.net.http.GsonResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.List;

/**
 * Receives pull-to-refresh and load-more callbacks from the list, and clicks from the four header
 * views registered in bindListeners.
 */
public class DialerCallListFragment extends BaseFragment implements OnPullDownListener, View.OnClickListener {

    @BindView(R.id.rvi_call_list)
    XRecyclerView rviCallList;

    private DialerCallListAdapter adapter;
    private View headView;
    /**
     * Both stay null until updateSmartCounts finds an entry of the matching type; the call buttons
     * do nothing while null, but the row taps in onClick pass them on as they stand.
     */
    private SmartCallListInfo.SmartCallListsBaseInfoVosBean todaySmartList, overdueSmartList;
    TextView todayCountText, overdueCountText;
    ImageView overdueCallButton, todayCallButton;
    RelativeLayout todayLayout, overdueLayout;
    TextView emptyView;

    /**
     * Sent as the page size with every call-list request.
     */
    private int pageSize = 50;//每次请求的数量

    /**
     * Rewound to 0 on entry and on refresh, incremented by onLoadMore, and stepped back when a
     * load-more request returns an error.
     */
    private int pageIndex = 0;//页码,0 1、2....
    /**
     * Set by onRefresh and cleared in fetchCallLists' UI runnable after refreshComplete.
     */
    private boolean refreshing = false;
    /**
     * While true, showCallLists appends rows instead of replacing them; cleared only after the
     * response has been shown.
     */
    private boolean loadingMore = false;
    /**
     * Keeps its last value when a response has errors, so load-more stays as it was.
     */
    private boolean hasMore = false;

    /**
     * Shows the loading view, asks the server to start the call, and on success opens the
     * call-result screen with the returned record id; on failure it only hides the loading view.
     * smart is passed through unchanged to the result screen.
     */
    private void placeCallAndShowResult(final long callListId, final String phoneNumber, final int callLine,
                                        final boolean smart) {
        showLoadingView();

        CallListResultCallUtil.requestCallLead(callListId, phoneNumber, new CallListResultCallUtil.CallLeadServerListener() {
            @Override
            public void onSuccess(CallingPageDataEntity.CallingPageDataBean callingPageDataBean) {
                hideLoadingView();
                // The lead name is first and last name joined by a space and trimmed, so first
                // "Ann" with an empty last name gives "Ann".
                CallListTabCallResultFragment.launchFragment(getHostActivity(), callListId, phoneNumber, callLine, callingPageDataBean.callRecordId, (callingPageDataBean.leadFirstName + " " + callingPageDataBean.leadLastName).trim(), false, smart);
            }

            @Override
            public void onFailure(int errorCode) {
                hideLoadingView();
            }
        });
    }

    /**
     * 加载缓存的智能呼叫列表，刚进来的时候，先从缓存来，后继续请求更新
     */
    private void loadCachedSmartLists() {
        // Cache key and user id must match the ones written in fetchSmartLists, or the cached
        // counts never load.
        JsonValue cachedJson = JsonCache.getCachedJsonById("" + " smartCallList", String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()));
        if (null != cachedJson) {
            SmartCallListInfo info = new Gson().fromJson(cachedJson.toJsonString(),
                    SmartCallListInfo.class);
            // updateSmartCounts reads smartCallListsBaseInfoVos without a null check; the cache is
            // written only when that list was non-null.
            updateSmartCounts(info);
        }

        //请求列表数据
        fetchSmartLists();
    }

    private void fetchSmartLists() {
        // Caches and applies the result only when both the info and its list are present;
        // otherwise the counters keep whatever they showed before.
        ServiceProvider.getSmartCallLists(new GsonResponse<SmartCallListInfo>(SmartCallListInfo.class, true) {
            @Override
            public void onSuccess(INetRequest iNetRequest, SmartCallListInfo info) {
                if (info != null && info.smartCallListsBaseInfoVos != null) {
                    Gson gson = new Gson();
                    JsonCache.saveStringById("" + " smartCallList", String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()), gson.toJson(info));
                    updateSmartCounts(info);
                }
            }
        });
    }

    /**
     * 先用缓存数据更新界面，再请求列表数据
     *
     */
    private void loadCachedCallLists() {

        // Holds the raw first-page response, written by fetchCallLists when curPage is 0.
        JsonValue cachedJson = JsonCache.getCachedJsonById("dialerCallListList", String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()));
        if (null != cachedJson) {
            // The cached value is cast to JsonObject and its "data" object is parsed the same way
            // as a live response.
            List<CallListEntity> list = CallListParser.parseCallLists(((JsonObject) cachedJson).getJsonObject("data"));
            showCallLists(list);
            // 再请求更新
            fetchCallLists();
        } else {//没有缓存
            // Shown before any request returns; showCallLists hides it again once rows arrive.
            emptyView.setVisibility(View.VISIBLE);//当调用了接口没有缓存，先显示空视图
            // 请求列表数据
            fetchCallLists();
        }

    }

    private void fetchCallLists() {
        ServiceProvider.getCallLists(pageIndex, pageSize, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                if (Methods.noError(jsonValue)) {
                    JsonObject object = ((JsonObject) jsonValue).getJsonObject("data");
                    if (object != null) {
                        // Read at the end of this callback to enable or disable load-more.
                        hasMore = object.getBool("hasMore");
                        int curPage = (int) object.getNum("curPage");
                        // Only the first page is cached, so the cache always starts at the top of
                        // the list and later pages are not stored.
                        if (curPage == 0) {
                            JsonCache.saveJsonById("dialerCallListList", String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()), jsonValue);
                        }
                    }
                    final List<CallListEntity> list = CallListParser.parseCallLists(object);
                    showCallLists(list);
                } else if (loadingMore) {
                    // Rolls back the increment from onLoadMore so the next load-more asks for the
                    // same page again, e.g. page 2 fails, pageIndex returns to 1, and the next
                    // load-more requests 2.
                    pageIndex--;
                }

                // Runs after both success and error so spinners stop either way. showCallLists was
                // called before this, so its runnable reads loadingMore while it is still true and
                // appends; this runnable clears the flag afterwards.
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshing) {
                            refreshing = false;
                            if (rviCallList != null) {
                                rviCallList.refreshComplete();
                            }
                        }

                        if (loadingMore) {
                            loadingMore = false;
                            if (rviCallList != null) {
                                rviCallList.loadMoreComplete();
                            }
                        }
                        // Load-more is offered only while the server reports further pages.
                        rviCallList.setLoadingMoreEnabled(hasMore);
                    }
                });

            }
        });
    }

    /**
     * Needs the adapter and header views created in initListView, so it runs after it in
     * onCreateView.
     */
    private void bindListeners() {
        adapter.setArchivedClickListener(new DialerCallListAdapter.OnArchivedClickListener() {
            @Override
            public void onArchived(final CallListEntity entity, final int position) {
                showLoadingView();

                // The row is removed only after the server confirms the archive; on an error it
                // stays.
                ServiceProvider.archiveCallList(entity.getCallListId(), new INetResponse() {
                    @Override
                    public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                        hideLoadingView();

                        if (Methods.noError(jsonValue)) {

                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    //没错误，从界面上去掉自己
                                    adapter.removeItem(position);
                                    // Archiving the last row brings back the empty message.
                                    if (adapter.getItemCount() <= 0) {
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                        }
                    }
                });
            }
        });
        adapter.setCallClickListener(new DialerCallListAdapter.OnCallClickListener() {
            @Override
            public void onItemClick(CallListEntity entity) {
                GaProvider.trackEvent("Call_Standard Call List", "Click Standard Call List");
                GaProvider.logFirebaseEvent("Call", "Call_standardcalllist_list");
                // The analytics events are logged before the fast-click check, so a rejected rapid
                // tap is still counted.
                if (ClickUtil.isFastClick()) {
                    return;
                }
                CallListDetailTabFragment.show(getHostActivity(), entity);
            }

            @Override
            public void onCallClick(CallListEntity entity) {
                GaProvider.trackEvent("Call_Standard Call List", "Click Call Back");
                GaProvider.logFirebaseEvent("Call", "Call_standardcalllist_call");
                if (ClickUtil.isFastClick()) {
                    return;
                }
                // Whether this opens the guided start screen or the number dialog depends on the
                // entity status.
                startCallForEntity(entity);
            }
        });
        todayCallButton.setOnClickListener(this);
        overdueCallButton.setOnClickListener(this);
        todayLayout.setOnClickListener(this);
        overdueLayout.setOnClickListener(this);
    }


    /**
     * Load-more starts disabled until a response sets hasMore. The header children are looked up
     * on headView by hand because ButterKnife binds only the main layout, and adding the header
     * makes the counters scroll with the rows.
     */
    private void initListView() {

        rviCallList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        rviCallList.setPullRefreshEnabled(true);
        rviCallList.setLoadingMoreEnabled(false);
        rviCallList.setOnPullDownListener(this);
        adapter = new DialerCallListAdapter(getHostActivity());
        rviCallList.setAdapter(adapter);
        rviCallList.addHeaderView(headView);

        todayCountText = (TextView) headView.findViewById(R.id.tv_smart_call_list_today_num);
        todayCallButton = (ImageView) headView.findViewById(R.id.iv_smart_call_list_today_call);
        overdueCountText = (TextView) headView.findViewById(R.id.tv_smart_call_list_overdue_num);
        overdueCallButton = (ImageView) headView.findViewById(R.id.iv_smart_call_list_overdue_call);
        todayLayout = (RelativeLayout) headView.findViewById(R.id.rl_today_smart_callList);
        overdueLayout = (RelativeLayout) headView.findViewById(R.id.rl_overDue_smart_callList);
        emptyView = (TextView) headView.findViewById(R.id.tv_standard_call_list_empty);

        todayCallButton.setEnabled(false);//默认false，当有数据的时候，可拨打
        overdueCallButton.setEnabled(false);//默认false，当有数据的时候，可拨打
        // Hidden until a cache miss or an empty result shows it.
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Append or replace is decided by loadingMore at the moment the runnable runs, then the empty
     * message follows the adapter's item count.
     */
    private void showCallLists(final List<CallListEntity> list) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (loadingMore) {
                    //为load more 添加数据
                    adapter.addItems(list);
                } else {
                    //为下拉刷新 添加数据,清除数据
                    adapter.replaceItems(list);
                }

                if (adapter.getItemCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();

        //每次进入都从第一页重新请求数据
        pageIndex = 0;
        fetchCallLists();
        fetchSmartLists();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so emptyView and the header counters exist before the caches
        // are read.
        super.onViewCreated(view, savedInstanceState);
        loadCachedCallLists();
        loadCachedSmartLists();
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup titlebar) {
        ImageView menuButton = TitleBarUtils.createImageButton(this.getHostActivity(), R.drawable.call_list_left_menu_selector);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                DialerCallListDrawerActivity.start(getHostActivity());
                GaProvider.trackEvent("Call_More", "Click More");
            }
        });
        return menuButton;
    }


    /*
  下拉刷新：
    1.下拉刷新时候，下拉刷新标示为true；
    2.进行请求数据pageIndex为0；
      2.1.请求成功后，移除所有数据，
      2.2.如果有数据，添加进入显示；没有数据，则显示空视图；
    3.完成后，标示为false
*
* 加载更多：
*   1.同下拉刷新
*   2.有更多时才可加载更多：
*       增加pageIndex，去请求；
*       如果有数据，则添加进入列表显示；
* */
    @Override
    public void onRefresh() {
        pageIndex = 0;//下拉刷新,从新拉取最前面的数据
        refreshing = true;//为下拉刷新标示
        loadingMore = false;//为加载更多标示
        fetchCallLists();
        fetchSmartLists();//拉取智能呼叫列表
    }

    @Override
    public void onClick(View v) {
        // The call buttons check for a loaded smart list and for fast clicks; the row taps do
        // neither and pass the list field as it stands.
        switch (v.getId()) {
            case R.id.iv_smart_call_list_overdue_call:
                if (overdueSmartList != null) {
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    // Ignored when the list is still null, so a tap before the counts load does
                    // nothing.
                    showStartCallDialogForSmart(overdueSmartList);//需要点击拨打，然后再选择Sim卡才可以完成真正的拨打
                    GaProvider.trackEvent("Call_Overdue", "Click Call Back");
                }
                break;
            case R.id.iv_smart_call_list_today_call:
                if (todaySmartList != null) {
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    showStartCallDialogForSmart(todaySmartList);//需要点击拨打，然后再选择Sim卡才可以完成真正的拨打
                    GaProvider.trackEvent("Call_Today's", "Click Call Back");
                }
                break;
            case R.id.rl_overDue_smart_callList:
                DialerSmartListDetailTabFragment.show(getHostActivity(), CallListTypeEnum.SMART_OVERDUE.getValue(), overdueSmartList);
                GaProvider.trackEvent("Call_Overdue", "Click Overdue");
                GaProvider.logFirebaseEvent("Call", "Call_smartcalllist_overdue");
                break;
            case R.id.rl_today_smart_callList:
                DialerSmartListDetailTabFragment.show(getHostActivity(), CallListTypeEnum.SMART_TODAY.getValue(), todaySmartList);
                GaProvider.trackEvent("Call_Today's", "Click Today's");
                GaProvider.logFirebaseEvent("Call", "Call_smartcalllist_today");
                break;
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is inflated against the container without being attached; initListView adds
        // it to the list. ButterKnife must bind rviCallList before initListView uses it.
        View layoutView = inflater.inflate(R.layout.dialer_call_list_layout, container, false);
        headView = inflater.inflate(R.layout.call_list_head_view, container, false);
        ButterKnife.bind(this, layoutView);
        showLoading((ViewGroup) layoutView);//为RecyclerView添加进度条视图展示
        initListView();
        setTitleRes(getHostActivity(), R.string.dialer_call_list_title);
        bindListeners();
        return layoutView;
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request; fetchCallLists steps it back if the page comes back with
        // an error.
        pageIndex++;//触发loadMore，说明还有，直接++
        refreshing = false;//不是下拉刷新标示
        loadingMore = true;//是加载更多标示
        fetchCallLists();
    }

    /**
     * The dialog cannot be dismissed by touching outside it; OK places a call for the smart list's
     * id with smart set to true, and close does nothing.
     */
    private void showStartCallDialogForSmart(final SmartCallListInfo.SmartCallListsBaseInfoVosBean smartList) {
        final CallListStartCallDialog callListPhoneNumberChoose = new CallListStartCallDialog(getHostActivity(), false, 0, true);
        callListPhoneNumberChoose.setOkText("Call Me");
        callListPhoneNumberChoose.setContentText(getHostActivity().getResources().getString(R.string.before_call_list_tip_dialog_body));
        callListPhoneNumberChoose.setCanceledOnTouchOutside(false);
        callListPhoneNumberChoose.setOnOkClickListener(new CallListStartCallDialog.IOnOKCLickListener() {
            @Override
            public void onOk(String phoneNumber, int callLineType) {
                placeCallAndShowResult(smartList.id, phoneNumber, callLineType, true);
            }
        });

        callListPhoneNumberChoose.setOnCloseClickListener(new CallListStartCallDialog.IOnCloseCLickListener() {
            @Override
            public void onClose() {

            }
        });
        callListPhoneNumberChoose.show();
    }

    private void startCallForEntity(final CallListEntity entity) {
        //当是未拨打状态，点击拨打时候，进入开始拨打的引导页
        if (CallListStatusEnum.NOT_CONTACT.getStatus().equals(entity.getStatus())) {
            // The guided start screen receives only the call list id.
            CallListStartCallFragment.launch(getHostActivity(), entity.getCallListId());
        } else {
            // Same number dialog as the smart lists, but outside-touch dismissal is left at the
            // dialog's default.
            final CallListStartCallDialog callListPhoneNumberChoose = new CallListStartCallDialog(getHostActivity(), false, 0, true);
            callListPhoneNumberChoose.setOkText("Call Me");
            callListPhoneNumberChoose.setContentText(getHostActivity().getResources().getString(R.string.before_call_list_tip_dialog_body));
            callListPhoneNumberChoose.setOnOkClickListener(new CallListStartCallDialog.IOnOKCLickListener() {
                @Override
                public void onOk(String phoneNumber, int callLineType) {
                    placeCallAndShowResult(entity.getCallListId(), phoneNumber, callLineType, false);
                }
            });

            callListPhoneNumberChoose.setOnCloseClickListener(new CallListStartCallDialog.IOnCloseCLickListener() {
                @Override
                public void onClose() {

                }
            });
            callListPhoneNumberChoose.show();
        }
    }

    @Override
    public String getPageName() {
        return "Call";
    }

    /**
     * Applies each entry whose type matches today or overdue and ignores the others; a type
     * missing from the response leaves its field, text and button as before. Counts over 99 show
     * "99+" at size 18, others the number at size 26, so 150 gives "99+" and 7 gives "7".
     */
    private void updateSmartCounts(SmartCallListInfo info) {
        for (int i = 0; i < info.smartCallListsBaseInfoVos.size(); i++) {
            if (CallListTypeEnum.SMART_TODAY.getValue() == info.smartCallListsBaseInfoVos.get(i).type) {
                todaySmartList = info.smartCallListsBaseInfoVos.get(i);
                if (todaySmartList.unfinishedTaskCount > 99) {
                    todayCountText.setText("99+");
                    todayCountText.setTextSize(18);
                } else {
                    todayCountText.setText("" + todaySmartList.unfinishedTaskCount);
                    todayCountText.setTextSize(26);
                }
                // The call button is enabled only when there is at least one unfinished task.
                todayCallButton.setEnabled(todaySmartList.unfinishedTaskCount > 0);
            } else if (CallListTypeEnum.SMART_OVERDUE.getValue() == info.smartCallListsBaseInfoVos.get(i).type) {
                overdueSmartList = info.smartCallListsBaseInfoVos.get(i);
                if (overdueSmartList.unfinishedTaskCount > 99) {
                    overdueCountText.setText("99+");
                    overdueCountText.setTextSize(18);
                } else {
                    overdueCountText.setText("" + overdueSmartList.unfinishedTaskCount);
                    overdueCountText.setTextSize(26);
                }
                overdueCallButton.setEnabled(overdueSmartList.unfinishedTaskCount > 0);
            }
        }
    }
}
