/*
 * Lists agent partners in a pull-to-refresh RecyclerView, showing a cached copy first and then
 * refreshing from the network. onCreateView builds the list, adapter and empty view, and
 * onViewCreated then calls loadData. loadData either shows the JSON cached under the key
 * agentPartnerList or shows the empty view with a loading indicator. requestAgentPartners stores
 * each successful response in that cache and passes it to showAgentPartners on the UI thread. The
 * loadingMore flag is shared between onRefresh and the response handler, so only one pull refresh
 * runs at a time.
 */
package com.meltavex.estate.android.more.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.more.adapter.MoreAgentPartnerAdapter;
import com.meltavex.estate.android.more.model.AgentPartnerInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;

public class MoreAgentPartnerFragment extends BaseFragment implements OnPullDownListener {
    XRecyclerView listView;
    MoreAgentPartnerAdapter adapter;
    RvEmptyView emptyView;
    /**
     * Set by onRefresh and cleared by the next response; paging itself is turned off.
     */
    private boolean loadingMore = false;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.more_agent_partner_layout, null);
        listView = rootView.findViewById(R.id.xRecycleAgentPartner);
        setTitle(getHostResources().getString(R.string.more_agent_partner));
        // The root is cast to ViewGroup for the loading overlay, so more_agent_partner_layout must
        // have a ViewGroup root or this throws ClassCastException.
        showLoading((ViewGroup) rootView);
        initRecyclerView(rootView);

        return rootView;
    }

    private void loadData() {
        JsonValue jsonValue = JsonCache.getCachedJson("agentPartnerList");
        // Without a cache entry, the empty view shows under a loading indicator until the first
        // response. With a cache hit, the list appears at once and the request runs without the
        // full-page indicator.
        if (jsonValue == null) {
            showEmptyView();
            requestAgentPartners(true);
        } else {
            showAgentPartners(jsonValue);
            requestAgentPartners(false);
        }
    }

    private void requestAgentPartners(boolean showLoading) {
        if (showLoading) {
            showLoadingView();
        }
        ServiceProvider.listLenderTeamInfo(new INetResponse() {
            @Override
            protected void handleResult(INetRequest request, final JsonValue response) {
                // The loading view is hidden whether or not the response is an error, and so is
                // the pull-refresh indicator below, which is reset before the error check.
                hideLoadingView();
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        // Only a refresh started by onRefresh needs refreshComplete; the initial
                        // load leaves the flag false.
                        if (loadingMore) {
                            loadingMore = false;
                            listView.refreshComplete();
                        }
                    }
                });
                if (Methods.noError(response)) {
                    // Only successful responses reach the cache, so an error leaves the last good
                    // list both on screen and stored for the next visit.
                    final JsonArray array = ((JsonObject) response).getJsonArray("data");
                    JsonCache.saveJson("agentPartnerList", array);
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            showAgentPartners(array);
                        }
                    });
                }

            }
        });
    }

    private void initRecyclerView(View rootView) {
        listView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // Paging is off, which leaves onLoadMore with nothing to do.
        listView.setLoadingMoreEnabled(false);
        adapter = new MoreAgentPartnerAdapter(getHostActivity());
        listView.setAdapter(adapter);

        // Created here so that showEmptyView, which loadData can call, finds it set; loadData runs
        // later, in onViewCreated.
        emptyView = new RvEmptyView((ViewGroup) rootView,listView);
        listView.setOnPullDownListener(this);
    }

    private void showAgentPartners(JsonValue jsonValue) {
        // Any value that is not a JsonArray clears the adapter and shows the empty text, and so
        // does a parsed list that is null or has zero items.
        if (jsonValue == null || !(jsonValue instanceof JsonArray)) {
            adapter.setPartners(null);
            showEmptyView();
        } else {
            ArrayList<AgentPartnerInfo> partners = AgentPartnerInfo.parseList((JsonArray) jsonValue);
            adapter.setPartners(partners);
            if (partners == null || partners.size() <= 0)
                showEmptyView();
            else
                emptyView.hide();
        }

    }

    public static void start(Context context) {
        TerminalIAcitvity.launchPage(context, MoreAgentPartnerFragment.class, null);
    }

    private void showEmptyView() {

        String str = getHostResources().getString(R.string.agent_partner_empty);
        emptyView.showEmptyText(R.drawable.ic_blank_no_content,str);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the adapter and the empty view built there already exist.
        loadData();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // A second pull while a refresh is pending is ignored, so this path never starts
        // overlapping requests. Passing false skips the full-page loading view, since the
        // pull-to-refresh list already shows its own progress.
        if (loadingMore == false) {
            loadingMore = true;
            requestAgentPartners(false);
        }

    }
}
