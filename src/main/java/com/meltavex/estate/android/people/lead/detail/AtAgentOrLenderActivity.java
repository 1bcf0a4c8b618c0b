/*
 * Shows a searchable list of people who can be notified, loaded once from the server. initContent
 * picks the source from the launch extras. On success, onAgentsLoaded stores the full list in
 * agents and shows it, and only then attaches the search watcher, which rebuilds filteredAgents
 * from agents on each keystroke. Every list change goes through updateAgentList, which copies the
 * list and hands it to displayAgents on the UI thread. An empty copy shows an empty-state message
 * instead of rows.
 */
package com.meltavex.estate.android.people.lead.detail;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.base.BaseActivityV2;
import com.meltavex.estate.android.core.user.UserRepo;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.APIResult;
import com.meltavex.estate.android.network.api.LeadApi;
import com.meltavex.estate.android.network.api.UserApi;
import com.meltavex.estate.android.people.lead.detail.adapter.AtAgentOrLenderAdapter;
import com.meltavex.estate.android.people.lead.detail.model.AtUserInfo;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.RvEmptyView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class AtAgentOrLenderActivity extends BaseActivityV2 {
    private RecyclerView recyclerView;
    private AtAgentOrLenderAdapter adapter;

    /**
     * Both values come from launch extras and default to 0. A leadId of 0 selects the add-lead
     * agent endpoint.
     */
    private long leadId;
    private long assignId;

    /**
     * Full server list, only appended to in onAgentsLoaded. filteredAgents is rebuilt from it on
     * each non-empty search.
     */
    private final List<AtUserInfo> agents = new ArrayList<>();
    private final List<AtUserInfo> filteredAgents = new ArrayList<>();
    private EditText searchEditText;
    private RvEmptyView emptyView;
    @Inject
    UserApi userApi;
    @Inject
    UserRepo userRepo;
    @Inject
    LeadApi leadApi;

    @Override
    public void onBackPressed() {
        // Marks the result as cancelled before the activity closes.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void beforeCreateView(Bundle savedInstanceState) {
        super.beforeCreateView(savedInstanceState);
        leadId = getIntent().getLongExtra("leadId", 0);
        assignId = getIntent().getLongExtra("assignId", 0);
    }

    @Override
    protected void initContent() {
        recyclerView = (RecyclerView) findViewById(R.id.agent_lender_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AtAgentOrLenderAdapter(this);
        recyclerView.setAdapter(adapter);
        searchEditText = (EditText) findViewById(R.id.note_search_et);
        // The empty view sits in the RecyclerView's parent and is shown when displayAgents gets an
        // empty list.
        emptyView = new RvEmptyView((ViewGroup) recyclerView.getParent(), recyclerView);
        setTitleText("Select to Notify");
        // Without a lead, agents come from the add-lead list; otherwise from the lead itself
        if (leadId == 0) {
            // The request runs on the io scheduler and delivers on the main thread. Progress is
            // shown on subscribe and dismissed in doFinally after either success or error. The
            // disposable goes to addDisposable.
            addDisposable(
                    userApi.getAgentListForAddLead(assignId, userRepo.getCurrentUser().getTeamId(),
                            "ACCESS_ALL_TEAM_LEADS")
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(disposable -> {
                                showProgressOnMain();
                            })
                            .doFinally(() -> {
                                dismissProgressOnMain();
                            })
                            .subscribe(agentsResult -> {
                                onAgentsLoaded(agentsResult);
                            }, new APIErrorConsumer() {
                                @Override
                                protected void handleError(@NonNull APIException e) {
                                    // On error the list falls back to the empty state with the
                                    // no-agent message, then the server's message is shown as a
                                    // toast.
                                    updateAgentList(null, R.string.lead_no_agent_to_at);
                                    Methods.showToast(e.getMsg(), true);
                                }
                            })
            );
        } else {
            // Same pipeline as the branch above, but the candidates come from the lead itself.
            addDisposable(
                    leadApi.getAtAgentList(leadId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSubscribe(disposable -> {
                                showProgressOnMain();
                            })
                            .doFinally(() -> {
                                dismissProgressOnMain();
                            })
                            .subscribe(agentsResult -> {

                                onAgentsLoaded(agentsResult);

                            }, new APIErrorConsumer() {
                                @Override
                                protected void handleError(@NonNull APIException e) {
                                    updateAgentList(null, R.string.lead_no_agent_to_at);
                                    Methods.showToast(e.getMsg(), true);
                                }
                            }));
        }
    }

    private void onAgentsLoaded(APIResult<List<AtUserInfo>> agentsResult) {
        agents.addAll(agentsResult.getData());
        if (agents != null && agents.size() > 0) {
            updateAgentList(agents, R.string.lead_no_agent_to_at);

        } else {
            // With no results, the empty state is shown only while nothing is on screen. The early
            // return means the search field never gets a watcher.
            if (adapter != null && adapter.getItemCount() == 0) {
                updateAgentList(null, R.string.lead_no_agent_to_at);
            }
            return;
        }
        // The watcher is attached only after a non-empty load, so a search always runs against
        // loaded data.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                String str = cs.toString();
                // Case-insensitive substring match on the full name; null entries and entries
                // without a name never match. Example: typing "an" keeps "Ann Lee" and "Dan Cole"
                // but drops "Bob".
                if (!TextUtils.isEmpty(str)) {
                    filteredAgents.clear();
                    if (agents != null && agents.size() > 0) {
                        for (int i = 0; i < agents.size(); i++) {
                            AtUserInfo mAgentBean = agents.get(i);
                            if (mAgentBean != null) {
                                String temp = mAgentBean.getFullName();
                                if (!TextUtils.isEmpty(temp)) {
                                    if (temp.toLowerCase().contains(str.toLowerCase())) {
                                        filteredAgents.add(mAgentBean);
                                    }
                                }
                            }
                        }
                    }
                    // An empty match set shows the no-result message, which differs from the
                    // no-agent message used when the field is cleared.
                    updateAgentList(filteredAgents, R.string.lead_no_result_to_at);
                } else {
                    // Clearing the search field restores the full list.
                    updateAgentList(agents, R.string.lead_no_agent_to_at);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    /**
     * Expects a non-null list, which updateAgentList ensures by always passing a copy. On an empty
     * list the adapter is left unchanged and only the empty view is shown.
     */
    private void displayAgents(List<AtUserInfo> agents, int emptyTip) {
        if (agents.size() > 0) {
            adapter.setData(agents);
            emptyView.hide();
        } else {
            emptyView.showEmpty(R.drawable.activities_empty_bg, emptyTip);
        }
    }

    private void updateAgentList(List<AtUserInfo> agents, int emptyTip) {
        // Copying means later clears of filteredAgents cannot change what the adapter holds, and
        // null becomes an empty list, which shows the empty state.
        List<AtUserInfo> tempList = new ArrayList<>();
        if (agents != null) {
            tempList.addAll(agents);
        }
        // runOnUiThread runs the block at once on the main thread and posts it from any other
        // thread.
        runOnUiThread(() -> {
            displayAgents(tempList, emptyTip);
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.note_log_at_layout;
    }
}
