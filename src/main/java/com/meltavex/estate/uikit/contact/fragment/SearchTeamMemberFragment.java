/*
 * Shows a search page for team members: the user types a keyword and the list fills with matching
 * members from a network search, leaving out the signed-in user. start() puts the initial key in
 * the arguments bundle, and onEnterCreated copies it into searchKey. onCreateView then inflates
 * the layout, runs initViews before initListeners (the listeners use the fields initViews sets),
 * and runs the first search. After that, the TextWatcher starts each search. searchMembers parses
 * the response's "data" array into ContactItems and hands them to showResult, which switches
 * between the list, the no-key view and a highlighted "no results" message. searchKey is shared
 * state: it holds the current keyword, and responses whose keyword no longer matches it are
 * dropped.
 */
package com.meltavex.estate.uikit.contact.fragment;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EditTextWithClearButton;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.uikit.contact.adapter.SearchTeamMemberAdapter;
import com.meltavex.estate.uikit.contact.core.item.ContactItem;
import com.meltavex.estate.uikit.contact.core.modelParser.TeamParser;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class SearchTeamMemberFragment extends BaseFragment {

    private View rootView;
    private EditTextWithClearButton searchEdit;
    private XRecyclerView recyclerView;
    private SearchTeamMemberAdapter memberAdapter;
    /**
     * Holds the current keyword, starting empty. It may be set untrimmed from the arguments and is
     * trimmed in onCreateView before the first search.
     */
    private String searchKey = "";
    private TextView cancelButton;
    private ImageView backButton;
    private RvEmptyView emptyView;
    /**
     * Shown only when the keyword is empty; hidden whenever there are results or a no-results
     * message.
     */
    private View noKeyEmptyView;

    /**
     * Shows the loading view unless it is already visible, then sends the request with the
     * keyword. The callback compares the same final keyword with searchKey to decide whether the
     * result still applies.
     */
    private void searchMembers(final String keyword) {
        if (!isLoadingVisible()) {
            showLoadingView();
        }

        ServiceProvider.searchTeamMembers(new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                if (isLoadingVisible()) {
                    hideLoadingView();
                }

                // ignore responses for a keyword that is no longer current
                if (!keyword.equals(searchKey)) {
                    return;
                }

                // If Methods.noError rejects the response, showResult is not called, so the list
                // and empty views keep their previous state.
                if (Methods.noError(jsonValue)) {
                    List<ContactItem> items = new ArrayList<>();

                    if (jsonValue != null) {
                        JsonObject jsonObject = (JsonObject) jsonValue;
                        JsonArray jsonArray = jsonObject.getJsonArray("data");

                        // A missing or empty "data" array, or entries that are null or not
                        // objects, give an empty or shorter list. An empty list with a non-empty
                        // keyword leads to the "no results" message.
                        if (jsonArray != null && jsonArray.size() > 0) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JsonValue jsonValue1 = jsonArray.get(i);

                                if (jsonValue1 != null && jsonValue1 instanceof JsonObject) {

                                    JsonObject jsonObject1 = (JsonObject) jsonValue1;

                                    ContactItem item = TeamParser.parse(jsonObject1);

                                    //只返回非自己的联系人
                                    if (null != item && item.memberId != ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId()) {
                                        items.add(item);
                                    }
                                }
                            }
                        }
                    }

                    showResult(items, keyword);
                }
            }
        }, keyword);
    }

    private void initListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text is compared, stored and searched, so searchMembers always gets
                // the same trimmed value that the staleness check compares against.
                if (!searchKey.equals(s.toString().trim())) {
                    searchKey = s.toString().trim();
                    if (TextUtils.isEmpty(searchKey)) {
                        // Clearing the field shows the no-key view without a request. Any reply
                        // still arriving for the old keyword is then dropped, because searchKey is
                        // now empty.
                        showResult(null, "");
                    } else {
                        searchMembers(searchKey);
                    }
                }
            }
        });

        // Returning false lets the list still handle the touch (scrolling, item clicks) after the
        // keyboard is hidden.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (searchEdit != null) {
                    Methods.hideSoftInput(searchEdit);
                }

                return false;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEdit != null) {
                    Methods.hideSoftInput(searchEdit);
                }
                // Cancel finishes the page with its own transition animation, while the back
                // button finishes it without overriding the transition.
                getHostActivity().finish();
                getHostActivity().overridePendingTransition(R.anim.search_lead_list_enter, R.anim.search_lead_list_exit);

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchEdit != null) {
                    Methods.hideSoftInput(searchEdit);
                }
                getHostActivity().finish();
            }
        });
    }

    private void initViews() {
        searchEdit = (EditTextWithClearButton) rootView.findViewById(R.id.edt_search_team_member);
        // The text is set before initListeners adds the TextWatcher, so pre-filling the field does
        // not start a search; onCreateView starts the first one itself.
        searchEdit.setText(searchKey);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.rvi_team_member_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        // The empty view is built over the root and the recycler view; showResult later shows or
        // hides it.
        emptyView = new RvEmptyView((ViewGroup) rootView, recyclerView);
        memberAdapter = new SearchTeamMemberAdapter(getHostActivity());
        recyclerView.setAdapter(memberAdapter);

        cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel_search);
        backButton = (ImageView) rootView.findViewById(R.id.iv_chat_search_back);

        noKeyEmptyView = rootView.findViewById(R.id.no_key_empty_bg);
        LinearLayout layout = noKeyEmptyView.findViewById(R.id.ll_no_key_team_member);
        // Only this inner layout is made visible here; the visibility of noKeyEmptyView itself is
        // set in showResult.
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Picks one of three states on the UI thread, and only if the fragment is attached. With
     * members [a, b] and keyword "jo", both empty views are hidden and the adapter shows a and b.
     * With null and "", the no-key view shows. With an empty list and "jo", the highlighted "no
     * results" text shows.
     */
    private void showResult(final List<ContactItem> members, final String keyword) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (members != null && members.size() > 0) {
                    emptyView.hide();
                    noKeyEmptyView.setVisibility(View.GONE);
                    memberAdapter.refreshMembers(members, keyword);
                } else {
                    // The adapter is refreshed in this branch too, receiving the null or empty
                    // list along with the keyword.
                    memberAdapter.refreshMembers(members, keyword);
                    if (TextUtils.isEmpty(keyword)) {
                        noKeyEmptyView.setVisibility(View.VISIBLE);

                        emptyView.hide();
                    } else {

                        // The keyword is formatted into the string resource, and the span below
                        // colours it.
                        String result = getHostActivity().getString(R.string.chat_search_empty_text, keyword);
                        SpannableString ss = new SpannableString(result);

                        // highlight the keyword, which starts at offset 16 of the formatted text
                        ss.setSpan(new ForegroundColorSpan(getHostActivity().getResources().getColor(R.color.common_color_0080ff)), 16, 16 + keyword.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                        emptyView.showEmptyText(R.drawable.chat_search_empty_bg, ss);
                        noKeyEmptyView.setVisibility(View.GONE);
                    }

                }
            }
        });
    }

    /**
     * Opens this fragment in a host activity, passing the key under "searchKey", which
     * onEnterCreated reads back.
     */
    public static void start(Context context, String searchKey) {
        Bundle bundle = new Bundle();
        bundle.putString("searchKey", searchKey);
        TerminalIAcitvity.launchPage(context, SearchTeamMemberFragment.class, bundle);
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);

        // Without arguments or without the "searchKey" entry, searchKey stays empty, so
        // onCreateView shows the no-key view.
        if (arguments != null) {
            if (arguments.containsKey("searchKey")) {
                searchKey = arguments.getString("searchKey");
            }
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title bar is turned off here, though a title is still set below.
        rootView = inflater.inflate(R.layout.search_team_member_layout, container);
        showTitleBar = false;

        ViewGroup viewGroup = (ViewGroup) rootView;

        // The loading support is set up on the root view before the first search, which may call
        // showLoadingView.
        showLoading(viewGroup);
        setTitle("Team Member");

        initViews();
        initListeners();
        // The initial search uses the trimmed key passed to start(); a blank key shows the no-key
        // view without a request. Later edits trigger their own searches through the TextWatcher.
        searchKey = searchKey == null ? "" : searchKey.trim();
        if (TextUtils.isEmpty(searchKey)) {
            showResult(null, "");
        } else {
            searchMembers(searchKey);
        }

        return rootView;
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();

        if (searchEdit != null) {
            Methods.hideSoftInput(searchEdit);
        }
    }
}
