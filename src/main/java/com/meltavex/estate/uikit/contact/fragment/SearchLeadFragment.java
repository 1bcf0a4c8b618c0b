/*
 * Searches leads on the server as the user types and lists them with paging through load-more. The
 * text watcher stores the trimmed keyword, resets page and loadingMore, and calls requestLeads.
 * onLoadMore advances page and calls it in append mode. requestLeads sends the query with the
 * filter built by initFilter, drops replies for a superseded keyword or page, parses leadList into
 * leads and hands off to showResult. showResult updates the adapter, the load-more switch, and
 * either a no-results message or the no-key background. keyword, page, loadingMore and leads are
 * the state these methods share.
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

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.people.model.LeadSortEnum;
import com.meltavex.estate.android.people.model.SavedFilterInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EditTextWithClearButton;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.uikit.contact.adapter.SearchLeadAdapter;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:搜索线索页面
 */
public class SearchLeadFragment extends BaseFragment implements OnPullDownListener {

    private XRecyclerView leadList;
    private EditTextWithClearButton searchInput;
    private RvEmptyView emptyView;
    private SearchLeadAdapter adapter;

    /**
     * leads is replaced on a fresh search and appended to in load-more mode; the adapter is
     * refreshed from this same list.
     */
    private List<LeadListInfo> leads = new ArrayList<LeadListInfo>();
    private SavedFilterInfo filterInfo;
    /**
     * page is the zero-based page index sent with each request and checked against the reply's
     * curPage. loadingMore tells requestLeads and showResult whether a reply appends to leads and
     * must end the list's load-more state.
     */
    private int page = 0;
    private boolean loadingMore = false;
    /**
     * keyword is the trimmed current query; replies carrying any other keyword are ignored.
     */
    private String keyword = "";
    private TextView cancelButton;
    private ImageView backButton;
    private View emptyBg;

    /**
     * The full loading view is shown only for a fresh search, not while loading more pages.
     */
    private void requestLeads(final String keyword) {
        if (!loadingMore) {
            showLoadingView();
        }
        // This call reads filterInfo, so initFilter must have run before the first request.
        ServiceProvider.searchLeads(0, filterInfo, page, 25, filterInfo.leadSortType, false, keyword, 1, new INetResponse() {
            @Override
            public void handleResult(INetRequest req, JsonValue res) {

                // The loading view is hidden before the stale checks, so even a discarded reply
                // clears it.
                if (isLoadingVisible()) {
                    hideLoadingView();
                }

                // The captured keyword is compared with the field. If the user typed "jo" then
                // "joh", the late "jo" reply stops here and leaves the list untouched.
                if (!keyword.equals(SearchLeadFragment.this.keyword)) {
                    return;
                }

                if (res != null && res instanceof JsonObject) {

                    JsonObject jo = (JsonObject) res;
                    if (Methods.noError(jo)) {
                        JsonObject data = jo.getJsonObject("data");

                        if (data == null) {
                            showResult(false, false, keyword);
                            return;
                        }

                        Boolean hasMore = data.getBool("hasMore");
                        int curPage = (int) data.getNum("curPage");

                        // A reply whose curPage differs from the current page counter is treated
                        // as no result, which also turns load-more off.
                        if (page != curPage) {
                            showResult(false, false, keyword);
                            return;
                        }

                        // A fresh search replaces the list, while in load-more mode new rows are
                        // added after the existing ones.
                        if (!loadingMore) {
                            leads.clear();
                        }
                        JsonArray ja = data.getJsonArray("leadList");
                        if (ja != null) {
                            for (int i = 0; i < ja.size(); i++) {
                                JsonObject jobj = (JsonObject) ja.get(i);
                                // Null items in the array are skipped rather than parsed.
                                if (jobj != null) {
                                    LeadListInfo leadListInfo = new LeadListInfo();
                                    leadListInfo.parseData(jobj);
                                    leads.add(leadListInfo);
                                }
                            }
                            // hasResults is true whenever leadList is present, even as an empty
                            // array, so an empty page reaches the no-results message through the
                            // first branch of showResult.
                            showResult(true, hasMore, keyword);
                        } else {
                            showResult(false, false, keyword);
                        }
                    } else {
                        showResult(false, false, keyword);
                    }
                } else {
                    showResult(false, false, keyword);
                }
            }
        });
    }

