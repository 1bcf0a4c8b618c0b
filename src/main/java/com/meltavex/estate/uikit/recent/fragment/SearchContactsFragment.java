/*
 * Runs the chat contact search screen, where each change to the search box starts two lookups for
 * that keyword: a server search for leads and team members, and a local match against the user's
 * normal teams, which are fetched once and then reused. Each lookup fills its own result lists and
 * sets its loaded flag, and refreshResults builds the list only when both flags are true. Replies
 * for a keyword that is no longer in the box are dropped. An empty box shows the no-keyword
 * background instead of results.
 */
package com.meltavex.estate.uikit.recent.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EditTextWithClearButton;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.im.team.TeamCreateHelper;
import com.meltavex.estate.uikit.contact.core.item.ContactItem;
import com.meltavex.estate.uikit.contact.core.modelParser.TeamParser;
import com.meltavex.estate.uikit.recent.Entity.SearchContactInfo;
import com.meltavex.estate.uikit.recent.adapter.SearchContactAdapter;
import com.meltavex.estate.uikit.recent.util.ContactSearchResultEnum;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 搜索联系人的界面
 */
public class SearchContactsFragment extends BaseFragment {

    private XRecyclerView recyclerView;
    private EditTextWithClearButton searchEdit;
    private TextView cancelButton;
    private RvEmptyView emptyView;
    private SearchContactAdapter adapter;
    //最多三条群信息
    private final int maxGroupResults = 3;
    /**
     * Set to false when a new search starts and to true once the server search for the current
     * keyword has been handled; together with teamLoaded it decides when refreshResults may build
     * the list.
     */
    private boolean netLoaded;
    /**
     * Set to true once the team results for the current keyword are ready, even when the team
     * query failed.
     */
    private boolean teamLoaded;
    /**
     * The latest text in the search box; async callbacks compare their own word against it to
     * ignore results from older searches.
     */
    private String keyword = "";
    private View noKeyEmptyBg;
    private View rootView89;

    private List<SearchContactInfo> results = new ArrayList<>();

    private List<SearchContactInfo> memberResults = new ArrayList<>();
    private List<SearchContactInfo> leadResults = new ArrayList<>();
    private List<SearchContactInfo> memberGroupResults = new ArrayList<>();
    private List<SearchContactInfo> leadGroupResults = new ArrayList<>();

    /**
     * Cached normal teams, sorted by sortTeams; null until the first successful team query, after
     * which queryTeams filters this list directly without another request.
     */
    private ArrayList<Team> teams;

    /**
     * Matches team names against word, ignoring case, and splits the matches into lead groups and
     * member groups by TeamCreateHelper.isAgentToLeads. An empty word matches nothing, so both
     * group lists stay empty, but teamLoaded is still set.
     */
    private void filterTeams(String word) {
        List<Team> agentTeams = new ArrayList<>();
        List<Team> leadTeams = new ArrayList<>();

        if (!TextUtils.isEmpty(word)) {
            Iterator<Team> iterator = teams.iterator();
            while (iterator.hasNext()) {
                Team team = iterator.next();
                if (team.getName().toLowerCase().contains(word.toLowerCase())) {
                    if (TeamCreateHelper.isAgentToLeads(team)) {
                        leadTeams.add(team);
                    } else {
                        agentTeams.add(team);
                    }
                }
            }
        }
        // Keeps at most maxGroupResults entries; with 5 matching agent teams groupNum is 3 and
        // haveMore is true on each of the 3 items.
        int groupNum = maxGroupResults > agentTeams.size() ? agentTeams.size() : maxGroupResults;
        boolean haveMore = agentTeams.size() > maxGroupResults;
        for (int i = 0; i < groupNum; i++) {
            SearchContactInfo contactInfo = new SearchContactInfo(ContactSearchResultEnum.SEARCH_MEMBER_GROUP.value, agentTeams.get(i).getId(),
                    "",
                    agentTeams.get(i).getName(),
                    -1, "", haveMore);
            // Appends without clearing, so queryTeams must clear both group lists before calling
            // this.
            memberGroupResults.add(contactInfo);
        }

        groupNum = maxGroupResults > leadTeams.size() ? leadTeams.size() : maxGroupResults;
        haveMore = leadTeams.size() > maxGroupResults;

        for (int i = 0; i < groupNum; i++) {
            SearchContactInfo contactInfo = new SearchContactInfo(ContactSearchResultEnum.SEARCH_LEAD_GROUP.value, leadTeams.get(i).getId(),
                    "",
                    leadTeams.get(i).getName(),
                    -1, "", haveMore);
            leadGroupResults.add(contactInfo);
        }
        teamLoaded = true;
        refreshResults();
    }


