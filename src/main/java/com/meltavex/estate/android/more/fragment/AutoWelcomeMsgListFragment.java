/*
 * Shows the automatic welcome SMS templates for the current user in a pull-down list, with a
 * title-bar add button when the account has company contact. The full list response is cached per
 * user id under "WelcomeTextData". loadData shows a cached non-empty smsList and refreshes without
 * the loading view, or, with no usable cache, requests with the loading view. A pull-down refresh
 * and an OK result for request code 1 or 2 both rerun loadData. Each successful response updates
 * the cache, the messages field, the adapter and the empty state.
 */
package com.meltavex.estate.android.more.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.errorMessage.EmptyErrorView;
import com.meltavex.estate.android.more.adapter.AutoWelcomeMsgAdapter;
import com.meltavex.estate.android.more.model.AutoWelcomeMsgInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.ListViewScrollListener;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动欢迎短信列表
 */

public class AutoWelcomeMsgListFragment extends BaseFragment implements OnPullDownListener {

    private View rootView;
    private ScrollOverListView listView;
    private AutoWelcomeMsgAdapter adapter;
    private EmptyErrorView emptyErrorView;
    private List<AutoWelcomeMsgInfo> messages = new ArrayList<>();
    /**
     * Set by onRefresh and cleared when a response arrives or a reload is triggered from
     * onActivityResult, so the pull-down spinner is stopped exactly once.
     */
    private boolean isRefreshing = false;

    public static void start(Context context) {
        TerminalIAcitvity.launchPage(context, AutoWelcomeMsgListFragment.class, null);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_auuto_welcome_msg_list, null);
        this.showLoading((ViewGroup) this.rootView);
        initViews();
        loadData();
        return rootView;
    }

    private void loadData() {
        // The cache key is the current user's id as a string, so each user sees only their own
        // cached list.
        JsonValue data = JsonCache.getCachedJsonById("WelcomeTextData", String.valueOf(ModuleProvider.getInstance().getUserRepo()
                .getCurrentUser().getUserId()));
        boolean needRequest = true;
        if (data != null && data instanceof JsonObject) {
            JsonObject jsonObject = (JsonObject) data;
            JsonArray smsList = null;
            JsonObject resultObject = jsonObject.getJsonObject("data");
            if (resultObject != null) {
                smsList = resultObject.getJsonArray("smsList");
            }

            // A cached list that is missing or empty counts as no cache, so the loading view shows
            // while fetching.
            if (smsList == null || smsList.size() == 0) {
                needRequest = true;
            } else {
                needRequest = false;
            }
            if (!needRequest) {
                setMessages(smsList);
            }
        }
        // The request is always sent; needRequest only decides whether the loading view shows.
        requestWelcomeText(needRequest);
    }

    private void requestWelcomeText(final boolean showLoading) {
        if (showLoading && isLoadingViewAttached()) {
            showLoadingView();
        }
        ServiceProvider.listAutoWelcomeSms(new INetResponse() {
            @Override
            public void handleResult(INetRequest req, JsonValue jsonValue) {
                // Hidden only while it is attached and visible, which keeps a background refresh
                // from touching a loading view that is not shown.
                if (isLoadingViewAttached() && isLoadingVisible()) {
                    hideLoadingView();
                }
                // Stops the spinner from a pull-down that onRefresh started.
                if (isRefreshing) {
                    isRefreshing = false;
                    listView.stopRefresh();
                }
                // A non-object response changes nothing beyond the loading view and the spinner.
                if (null != jsonValue && jsonValue instanceof JsonObject) {
                    JsonObject jsonObject = (JsonObject) jsonValue;
                    if (Methods.noError(jsonObject, true)) {
                        // The whole response object is cached, matching the "data" then "smsList"
                        // path that loadData reads back.
                        JsonCache.saveJsonById("WelcomeTextData", String.valueOf(ModuleProvider.getInstance().getUserRepo()
                                .getCurrentUser().getUserId()), jsonObject);
                        JsonObject dataSet = jsonObject.getJsonObject("data");
                        // A success response without "data" leaves the list and the empty state
                        // unchanged.
                        if (dataSet != null) {
                            JsonArray smsList = dataSet.getJsonArray("smsList");
                            setMessages(smsList);
                        }
                    } else {
                        // On an error response, the empty view shows only if the adapter has no
                        // rows; existing rows are kept.
                        showEmptyState();
                    }
                }
            }
        });
    }

    private void initViews() {
        this.setTitle(this.getHostResources().getString(R.string.auto_welcome_text));
        listView = (ScrollOverListView) rootView.findViewById(R.id.auto_welcome_message_list_lv);
        adapter = new AutoWelcomeMsgAdapter(getHostActivity(), messages);
        listView.setAdapter(adapter);
        listView.setOnPullDownListener(this);
        listView.setHasMoreContent(true, 1);
        // 设置滑动监听器
        ListViewScrollListener listViewScrollListener = new ListViewScrollListener(adapter);
        listView.setOnScrollListener(listViewScrollListener);
        listView.setNewsFeedHideFooter();
        emptyErrorView = new EmptyErrorView((ViewGroup) rootView, listView);
    }

    private void showEmptyState() {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                // An adapter with no rows shows the empty image and text, and any other count
                // hides the empty view.
                if (adapter.getCount() == 0) {
                    emptyErrorView.showErrorRes(R.drawable.activities_empty_bg, R.string
                            .auto_welcome_message_message_empty_view_text);
                } else {
                    emptyErrorView.hide();
                }
            }
        });
    }

    private void setMessages(JsonArray smsList) {
        // Parsing and the field swap happen on the calling thread. The adapter receives the new
        // list only inside the posted Runnable.
        messages = AutoWelcomeMsgInfo.parse(smsList);
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                adapter.setMessages(messages);
                showEmptyState();
            }
        });
    }

    @Override
    public View createTitleView(Context context, ViewGroup parent) {
        ImageView addMessage = TitleBarUtils.createPlainImageView(context);
        addMessage.setImageResource(R.drawable.add_lead_icon_selector);
        // Checked only when the title view is built, so the button shows only for accounts with
        // company contact.
        if (!SettingManager.getInstance().hasCompanyContact()) {
            addMessage.setVisibility(View.GONE);
        } else {
            addMessage.setVisibility(View.VISIBLE);
            addMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditAutoWelcomeMsgFragment.startAdd(getHostActivity(), 2);
                }
            });
        }
        return addMessage;
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        // Set before loadData, so the response handler knows to stop the spinner.
        isRefreshing = true;
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 1 || requestCode == 2) {
            // Clears any pending pull-down spinner before the reload, so it is not left spinning.
            if (isRefreshing) {
                isRefreshing = false;
                listView.stopRefresh();
            }
            loadData();
        }
    }
}
