/*
 * A lead-picking search screen: each change to the trimmed search text starts a paged lead search
 * through ServiceProvider.searchLeads, 25 rows per page, filtered by an optional saved filter
 * passed in by the caller. Replies are parsed into the shared leads list, which the
 * LeadSearchAdapter displays. Tapping a row hands that lead back to the calling activity and
 * closes the screen. The fields keyword, currentPage and loadingMore are shared by the text
 * watcher, onLoadMore, onResume and the reply handler, and together they decide whether a reply
 * replaces or extends the list. onCreate must read the extras first, then build the views, then
 * wire the listeners, because the listeners use views that initViews looks up.
 */
package com.meltavex.estate.uikit.lead;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.people.model.SavedFilterInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.ListViewScrollListener;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EditTextWithClearButton;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.uikit.lead.adapter.LeadSearchAdapter;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Started through launch with startActivityForResult. Choosing a lead finishes with RESULT_OK;
 * cancel and back finish without setting a result, so the caller gets RESULT_CANCELED and no lead.
 */
public class LeadSelectSearchActivity extends BaseActivity implements View.OnClickListener, OnPullDownListener {
    private TextView cancelBtn;
    ScrollOverListView resultListView;
    View emptyView;
    private TextView emptyTextView;
    LeadSearchAdapter resultAdapter;
    /**
     * rootWidth and searchWidth are measured once, on the first global layout, and are used only
     * to compute the width animation's start value.
     */
    private int rootWidth;
    private int searchWidth;
    /**
     * The trimmed text of the latest search. A reply whose captured text no longer matches it is
     * dropped.
     */
    String keyword;
    /**
     * Null unless the launch extras held a SavedFilterInfo. It is passed unchanged to every search
     * request.
     */
    private SavedFilterInfo savedFilter;

    /**
     * Page index sent to the server. New keywords and onResume reset it to 0; onLoadMore adds one.
     */
    int currentPage;
    /**
     * The same list object the adapter was built with. Replies change it on the UI thread,
     * replacing its contents for a fresh search and appending for a load-more.
     */
    List<LeadListInfo> leads = new ArrayList();
    /**
     * True from onLoadMore until its reply is handled. It selects append mode and tells every
     * reply path to reset the list's loading footer.
     */
    boolean loadingMore = false;

    private View rootView;
    private LinearLayout listRoot;
    private RelativeLayout searchRow;
    private EditTextWithClearButton searchEditText;

    /**
     * savedScrollPosition and savedScrollOffset are captured in onPause and applied after a later
     * reply, once the list has more rows than the saved position; then both are cleared.
     */
    int savedScrollPosition;
    int savedScrollOffset;
    /**
     * Defaults to true only when no extras arrive. If extras exist without this key, getBoolean
     * gives false.
     */
    private boolean canChooseLeadPond = true;