    /**
     * Sends the keyword to the server and fills leadResults and memberResults from the "leads" and
     * "members" arrays of the reply's "data" object; lead items are built through
     * LeadListInfo.parseLead and member items through TeamParser.
     */
    private void requestSearchResults(final String word) {
        if (!isLoadingVisible()) {
            showLoadingView();
        }
        // Cleared before the request, so refreshResults never mixes old entries with the new
        // reply.
        leadResults.clear();
        memberResults.clear();
        INetResponse response = new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                if (isLoadingVisible()) {
                    hideLoadingView();
                }
                // A reply for an older keyword is dropped without touching netLoaded, so the list
                // waits for the reply to the current keyword.
                if (word.equals(SearchContactsFragment.this.keyword)) {
                    if (Methods.noError(jsonValue) && jsonValue != null) {
                        JsonObject json = ((JsonObject) jsonValue).getJsonObject("data");
                        JsonArray jsonArray;
                        jsonArray = json.getJsonArray("leads");
                        // The same hasMore flag is stored on every lead item from this reply.
                        boolean hasMore = json.getBool("leadsHasMore");

                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonObject jsonObject = (JsonObject) jsonArray.get(i);
                                if (jsonObject != null) {
                                    LeadListInfo leadInfo = new LeadListInfo();
                                    leadInfo.parseLead(jsonObject);
                                    SearchContactInfo contactInfo = new SearchContactInfo(ContactSearchResultEnum.SEARCH_LEAD.value, leadInfo.account,
                                            leadInfo.chatHeadUrl,
                                            leadInfo.userName, leadInfo.leadListingType, leadInfo.stage, hasMore);
                                    leadResults.add(contactInfo);
                                }
                            }
                        }

                        jsonArray = json.getJsonArray("members");
                        hasMore = json.getBool("membersHasMore");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonValue value2 = jsonArray.get(i);
                                if (value2 != null && (value2 instanceof JsonObject)) {
                                    ContactItem contactItem = TeamParser.parse((JsonObject) value2);
                                    if (contactItem != null) {
                                        // Leaves the signed-in user out of the member results by
                                        // comparing member ids.
                                        if (contactItem.memberId != ModuleProvider.getInstance().getUserRepo().getCurrentUser().getMemberId()) {
                                            SearchContactInfo contactInfo = new SearchContactInfo(ContactSearchResultEnum.SEARCH_MEMBER.value, contactItem.accid,
                                                    contactItem.chatHeadUrl,
                                                    contactItem.getFullName(), -1, "", hasMore);
                                            memberResults.add(contactInfo);
                                        }

                                    }
                                }

                            }
                        }
                    }
                    // Also reached when the reply carries an error, so the search still completes,
                    // with no server results.
                    netLoaded = true;
                    refreshResults();
                }
            }
        };
        ServiceProvider.searchChatUsers(word, response);
    }


    /**
     * Clears the previous group results, then filters the cached teams at once if they exist;
     * otherwise it queries the normal teams from the NIM TeamService and filters them in the
     * callback.
     */
    private void queryTeams(final String word) {
        memberGroupResults.clear();
        leadGroupResults.clear();
        if (teams != null) {
            filterTeams(word);
            return;
        }
        if (!isLoadingVisible()) {
            showLoadingView();
        }
        NIMClient.getService(TeamService.class).queryTeamListByType(TeamTypeEnum.Normal)
                .setCallback(new RequestCallback<List<Team>>() {
                    @Override
                    public void onSuccess(final List<Team> param) {
                        if (isLoadingVisible()) {
                            hideLoadingView();
                        }
                        // An empty or null reply still leaves teams as an empty list, so later
                        // keywords filter that empty cache without querying again.
                        if (teams == null) {
                            teams = new ArrayList<>();
                        }
                        if (param != null && param.size() > 0) {
                            teams.clear();
                            teams.addAll(param);
                            // 排序
                            sortTeams(teams);
                            // After sorting and caching, matching is skipped when the keyword has
                            // changed, because the newer keyword ran its own queryTeams.
                            if (word.equals(keyword)) {
                                filterTeams(word);
                            }
                        } else {
                            teamLoaded = true;
                            refreshResults();
                        }
                    }

                    @Override
                    public void onFailed(final int code) {
                        if (isLoadingVisible()) {
                            hideLoadingView();
                        }
                        teamLoaded = true;
                        refreshResults();
                    }

                    @Override
                    public void onException(final Throwable exception) {
                        if (isLoadingVisible()) {
                            hideLoadingView();
                        }
                        teamLoaded = true;
                        refreshResults();
                    }
                });

    }


    /**
     * Orders teams in place: named teams before unnamed ones, names starting with an ASCII letter
     * before other names, then case-insensitive string order; two unnamed teams are ordered newest
     * creation time first. For "beta", "Alpha", "7up" and an unnamed team the result is "Alpha",
     * "beta", "7up", then the unnamed team.
     */
    private void sortTeams(final List<Team> teams) {
        Collections.sort(teams, new Comparator<Team>() {
            public int compare(Team lhs, Team rhs) {
                String lhStr = lhs.getName();
                String rhStr = rhs.getName();
                if (TextUtils.isEmpty(lhStr) && TextUtils.isEmpty(rhStr)) {
                    // 群名为空时比较创建日期
                    return Long.compare(rhs.getCreateTime(), lhs.getCreateTime());
                } else {
                    if (TextUtils.isEmpty(lhStr) && !TextUtils.isEmpty(rhStr)) {
                        return 1;
                    } else if (!TextUtils.isEmpty(lhStr) && TextUtils.isEmpty(rhStr)) {
                        return -1;
                    } else {
                        // Only the first character is checked; names already known to be non-empty
                        // reach this point.
                        char head1 = lhStr.substring(0, 1).charAt(0);
                        char head2 = rhStr.substring(0, 1).charAt(0);
                        if (!((head1 >= 'A' && head1 <= 'Z') || (head1 >= 'a' && head1 <= 'z')) && ((head2 >= 'A' && head2 <= 'Z') || (head2 >= 'a' && head2 <= 'z'))) {
                            return 1;
                        } else if (((head1 >= 'A' && head1 <= 'Z') || (head1 >= 'a' && head1 <= 'z')) && !((head2 >= 'A' && head2 <= 'Z') || (head2 >= 'a' && head2 <= 'z'))) {
                            return -1;
                        } else {
                            lhStr = lhStr.toLowerCase();
                            rhStr = rhStr.toLowerCase();
                            return lhStr.compareTo(rhStr);
                        }
                    }
                }
            }
        });
    }


    /**
     * Wires the search box, the list and the cancel button; it needs the views that initViews
     * looks up.
     */
    private void bindListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence e, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable e) {
                // TextUtils.equals compares the text content, so events that leave the text
                // unchanged do not start a new search.
                if (!TextUtils.equals(e, keyword)) {
                    keyword = e.toString();
                    if (!TextUtils.isEmpty(keyword.trim())) {
                        // Both flags are reset before either query starts, so a team result served
                        // from the cache cannot show the list before the server reply arrives.
                        netLoaded = false;
                        teamLoaded = false;
                        queryTeams(keyword);

                        requestSearchResults(keyword);
                    } else {
                        memberGroupResults.clear();
                        leadGroupResults.clear();
                        leadResults.clear();
                        memberResults.clear();
                        netLoaded = true;
                        teamLoaded = true;
                        refreshResults();
                    }
                }
            }
        });
        // Returning false hides the keyboard on touch without consuming the event, so scrolling
        // and item taps still work.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (searchEdit != null) {
                    Methods.hideSoftInput(searchEdit);
                }
                return false;
            }
        });
        // Closes the screen with the same transition used by launch and the back key, and logs a
        // cancel event.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchEdit != null) {
                    Methods.hideSoftInput(searchEdit);
                }
                getHostActivity().finish();
                getHostActivity().overridePendingTransition(R.anim.search_lead_list_enter, R.anim.search_lead_list_exit);
                GaProvider.logFirebaseEvent("Chat_list", "Chat_search_cancel");
            }
        });
    }

    /**
     * Looks up the views, sets up a vertical list with pull-to-refresh and load-more turned off,
     * and shows every no-keyword hint section.
     */
    private void initViews() {
        recyclerView = rootView89.findViewById(R.id.rv_search_contact_list);
        LinearLayoutManager manager = new LinearLayoutManager(getHostActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        emptyView = new RvEmptyView((ViewGroup) rootView, recyclerView);
        adapter = new SearchContactAdapter(getHostActivity());
        recyclerView.setAdapter(adapter);
        searchEdit = rootView89.findViewById(R.id.edt_search_contacts);
        cancelButton = rootView89.findViewById(R.id.tv_cancel_search);
        noKeyEmptyBg = rootView89.findViewById(R.id.no_key_empty_bg);
        LinearLayout noKeyLead = noKeyEmptyBg.findViewById(R.id.ll_no_key_lead);
        noKeyLead.setVisibility(View.VISIBLE);
        LinearLayout noKeyTeamMember = noKeyEmptyBg.findViewById(R.id.ll_no_key_team_member);
        noKeyTeamMember.setVisibility(View.VISIBLE);
        LinearLayout noKeyTeamGroup = noKeyEmptyBg.findViewById(R.id.ll_no_key_team_group);
        noKeyTeamGroup.setVisibility(View.VISIBLE);
        LinearLayout noKeyLeadGroup = noKeyEmptyBg.findViewById(R.id.ll_no_key_lead_group);
        noKeyLeadGroup.setVisibility(View.VISIBLE);
        noKeyEmptyBg.setVisibility(View.VISIBLE);
        // Single-user teams hide the team member and team group hints, matching refreshResults,
        // which leaves member and member group results out for them.
        if (SettingManager.getInstance().isSingleUserTeam()) {
            noKeyTeamMember.setVisibility(View.GONE);
            noKeyTeamGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the list in the order leads, members, member groups, lead groups, handing the work to
     * runOnUiThreadIfAttached; it does nothing until both netLoaded and teamLoaded are true, so
     * whichever lookup finishes last triggers the update.
     */
    private void refreshResults() {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (netLoaded && teamLoaded) {
                    results.clear();
                    results.addAll(leadResults);
                    if (!SettingManager.getInstance().isSingleUserTeam()) {
                        results.addAll(memberResults);
                        results.addAll(memberGroupResults);
                    }
                    results.addAll(leadGroupResults);
                    if (results != null && results.size() > 0) {
                        emptyView.hide();
                        noKeyEmptyBg.setVisibility(View.GONE);
                        adapter.setData(results, keyword, teams);
                    } else {
                        // The adapter still receives the empty list so old rows are removed before
                        // the empty state is chosen.
                        adapter.setData(results, keyword, teams);
                        String formatStr = getHostActivity().getString(R.string.chat_search_empty_text, keyword);
                        SpannableString spStr = new SpannableString(formatStr);
                        ForegroundColorSpan foren = new ForegroundColorSpan(getHostActivity().getResources().getColor(R.color.common_color_1f7bfb));
                        // The highlight color covers keyword.length() characters starting at
                        // offset 16 of the formatted string.
                        spStr.setSpan(foren, 16, 16 + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        if (!TextUtils.isEmpty(keyword)) {
                            emptyView.showEmptyText(R.drawable.chat_search_empty_vector, spStr);
                            noKeyEmptyBg.setVisibility(View.GONE);
                        } else {
                            noKeyEmptyBg.setVisibility(View.VISIBLE);
                            emptyView.hide();
                        }

                    }
                }
            }
        });
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // showLoading wraps the inflated root before initViews, and listeners are bound only after
        // initViews has found the views they use.
        rootView89 = inflater.inflate(R.layout.search_contacts_layout, container);
        showTitleBar = false;
        showLoading((ViewGroup) rootView89);
        initViews();
        bindListeners();
        return rootView89;
    }

    /**
     * Opens this fragment inside TerminalIAcitvity with the same enter and exit animations that
     * closing uses.
     */
    public static void launch(BaseActivity activity) {
        TerminalIAcitvity.launchPage(activity, SearchContactsFragment.class, null);
        activity.overridePendingTransition(R.anim.search_lead_list_enter, R.anim.search_lead_list_exit);
    }

    /**
     * Opens the keyboard on the search box once the enter animation runs.
     */
    @Override
    public void onEnterAnimation(Animation addAnimation) {
        super.onEnterAnimation(addAnimation);
        if (searchEdit != null) {
            Methods.showSoftInput(searchEdit);
        }
    }

    /**
     * Back key presses finish the host activity with the search transition; other keys go to the
     * base class.
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK) {
            getHostActivity().finish();
            getHostActivity().overridePendingTransition(R.anim.search_lead_list_enter, R.anim.search_lead_list_exit);
            return true;
        }
        return super.onKeyEvent(keyCode, event);
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        if (searchEdit != null) {
            Methods.hideSoftInput(searchEdit);
        }
    }

    @Override
    public String getPageName() {
        return "Chat_search";
    }
}
