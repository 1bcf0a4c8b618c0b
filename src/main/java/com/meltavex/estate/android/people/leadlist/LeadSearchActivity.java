/*
 * Searches leads as the user types and shows the matches in a paged list, and can widen the panel
 * with a short animation when it opens. Each text change resets paging and calls search, which
 * requests one page from ServiceProvider. On the UI thread, search then either replaces the shared
 * leadList or, when onLoadMore has set loadingMore, appends to it, and passes the list with the
 * keyword to LeadSearchAdapter for highlighting. A response whose keyword no longer matches the
 * current one is dropped, so only the latest query updates the list. onPause records the scroll
 * position, and onResume reruns the current query from page 0, after which the next result
 * restores that position.
 */
package com.meltavex.estate.android.people.leadlist;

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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.model.SearchLeadListInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.ListViewScrollListener;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EditTextWithClearButton;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class LeadSearchActivity extends BaseActivity implements View.OnClickListener,
        OnPullDownListener {

    /**
     * Measured once after the first layout and used only for the opening width animation; both
     * stay 0 when hasAnim is false.
     */
    private int rootWidth;
    private int searchLayoutWidth;

    private View rootView;
    private LinearLayout rootLayout;
    private RelativeLayout searchLayout;
    private EditTextWithClearButton searchEdit;
    private TextView cancelButton;
    View emptyView;
    private TextView emptyTextView;
    ScrollOverListView resultListView;

    /**
     * Shared result list; the network callback changes it only inside runOnUiThread blocks. The
     * adapter keeps its own copy, so a change shows only after adapter.setData is called with this
     * list.
     */
    List<SearchLeadListInfo> leadList = new ArrayList<SearchLeadListInfo>();
    LeadSearchAdapter adapter;
    String keyword;
    // 根据源产生不同的结果
    private int actionType = 0; // 0:带进入消息的正常查找;1:带回查找的Lead
    private long stageId;
    // 是否有进入或退出的动画
    private boolean hasAnim;

    /**
     * True from onLoadMore until the matching response is handled; it decides whether a result is
     * appended to leadList or replaces it.
     */
    boolean loadingMore = false;
    /**
     * Saved in onPause and used once by the next successful result to put the list back where it
     * was; both fields are then reset to 0.
     */
    int firstVisiblePosition;
    int firstVisibleOffset;
    /**
     * Zero-based page sent with the request: reset to 0 for each new keyword or resume, and raised
     * by one in onLoadMore.
     */
    int page;

    /**
     * Missing extras fall back to stage 0, action type 0 (a tap opens the lead's details) and no
     * animation. This must run before initViews, which reads hasAnim and passes actionType to the
     * adapter.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            stageId = intent.getLongExtra("stage_id", 0);
            actionType = intent.getIntExtra("action_type", 0);
            hasAnim = intent.getBooleanExtra("has_anim", false);
        }
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence text, int arg1, int arg2,
                                      int arg3) {
                // Text is compared after trimming, so typing "ann " after "ann" sends no new
                // request. An empty keyword never matches here, so clearing the field still
                // reaches search, which then empties the list.
                if (!TextUtils.isEmpty(keyword) && keyword.equals(text.toString().trim())) {
                    return;
                }
                keyword = text.toString().trim();
                // A new query starts again at the first page and leaves load-more mode, so its
                // result replaces the list instead of being appended.
                page = 0;
                loadingMore = false;
                search(keyword);
            }

        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 侦听ENTER按下
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Returning true consumes Enter on both key down and key up, so the edit text
                    // never gets it. Searching has already happened on each text change, so Enter
                    // only hides the keyboard.
                    Methods.hideSoftInput(searchEdit);
                    return true;
                }
                return false;
            }
        });
    }

    private void initViews() {
        rootView = findViewById(R.id.root_view);
        rootLayout = (LinearLayout) findViewById(R.id.lead_list_search_root);
        searchLayout = (RelativeLayout) findViewById(R.id.search_rl);
        emptyView = findViewById(R.id.search_lead_empty_view);
        emptyTextView = (TextView) findViewById(R.id.search_empty_tv);
        emptyTextView.setText(getResources().getString(R.string.lead_search_empty));
        emptyView.setVisibility(View.GONE);

        searchEdit = (EditTextWithClearButton) findViewById(R.id.search_edit_text);
        searchEdit.setHint(getResources().getString(R.string.search));
        cancelButton = (TextView) findViewById(R.id.lead_list_search_cancel_btn);

        if (hasAnim) {
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(16)
                @Override
                public void onGlobalLayout() {
                    // Measured widths are only valid once layout has run, which is why they are
                    // read here and not in onCreate. The listener removes itself at once, so the
                    // animation runs only on the first layout pass.
                    rootWidth = rootLayout.getMeasuredWidth();
                    searchLayoutWidth = searchLayout.getMeasuredWidth();
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // The root starts wider than the screen and shrinks to its real width. For
                    // example, with rootWidth 1080 and searchLayoutWidth 900, the width goes from
                    // 1260 down to 1080 over 200 ms.
                    ValueAnimator animator = ValueAnimator.ofInt(rootWidth + rootWidth - searchLayoutWidth, rootWidth);
                    animator.setDuration(200);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int animatedValue = (int) animation.getAnimatedValue();
                            rootLayout.getLayoutParams().width = animatedValue;
                            // Setting the same params object again is what makes the view lay
                            // itself out with the new width on each frame.
                            rootLayout.setLayoutParams(rootLayout.getLayoutParams());
                        }
                    });
                    animator.start();
                }
            });
        }

        resultListView = (ScrollOverListView) findViewById(R.id.search_result_lv);
        adapter = new LeadSearchAdapter(leadList, this, actionType);
        resultListView.setAdapter(adapter);
        resultListView.setOnPullDownListener(this);
        resultListView.setHasMoreContent(true, 1);
        resultListView.setOnScrollListener(new ListViewScrollListener(adapter));
        resultListView.setRefreshable(false);
        resultListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the results hides the keyboard. Returning false leaves the event
                // unconsumed, so scrolling and row taps still work.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (searchEdit != null) {
                                Methods.hideSoftInput(searchEdit);
                            }
                        }
                    });
                }
                return false;
            }
        });
    }

    /**
     * 打开线索搜索页,带操作类型
     */
    public static void startWithAnim(BaseActivity activity, long stageId, int actionType, boolean hasAnim) {
        // The enter and exit transition is applied whatever hasAnim is; hasAnim controls only the
        // width animation in initViews.
        Bundle bundle = new Bundle();
        bundle.putLong("stage_id", stageId);
        bundle.putInt("action_type", actionType);
        bundle.putBoolean("has_anim", hasAnim);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(activity, LeadSearchActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.search_lead_list_enter, R.anim.search_lead_list_exit);
    }

    /**
     * 打开线索搜索页,不带操作类型
     */
    public static void start(BaseActivity activity, long stageId, boolean hasAnim) {
        // No action_type is put here, so readIntentExtras leaves it at 0 and a tap on a row opens
        // the lead's details.
        Bundle bundle = new Bundle();
        bundle.putLong("stage_id", stageId);
        bundle.putBoolean("has_anim", hasAnim);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(activity, LeadSearchActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.search_lead_list_enter, R.anim.search_lead_list_exit);
    }

    @Override
    public void onClick(View v) {
        // Cancel hides the keyboard before finishing and uses the same transition as the back key.
        if (v.getId() == R.id.lead_list_search_cancel_btn) {
            if (searchEdit != null) {
                Methods.hideSoftInput(searchEdit);
            }
            finish();
            overridePendingTransition(R.anim.search_lead_list_enter, R.anim.search_lead_list_exit);
            GaProvider.trackEvent("People_Search", "Click Cancel");
            GaProvider.logFirebaseEvent("People_top", "Search_cancel");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_list_search_layout);

        // Order matters: extras first, then the views that read them, then listeners that need the
        // views to exist.
        readIntentExtras();
        initViews();
        bindListeners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here so leaving plays the same transition as Cancel. Returning true
        // stops the default back handling from also running.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.search_lead_list_enter, R.anim.search_lead_list_exit);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (resultListView != null) {
            firstVisiblePosition = resultListView.getFirstVisiblePosition();
            // The first child is the top visible row; its top gives the pixel offset within that
            // row, or 0 when the list has no rows.
            View view = resultListView.getChildAt(0);
            firstVisibleOffset = view != null ? view.getTop() : 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (searchEdit != null) {
            // The keyboard is shown on every resume, including the first one after onCreate.
            Methods.showSoftInput(searchEdit);
        }
        // On the first resume the field is empty, so nothing is sent. After returning from another
        // screen, the current query is rerun from page 0 so the list shows fresh data, and any
        // load-more still in progress is abandoned so this result replaces the list.
        if (searchEdit != null && !TextUtils.isEmpty(searchEdit.getText())) {
            page = 0;
            if (loadingMore) {
                loadingMore = false;
                resultListView.resetLoadingState();
            }
            keyword = searchEdit.getText().toString().trim();
            search(keyword);
        }
    }

    public void search(final String text) {
        // An empty query clears the results, hides the empty message and footer, and dims the list
        // background without any request.
        if (TextUtils.isEmpty(text)) {
            leadList.clear();
            adapter.setData(text, leadList);
            emptyView.setVisibility(View.GONE);
            resultListView.setNewsFeedHideFooter();
            resultListView.setBackgroundColor(getResources().getColor(R.color.transparent_black_30_percent));
            return;
        }

        // The request uses the keyword field, not the text argument; every caller sets keyword to
        // the same value just before calling.
        ServiceProvider.listLeadsByStage(0L, page, keyword, new INetResponse() {

            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                // This drops answers to queries the user has moved past. For example, typing "jo"
                // then "joh" sends two requests; when the "jo" answer arrives keyword is "joh", so
                // it is ignored.
                if (TextUtils.isEmpty(keyword) || !text.equals(keyword)) {
                    return;
                }
                if (response == null) {
                    return;
                }
                JsonObject jsonObject = (JsonObject) response;
                if (Methods.noError(jsonObject, true)) {
                    final JsonObject data = jsonObject.getJsonObject("data");
                    if (data != null) {
                        final boolean hasMore = data.getBool("hasMore");
                        int curPage = (int) data.getNum("curPage");
                        // A load-more answer for a different page than the one asked for is thrown
                        // away, and only the footer and loading state are reset. For example, page
                        // is 2 but curPage comes back as 1.
                        if (loadingMore && curPage != page) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingMore) {
                                        loadingMore = false;
                                        resultListView.setNewsFeedHideFooter();
                                        resultListView.resetLoadingState();
                                    }
                                }
                            });
                            return;
                        }
                        final JsonArray leads = data.getJsonArray("searchLeadList");
                        // Rows are parsed on the callback's thread into a new list, skipping null
                        // entries, so leadList itself is only touched on the UI thread below.
                        final List<SearchLeadListInfo> leadLits = new ArrayList<SearchLeadListInfo>();
                        if (leads != null) {
                            for (int i = 0; i < leads.size(); i++) {
                                JsonObject leadObject = (JsonObject) leads.get(i);
                                if (leadObject != null) {
                                    SearchLeadListInfo leadListInfo = new SearchLeadListInfo();
                                    leadListInfo.parseData(leadObject);
                                    leadLits.add(leadListInfo);
                                }
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @TargetApi(21)
                            @Override
                            public void run() {
                                // Load-more appends the new page to what is shown; any other
                                // result replaces the whole list.
                                if (loadingMore) {
                                    leadList.addAll(leadLits);
                                } else {
                                    leadList.clear();
                                    leadList.addAll(leadLits);
                                }
                                adapter.setData(text, leadList);
                                resultListView.setBackgroundColor(getResources().getColor(R.color.home_free_bg));
                                // A position saved in onPause is restored only once the list is
                                // long enough to contain it, and is kept for a later result if
                                // not. With no saved position, a new query scrolls to the top,
                                // while a load-more keeps the current scroll.
                                if (firstVisiblePosition > 0) {
                                    if (firstVisiblePosition < leadList.size()) {
                                        resultListView.setSelectionFromTop(firstVisiblePosition, firstVisibleOffset);
                                        firstVisiblePosition = 0;
                                        firstVisibleOffset = 0;
                                    }
                                } else if (!loadingMore) {
                                    resultListView.setSelection(0);
                                }
                                // 更新空页面情况
                                if (leadList.size() > 0) {
                                    emptyView.setVisibility(View.GONE);
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                }

                                // 判断是否显示底部加载
                                if (hasMore) {
                                    resultListView.setShowFooter();
                                } else {
                                    resultListView.setHideFooter();
                                }
                                // Cleared last, because the append, scroll and footer steps above
                                // all depend on it still being true.
                                if (loadingMore) {
                                    loadingMore = false;
                                    resultListView.resetLoadingState();
                                }
                            }
                        });
                    } else {
                        // With no data object, the list stays as it is and only a pending
                        // load-more is wound down.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingMore) {
                                    loadingMore = false;
                                    resultListView.setNewsFeedHideFooter();
                                    resultListView.resetLoadingState();
                                }
                            }
                        });
                    }
                } else {
                    // Same as above for a response that Methods.noError rejects: results stay, and
                    // only the loading state is reset.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingMore) {
                                loadingMore = false;
                                resultListView.setNewsFeedHideFooter();
                                resultListView.resetLoadingState();
                            }
                        }
                    });
                }
            }

        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // The next page is asked for with the same keyword. For example, page 0 becomes 1 and the
        // result is appended.
        loadingMore = true;
        page++;
        search(keyword);
    }

    @Override
    public String getGaPageName() {
        // Page name reported to analytics for this screen.
        return "People_Search";
    }
}