    /**
     * Uses cancelBtn, searchEditText and resultListView, so it must run after initViews has found
     * them.
     */
    private void setupListeners() {
        cancelBtn.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A search starts when the keyword is empty or the trimmed text differs from it.
                // With keyword "ann", typing a trailing space trims back to "ann" and sends no
                // request; clearing the field sets the keyword to "" and searchLeads empties the
                // list.
                if (TextUtils.isEmpty(LeadSelectSearchActivity.this.keyword) || !LeadSelectSearchActivity.this.keyword.equals(s.toString().trim())) {
                    LeadSelectSearchActivity.this.keyword = s.toString().trim();
                    // Resetting the page and the load-more flag makes the reply replace the list
                    // instead of appending to a stale page.
                    LeadSelectSearchActivity.this.currentPage = 0;
                    LeadSelectSearchActivity.this.loadingMore = false;
                    LeadSelectSearchActivity.this.searchLeads(LeadSelectSearchActivity.this.keyword);
                }
            }
        });
        this.searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Enter only hides the keyboard and is consumed, because searching already follows
                // text changes.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    Methods.hideSoftInput(LeadSelectSearchActivity.this.searchEditText);
                    return true;
                }
                return false;
            }
        });
        this.resultListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list hides the keyboard but returns false, so the list still
                // scrolls and takes clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    LeadSelectSearchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (LeadSelectSearchActivity.this.searchEditText != null) {
                                Methods.hideSoftInput(LeadSelectSearchActivity.this.searchEditText);
                            }
                        }
                    });
                    return false;
                }
                return false;
            }
        });
        // Positions passed on here still count header rows; onResultItemClick subtracts them.
        this.resultListView.setOnItemClickListener((adapterView, view, position, id) -> onResultItemClick(adapterView, view, position, id));
    }

    private void initViews() {
        this.rootView = findViewById(R.id.root_view);
        this.listRoot = (LinearLayout) findViewById(R.id.lead_list_search_root);
        this.searchRow = (RelativeLayout) findViewById(R.id.search_rl);
        this.emptyView = findViewById(R.id.search_lead_empty_view);
        this.emptyTextView = (TextView) findViewById(R.id.search_empty_tv);
        this.emptyTextView.setText(getResources().getString(R.string.lead_search_empty));
        // The empty view stays hidden until a search reply comes back empty.
        this.emptyView.setVisibility(View.GONE);
        this.searchEditText = (EditTextWithClearButton) findViewById(R.id.search_edit_text);
        this.cancelBtn = (TextView) findViewById(R.id.lead_list_search_cancel_btn);
        this.listRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @TargetApi(16)
            public void onGlobalLayout() {
                LeadSelectSearchActivity.this.rootWidth = LeadSelectSearchActivity.this.listRoot.getMeasuredWidth();
                LeadSelectSearchActivity.this.searchWidth = LeadSelectSearchActivity.this.searchRow.getMeasuredWidth();
                // The listener is removed before the animation starts, so the relayouts caused by
                // each frame do not measure again or start a second animation.
                LeadSelectSearchActivity.this.listRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Animate the list root's width down to its measured width once layout is known
                ValueAnimator va = ValueAnimator.ofInt(LeadSelectSearchActivity.this.rootWidth + LeadSelectSearchActivity.this.rootWidth - LeadSelectSearchActivity.this.searchWidth, LeadSelectSearchActivity.this.rootWidth);
                va.setDuration(200L);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int width = ((Integer) animation.getAnimatedValue()).intValue();
                        // Each frame writes the width into the layout params and reassigns them,
                        // which requests a new layout at that width.
                        LeadSelectSearchActivity.this.listRoot.getLayoutParams().width = width;
                        LeadSelectSearchActivity.this.listRoot.setLayoutParams(LeadSelectSearchActivity.this.listRoot.getLayoutParams());
                    }
                });
                va.start();
            }
        });
        this.resultListView = (ScrollOverListView) findViewById(R.id.search_result_lv);
        this.resultAdapter = new LeadSearchAdapter(this.leads, this);
        this.resultListView.setAdapter(this.resultAdapter);
        this.resultListView.setOnPullDownListener(this);
        this.resultListView.setHasMoreContent(true, 1);
        this.resultListView.setOnScrollListener(new ListViewScrollListener(this.resultAdapter));
        // Pull-down refresh is off, which is why onRefresh is empty. Paging forward goes through
        // onLoadMore.
        this.resultListView.setRefreshable(false);
    }

    private void onResultItemClick(AdapterView adapterView, View view, int position, long id) {
        // Header rows shift adapter positions. With one header, position 3 maps to index 2. The
        // bounds and type checks ignore taps on headers, footers or rows outside the data.
        int index = position - this.resultListView.getHeaderViewsCount();
        if (index >= 0 && index < this.resultAdapter.getCount() && (this.resultAdapter.getItem(index) instanceof LeadListInfo)) {
            LeadListInfo choseLead = (LeadListInfo) this.resultAdapter.getItem(index);
            // When the caller disallows it, a lead whose assignedId is -1 is refused with a toast
            // and the screen stays open.
            if (!this.canChooseLeadPond && choseLead.assignedId == -1) {
                Methods.showToast(R.string.lead_belong_lead_pond, false);
                return;
            }
            // The chosen lead goes back to the caller under "choose_lead" with RESULT_OK.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("choose_lead", (LeadListInfo) this.resultAdapter.getItem(index));
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    /**
     * Packs the filter and the flag into extras that onCreate reads back, then starts this screen
     * for a result under requestCode. The caller receives the chosen lead in its onActivityResult.
     */
    public static void launch(BaseActivity activity, SavedFilterInfo savedFilter, boolean canChooseLeadPond, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("saved_filter", savedFilter);
        bundle.putBoolean("canChooseLeadPond", canChooseLeadPond);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(activity, LeadSelectSearchActivity.class);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.search_lead_list_enter, R.anim.search_lead_list_exit);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lead_list_search_cancel_btn) {
            if (this.searchEditText != null) {
                Methods.hideSoftInput(this.searchEditText);
            }
            // Clears the intent and finishes without calling setResult, so the caller receives no
            // lead.
            setIntent(null);
            finish();
            overridePendingTransition(R.anim.search_lead_list_enter, R.anim.search_lead_list_exit);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // Anything stored under "saved_filter" that is not a SavedFilterInfo leaves
            // savedFilter null.
            this.savedFilter = (extras.containsKey("saved_filter") && (extras.getParcelable("saved_filter") instanceof SavedFilterInfo)) ? (SavedFilterInfo) extras.getParcelable("saved_filter") : null;
            this.canChooseLeadPond = extras.getBoolean("canChooseLeadPond");
        }
        // The layout has to exist before initViews looks up views, and initViews has to run before
        // setupListeners attaches to them.
        setContentView(R.layout.activity_lead_select_search_layout);
        initViews();
        setupListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key down closes with the same transition as the cancel button. Other keys fall
        // through to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    setIntent(null);
                    finish();
                    overridePendingTransition(R.anim.search_lead_list_enter, R.anim.search_lead_list_exit);
                    return true;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.resultListView != null) {
            // getChildAt(0) is the first visible row. Its top, zero or negative when the row is
            // partly scrolled off, is kept so the exact pixel position can be restored later.
            this.savedScrollPosition = this.resultListView.getFirstVisiblePosition();
            View firstVisibleItemView = this.resultListView.getChildAt(0);
            if (firstVisibleItemView != null) {
                this.savedScrollOffset = firstVisibleItemView.getTop();
            } else {
                this.savedScrollOffset = 0;
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the keyboard reopens each time the screen returns to the front.
        super.onResume();
        if (this.searchEditText != null) {
            Methods.showSoftInput(this.searchEditText);
        }
        // Existing text is searched again from page 0. A pending load-more is cancelled first so
        // the reply replaces the list rather than appending to it.
        if (this.searchEditText != null && !TextUtils.isEmpty(this.searchEditText.getText())) {
            this.currentPage = 0;
            if (this.loadingMore) {
                this.loadingMore = false;
                this.resultListView.resetLoadingState();
            }
            this.keyword = this.searchEditText.getText().toString().trim();
            searchLeads(this.keyword);
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // The flag is set before the request so the reply appends. Example: after page 0 is shown,
        // the first load-more asks for page 1.
        this.loadingMore = true;
        this.currentPage++;
        searchLeads(this.keyword);
    }

    public void searchLeads(final String text) {
        // Empty text sends no request. It clears the list, hides both the empty view and the
        // footer, and tints the list background.
        if (TextUtils.isEmpty(text)) {
            this.leads.clear();
            this.resultAdapter.replaceData(text, this.leads);
            this.emptyView.setVisibility(View.GONE);
            this.resultListView.setNewsFeedHideFooter();
            this.resultListView.setBackgroundColor(getResources().getColor(R.color.transparent_black_30_percent));
            return;
        }
        // Requests page currentPage with 25 rows. The reply arrives through the INetResponse
        // callback below.
        ServiceProvider.searchLeads(0L, this.savedFilter, this.currentPage, 25, -1, false, this.keyword, 0, new INetResponse() {
            @Override
            public void handleResult(INetRequest calledRequest, JsonValue jsonValue) {
                // Ignore responses for a keyword that is no longer current
                if (TextUtils.isEmpty(LeadSelectSearchActivity.this.keyword) || !text.equals(LeadSelectSearchActivity.this.keyword)) {
                    return;
                }
                // A null reply changes nothing, which also leaves any load-more flag set.
                if (jsonValue == null) {
                    return;
                }
                // The cast assumes the reply is a JSON object.
                JsonObject o = (JsonObject) jsonValue;
                if (Methods.noError(o, true)) {
                    JsonObject jsonData = o.getJsonObject("data");
                    if (jsonData != null) {
                        boolean hasMore = jsonData.getBool("hasMore");
                        int curPage = (int) jsonData.getNum("curPage");
                        // A load-more reply for a page other than currentPage is discarded and the
                        // footer reset. Example: currentPage 2 but curPage 1 returned → dropped.
                        if (LeadSelectSearchActivity.this.loadingMore && curPage != LeadSelectSearchActivity.this.currentPage) {
                            LeadSelectSearchActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (LeadSelectSearchActivity.this.loadingMore) {
                                        LeadSelectSearchActivity.this.loadingMore = false;
                                        LeadSelectSearchActivity.this.resultListView.setNewsFeedHideFooter();
                                        LeadSelectSearchActivity.this.resultListView.resetLoadingState();
                                    }
                                }
                            });
                            return;
                        }
                        // Null entries in the array are skipped. A missing "leadList" yields an
                        // empty page, which still replaces the list on a fresh search.
                        JsonArray leadArrays = jsonData.getJsonArray("leadList");
                        final List<LeadListInfo> tempLeads = new ArrayList<>();
                        if (leadArrays != null) {
                            for (int i = 0; i < leadArrays.size(); i++) {
                                JsonObject jsonObject = (JsonObject) leadArrays.get(i);
                                if (jsonObject != null) {
                                    LeadListInfo leadListInfo = new LeadListInfo();
                                    leadListInfo.parseData(jsonObject);
                                    tempLeads.add(leadListInfo);
                                }
                            }
                        }
                        // The list and its views are changed only inside runOnUiThread, so the
                        // adapter's data changes on the UI thread.
                        LeadSelectSearchActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            @TargetApi(21)
                            public void run() {
                                // Load-more appends the new page. A fresh search clears the list
                                // first so earlier results disappear.
                                if (LeadSelectSearchActivity.this.loadingMore) {
                                    LeadSelectSearchActivity.this.leads.addAll(tempLeads);
                                } else {
                                    LeadSelectSearchActivity.this.leads.clear();
                                    LeadSelectSearchActivity.this.leads.addAll(tempLeads);
                                }
                                LeadSelectSearchActivity.this.resultAdapter.replaceData(text, LeadSelectSearchActivity.this.leads);
                                LeadSelectSearchActivity.this.resultListView.setBackgroundColor(LeadSelectSearchActivity.this.getResources().getColor(R.color.home_free_bg));
                                // A saved scroll position is applied only once the list has more
                                // rows than it. Example: position 30 with 25 rows is kept; after a
                                // second page makes 50 rows it is applied and cleared.
                                if (LeadSelectSearchActivity.this.savedScrollPosition > 0) {
                                    if (LeadSelectSearchActivity.this.savedScrollPosition < LeadSelectSearchActivity.this.leads.size()) {
                                        LeadSelectSearchActivity.this.resultListView.setSelectionFromTop(LeadSelectSearchActivity.this.savedScrollPosition, LeadSelectSearchActivity.this.savedScrollOffset);
                                        LeadSelectSearchActivity.this.savedScrollPosition = 0;
                                        LeadSelectSearchActivity.this.savedScrollOffset = 0;
                                    }
                                } else if (!LeadSelectSearchActivity.this.loadingMore) {
                                    LeadSelectSearchActivity.this.resultListView.setSelection(0);
                                }
                                // The empty view appears only when a handled reply leaves the list
                                // empty.
                                if (LeadSelectSearchActivity.this.leads.size() > 0) {
                                    LeadSelectSearchActivity.this.emptyView.setVisibility(View.GONE);
                                } else {
                                    LeadSelectSearchActivity.this.emptyView.setVisibility(View.VISIBLE);
                                }
                                // The server's hasMore flag decides whether the footer that lets
                                // the user load more is shown.
                                if (hasMore) {
                                    LeadSelectSearchActivity.this.resultListView.setShowFooter();
                                } else {
                                    LeadSelectSearchActivity.this.resultListView.setHideFooter();
                                }
                                // loadingMore is cleared only at the end, so the earlier append
                                // and scroll checks in this block still see load-more mode.
                                if (LeadSelectSearchActivity.this.loadingMore) {
                                    LeadSelectSearchActivity.this.loadingMore = false;
                                    LeadSelectSearchActivity.this.resultListView.resetLoadingState();
                                }
                            }
                        });
                        return;
                    }
                    // A reply without a "data" object leaves the list unchanged and only ends any
                    // load-more in progress.
                    LeadSelectSearchActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (LeadSelectSearchActivity.this.loadingMore) {
                                LeadSelectSearchActivity.this.loadingMore = false;
                                LeadSelectSearchActivity.this.resultListView.setNewsFeedHideFooter();
                                LeadSelectSearchActivity.this.resultListView.resetLoadingState();
                            }
                        }
                    });
                    return;
                }
                // When Methods.noError rejects the reply, the list stays as it was and only the
                // load-more state is cleared.
                LeadSelectSearchActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LeadSelectSearchActivity.this.loadingMore) {
                            LeadSelectSearchActivity.this.loadingMore = false;
                            LeadSelectSearchActivity.this.resultListView.setNewsFeedHideFooter();
                            LeadSelectSearchActivity.this.resultListView.resetLoadingState();
                        }
                    }
                });
            }
        });
    }
}