    private void bindListeners() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // keyword is stored trimmed and compared with the trimmed text. Any real change
                // restarts at page 0 and leaves load-more mode.
                if (!keyword.equals(s.toString().trim())) {
                    keyword = s.toString().trim();
                    page = 0;
                    loadingMore = false;
                    // An emptied box clears leads locally and shows the no-key background without
                    // contacting the server.
                    if (!TextUtils.isEmpty(keyword)) {
                        requestLeads(keyword);
                    } else {
                        leads.clear();
                        showResult(false, false, keyword);
                    }
                }
            }
        });

        // Returning false keeps normal scrolling after the keyboard is hidden.
        leadList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (searchInput != null) {
                    Methods.hideSoftInput(searchInput);//收起软键盘
                }
                return false;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchInput != null) {
                    Methods.hideSoftInput(searchInput);//收起软键盘
                }
                getHostActivity().finish();
                getHostActivity().overridePendingTransition(R.anim.search_lead_list_enter, R.anim.search_lead_list_exit);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchInput != null) {
                    Methods.hideSoftInput(searchInput);//收起软键盘
                }
                getHostActivity().finish();
            }
        });
    }

    private void initFilter() {
        // Every search here uses the same filter: LeadSortEnum.A2Z, not descending, filterType 1.
        filterInfo = new SavedFilterInfo(LeadSortEnum.A2Z.getValue());
        filterInfo.leadSortDesc = false;
        filterInfo.filterType = 1;
    }

    private void initViews(View rootView) {
        leadList = (XRecyclerView) rootView.findViewById(R.id.rvi_lead_list);
        // Pull-to-refresh is off, and this fragment is registered as the pull listener, so
        // leadList calls onLoadMore when more rows are wanted.
        leadList.setPullRefreshEnabled(false);
        leadList.setOnPullDownListener(this);
        leadList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new SearchLeadAdapter(getHostActivity());
        leadList.setAdapter(adapter);

        searchInput = (EditTextWithClearButton) rootView.findViewById(R.id.edt_search_lead);
        // The keyword is set before bindListeners attaches the watcher, so no request fires here;
        // onCreateView requests explicitly.
        searchInput.setText(keyword);
        emptyView = new RvEmptyView((ViewGroup) this.rootView, leadList);
        cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel_search);
        backButton = (ImageView) rootView.findViewById(R.id.iv_chat_search_back);

        emptyBg = rootView.findViewById(R.id.no_key_empty_bg);
        // The lead section of the no-key background is always made visible.
        LinearLayout llNokeyLeadGroup = emptyBg.findViewById(R.id.ll_no_key_lead);
        llNokeyLeadGroup.setVisibility(View.VISIBLE);
    }


    /**
     * hasResults chooses between showing leads and clearing the list. With results, load-more
     * stays enabled only while the server reports hasMore. An empty leads list still shows the
     * message, with the keyword colored from character 16 for keyword.length() characters, so
     * "ann" colors characters 16 to 18.
     */
    private void showResult(final boolean hasResults, final boolean hasMore, final String keyword) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (hasResults) {
                    if (loadingMore) {
                        loadingMore = false;
                        leadList.loadMoreComplete();
                    }

                    if (hasMore)
                        leadList.setLoadingMoreEnabled(true);
                    else
                        leadList.setLoadingMoreEnabled(false);

                    adapter.refreshLeads(leads, keyword);

                    if (leads == null || !(leads.size() > 0)) {
                        final String strText1 = getHostActivity().getString(
                                R.string.chat_search_empty_text, keyword);
                        final SpannableString ssText1 = new SpannableString(strText1);
                        ssText1.setSpan(new ForegroundColorSpan(getHostActivity().getResources().getColor(R.color.common_color_0080ff)),
                                16, 16 + keyword.length(),
                                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        emptyView.showEmptyText(R.drawable.chat_search_empty_bg, ssText1);
                        emptyBg.setVisibility(View.GONE);
                    } else {
                        emptyView.hide();
                        emptyBg.setVisibility(View.GONE);
                    }
                } else {
                    // Without results, the adapter is refreshed with null while leads keeps its
                    // rows. An empty keyword shows the no-key background; otherwise the no-results
                    // message appears.
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingMore) {
                                loadingMore = false;
                                leadList.loadMoreComplete();
                            }

                            // Load-more is switched off on every failed or empty reply, so no
                            // further pages are requested for this query.
                            leadList.setLoadingMoreEnabled(false);

                            adapter.refreshLeads(null, "");

                            if (TextUtils.isEmpty(keyword)) {

                                emptyBg.setVisibility(View.VISIBLE);
                                emptyView.hide();

                            } else {
                                final String strText1 = getHostActivity().getString(
                                        R.string.chat_search_empty_text, keyword);
                                final SpannableString ssText1 = new SpannableString(strText1);
                                ssText1.setSpan(new ForegroundColorSpan(getHostActivity().getResources().getColor(R.color.common_color_0080ff)),
                                        16, 16 + keyword.length(),
                                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                emptyView.showEmptyText(R.drawable.chat_search_empty_bg, ssText1);
                                emptyBg.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Left empty because pull-to-refresh is disabled on leadList.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // page is incremented before the request, so the reply must report the new page as
        // curPage. loadingMore makes requestLeads skip the loading view and append. The trimmed
        // box text matches keyword because the watcher keeps them in step.
        page++;
        loadingMore = true;
        requestLeads(searchInput.getText().toString().trim());
    }

    /**
     * Only the search key is passed, under the same key read in onEnterCreated.
     */
    public static void start(Context context, String keyword) {
        Bundle args = new Bundle();
        args.putString("searchKey", keyword);
        TerminalIAcitvity.launchPage(context, SearchLeadFragment.class, args);
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);

        // keyword stays "" when the argument is absent.
        if (arguments != null) {
            if (arguments.containsKey("searchKey"))
                keyword = arguments.getString("searchKey");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must precede bindListeners, and initFilter must precede requestLeads because
        // the request reads filterInfo. requestLeads runs here even when keyword is empty, unlike
        // the watcher path, which skips the request.
        View view = inflater.inflate(R.layout.search_lead_layout, container);
        showTitleBar = false;
        showLoading((ViewGroup) view);
        initViews(view);
        initFilter();
        bindListeners();
        requestLeads(keyword);
        return view;
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        if (searchInput != null) {
            // Hides the keyboard each time the page becomes visible.
            Methods.hideSoftInput(searchInput);//收起软键盘
        }
    }
}
