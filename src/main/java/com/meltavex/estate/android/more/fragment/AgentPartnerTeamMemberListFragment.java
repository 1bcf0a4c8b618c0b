/*
 * Lists the members of one team, found by team id, in a recycler view with pull-to-refresh and
 * paging turned off. The id arrives under "team_id" through start and onEnterCreated. Once the
 * view exists, loadData shows any JSON cached for that team and asks the server again. The
 * server's "data" array replaces both the cache entry and the list. Both paths render through
 * showData, which parses the array into TeamMemberInfo items and switches the empty view on or
 * off.
 */
package com.meltavex.estate.android.more.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.more.adapter.AgentPartnerTeamMemberAdapter;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.team.model.TeamMemberInfo;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;

public class AgentPartnerTeamMemberListFragment extends BaseFragment {

    XRecyclerView recyclerView;

    RvEmptyView emptyView;

    AgentPartnerTeamMemberAdapter adapter;

    /**
     * Stays 0 when the arguments lack "team_id", and the request and the cache key then use 0.
     */
    long teamId;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.agent_partner_team_member_layout, null);
        recyclerView = (XRecyclerView) view.findViewById(R.id.xRecycle_agent_partner_team_member);
        setTitle(this.getHostResources().getString(R.string.agent_partner_member_list));
        showLoading((ViewGroup) view);
        initRecyclerView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after onCreateView has built the adapter and emptyView that showData
        // and showEmptyView use.
        loadData();
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        if(arguments == null){
            return;
        }
        if(!arguments.containsKey("team_id")){
            return;
        }
        this.teamId = arguments.getLong("team_id");
    }

    public static void start(Context context, long teamId) {
        Bundle bundle = new Bundle();
        bundle.putLong("team_id", teamId);
        TerminalIAcitvity.launchPage(context, AgentPartnerTeamMemberListFragment.class, bundle);
    }

    private void loadData() {
        // Cache entries are keyed per team by the id's decimal string, so team 42 uses "42".
        JsonValue cachedData = JsonCache.getCachedJsonById("agentPartnerTeamMemberList", String.valueOf(this.teamId));
        // Without a cache, the empty text shows first and the request runs with the loading view.
        // With a cache, the data shows at once and the refresh runs without the loading view.
        if(cachedData == null){
            showEmptyView();
            this.requestData(true);
        }else{
            this.showData(cachedData);
            this.requestData(false);
        }
    }

    private void requestData(final boolean showLoadingView) {
        if(showLoadingView){
            this.showLoadingView();
        }
        ServiceProvider.listTeamMembersExcludingOwner(this.teamId, new INetResponse(){
            @Override
            protected void handleResult(INetRequest req, JsonValue jsonValue) {
                // Hidden on every response, errors included. On an error, the list and the empty
                // view stay as they were.
                hideLoadingView();
                if(Methods.noError(jsonValue)){
                    final JsonArray data = ((JsonObject)jsonValue).getJsonArray("data");
                    // Only the "data" array is cached, which is the shape showData reads on the
                    // next loadData. The cache write happens even when the list update is skipped.
                    JsonCache.saveJsonById("agentPartnerTeamMemberList", String.valueOf(teamId), data);
                    runOnUiThreadIfAttached(new Runnable(){
                        @Override
                        public void run() {
                            showData(data);
                        }
                    });
                }
            }
        });
    }

    private void initRecyclerView(View view) {
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        this.recyclerView.setPullRefreshEnabled(false);
        this.recyclerView.setLoadingMoreEnabled(false);
        this.adapter = new AgentPartnerTeamMemberAdapter(getHostActivity());
        this.recyclerView.setAdapter(adapter);
        // The empty view is built over the recycler inside the root, which showData and
        // showEmptyView then toggle.
        this.emptyView = new RvEmptyView((ViewGroup) view, this.recyclerView);
    }

    private void showData(JsonValue data) {
        // Null or anything that is not a JsonArray clears the adapter and shows the empty text.
        if(data == null || (!(data instanceof JsonArray))){
            this.adapter.setMembers(null);
            showEmptyView();
            return;
        }
        ArrayList<TeamMemberInfo> members = TeamMemberInfo.parseList((JsonArray) data);
        adapter.setMembers(members);
        // A parse that yields null or no members also counts as empty.
        if(members == null || members.size() <= 0){
            this.showEmptyView();
        }else{
            this.emptyView.hide();
        }
    }

    private void showEmptyView() {
        String texts = this.getHostResources().getString(R.string.agent_partner_empty);
        this.emptyView.showEmptyText(R.drawable.ic_blank_no_content, texts);
    }
}
