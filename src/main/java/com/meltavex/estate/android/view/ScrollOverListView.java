/*
 * Extends ListView with a pull-to-refresh header and a load-more footer, driven by touch events
 * and by calls from the host. Construction adds a RefreshHeader at zero height as a header. It
 * then adds a footer container for an empty view and a clickable footer layout, and routes
 * scrolling through a PauseOnScrollListener that can wrap a host listener. onTouchEvent tracks the
 * finger's raw Y, feeds half of each move into the header and steps the header's numeric state. A
 * release in state 2 enters state 3, and the host ends that with stopRefresh. The hasMore,
 * loadingMore and hasNoMore flags decide whether a footer click or loadMoreIfNeeded asks the
 * OnPullDownListener for more items.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.PauseOnScrollListener;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.RefreshHeader;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * ListView with a pull-down refresh header and a load-more footer.
 */
public class ScrollOverListView extends ListView implements AbsListView.OnScrollListener{

    private String TAG = "ScrollOverListView";

    /**
     * Set when a gesture ends while the header is in state 1; in this class it is only written to
     * the log.
     */
    private long lastUpTime; // 上次松开手的时间

    /**
     * -1 means no gesture is being tracked; the next touch event seeds it from that event's raw Y.
     */
    private float lastRawY = -1;

    /**
     * Written by onScroll and setFirstItemIndex. The header follows the finger, and auto refresh
     * can start, only while this is 0.
     */
    public int firstItemIndex;

    private RefreshHeader refreshHeader;
    /**
     * True once a move finds the header in state 1 or 2. If the header is then pushed back to
     * state 0, later moves in the same gesture are consumed until up or cancel clears the flag.
     */
    private boolean pulling;

    /**
     * Added as a footer, not a header. It holds at most one empty-state view, which
     * setEmptyViewContent replaces and resizeHeaderContainer sizes.
     */
    private ViewGroup headerContainer;
    /**
     * Pixel threshold from a dimension resource: a header pulled out at least this far moves from
     * state 1 to state 2.
     */
    private int headerHeight;
    /**
     * When false, both touch overrides pass events straight to ListView and no pulling happens.
     */
    private boolean refreshable = true; // 默认下拉刷新可用

    /**
     * Only loadMoreIfNeeded reads this; setHasMoreContent sets it, and it starts false because
     * init hides the footer.
     */
    private boolean hasMore; // 是否有更多内容
    /**
     * Blocks repeated load-more requests; only resetLoadingState and setNewsFeedHideFooter clear
     * it.
     */
    private boolean loadingMore; // 正在加载更多
    /**
     * When true, footer clicks do nothing and the footer shows the "no more" text instead of "load
     * more".
     */
    Boolean hasNoMore = false;    //是否没有更多
    private TextView footerText;
    private ProgressBar footerLoading;
    private Button footerButton;// 加载更多按钮
    private RelativeLayout footerLayout;
    /**
     * Stays 0, so showing the footer sets all four paddings to 0 and undoes the -10000 top padding
     * used to hide it.
     */
    private int footerPadding;

    private int bottomPosition;

    /**
     * When true, reaching the top of the list starts a refresh without a pull gesture.
     */
    private boolean autoRefresh = false;

    /**
     * Every view added through addHeaderView, including the RefreshHeader, in insertion order.
     */
    private List<View> headerViews = new ArrayList<>();
    /**
     * The only listener registered with ListView; a host listener is attached to it as its
     * external listener.
     */
    private PauseOnScrollListener scrollPauseListener;

    private OnPullDownListener pullDownListener;

    /**
     * The application context, not the one passed in, so all strings and dimensions are resolved
     * through it.
     */
    private Context context;

    /**
     * Set by startRefresh and cleared by stopRefresh; stops tryAutoRefresh from restarting a
     * running refresh.
     */
    public boolean refreshing = false;

    /**
     * Unlike the attribute constructors, this one calls init directly and skips initAttrs.
     */
    public ScrollOverListView(Context context) {
        super(context);
        this.context = context.getApplicationContext();
        init(this.context);
    }

    public ScrollOverListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context.getApplicationContext();
        initAttrs(attrs, this.context);

    }

    public ScrollOverListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context.getApplicationContext();
        initAttrs(attrs, this.context);
    }

    /**
     * Starts a refresh only if autoRefresh is on, the first visible position is 0, the header is
     * in state 0 and no refresh is running. Both values of isOnScroll apply these same checks.
     */
    private void tryAutoRefresh(boolean isOnScroll){
        if(!autoRefresh){
            return;
        }
        if(firstItemIndex != 0){
            return;
        }
        if(isOnScroll){
            if(getCurState() == 0 && !refreshing){
                startRefresh();
            }
        }else{
            if(!isOnScroll && !refreshing && getCurState() == 0){
                startRefresh();
            }
        }
    }

    /**
     * Puts the header into the same state 3 with refreshStarted that a release in state 2
     * produces, and also sets refreshing.
     */
    private void startRefresh(){
        refreshHeader.setState(3);
        refreshHeader.refreshStarted = true;
        refreshing = true;
    }

    private void init(Context context) {
        footerPadding = 0;
        bottomPosition = 0;
        // Turns off the cache colour hint, fading edges, overscroll glow and the scrolling cache
        // for this list.
        setCacheColorHint(0);
        setFadingEdgeLength(0);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setOverScrollMode(android.view.View.OVER_SCROLL_NEVER);
        setScrollingCacheEnabled(false);

        refreshHeader = new RefreshHeader(context);
        headerHeight = this.context.getResources().getDimensionPixelSize(R.dimen.vc_0_0_1_newsfeed_refresh_head_height);
        // The header starts at zero height; RefreshHeader.onMove changes how much of it is visible
        // as the finger moves.
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        refreshHeader.setLayoutParams(lp);
        // Added during construction, so it comes before any header the host adds later. It is not
        // selectable, and the three-argument override also records it in headerViews.
        addHeaderView(refreshHeader, null, false);
        initFooter(context);

        // No external listener yet; setOnScrollListener later fills one in through the else
        // branch.
        scrollPauseListener = new PauseOnScrollListener(false, true);
        super.setOnScrollListener(scrollPauseListener);
    }

    /**
     * The styled attributes are obtained and recycled without reading any value, so only init
     * affects the view.
     */
    private void initAttrs(AttributeSet attrs, Context context) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ScrollOverListFooter);
        a.recycle();
        init(context);
    }

    private void initFooter(Context context) {

        // This list is passed as parent only so the inflated root gets matching layout params; it
        // is attached as a footer afterwards.
        headerContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pulldown_listview_emptyview, ScrollOverListView.this, false);
        // added as a non-selectable footer
        addFooterView(headerContainer, null, false);


        footerLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.common_pulldown_footer, null);
        footerLayout.setBackgroundColor(getResources().getColor(R.color.home_free_bg));
        footerText = (TextView) footerLayout.findViewById(R.id.pulldown_footer_text);
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "fonts/SF_Light.otf");
        if(tf != null){
            footerText.setTypeface(tf);
        }
        footerLoading = (ProgressBar) footerLayout
                .findViewById(R.id.pulldown_footer_loading);

        // A click asks for more only when hasNoMore and loadingMore are both false. loadingMore
        // then stays true until resetLoadingState or setNewsFeedHideFooter clears it, so repeated
        // taps send a single onLoadMore.
        footerLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (hasNoMore){
                    return;
                }
                // 是否正在加载更多
                if (loadingMore) {
                    return;
                }
                loadingMore = true;
                footerLoading.setVisibility(View.VISIBLE);
                footerText.setText(ScrollOverListView.this.context.getResources().getString(R.string.load_more_item_layout_1));
                Log.d(TAG, "set has more content L1213");
                if(pullDownListener != null){
                    pullDownListener.onLoadMore();
                }
            }
        });
        footerButton = (Button) footerLayout.findViewById(R.id.pulldown_footer_button);

        addFooterView(footerLayout);
        // Hides the footer right after adding it. Through setHasMoreContent(false, 1), this also
        // sets hasMore to false, with no adapter needed.
        setHideFooter();

    }

    /**
     * Shows header state 6, then sets state 0 after 2000 ms whatever state the header reached in
     * between; tipText is not passed to the header.
     */
    final void showTip(String tipText) {
        refreshHeader.setState(6);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshHeader.setState(0);
            }
        }, 2000);
    }

    @Override
    public void addHeaderView(View v) {
        // Routes through the three-argument override so the view is also recorded in headerViews;
        // views added this way are selectable.
        addHeaderView(v, null, true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!refreshable) {
            return super.dispatchTouchEvent(ev);
        }
        // While pulling is enabled, a cancel with non-zero coordinates tells the host scroll
        // listener, if any, that scrolling is idle. The event always goes on to ListView.
        if (ev.getAction() == MotionEvent.ACTION_CANCEL && (ev.getX() != 0 || ev.getY() != 0)) {
            if (scrollPauseListener != null) {
                if (scrollPauseListener.getExternalListener() != null) {
                    scrollPauseListener.getExternalListener().onScrollStateChanged(this,
                            OnScrollListener.SCROLL_STATE_IDLE);
                }
            }
        }



        return super.dispatchTouchEvent(ev);
    }

    public int getCurState() {
        return refreshHeader.getState();
    }

    public int getFirstItemIndex() {
        return firstItemIndex;
    }

    public List<View> getHeaderViewList() {
        // Returns the live list, so the caller's changes affect resizeHeaderContainer's measuring.
        return headerViews;
    }

    /**
     * Replaces the content of the empty-view container, keeping the previous child's layout params.
     */
    public void setEmptyViewContent(View view) {
        // The old child's layout params, for example those set by resizeHeaderContainer, are
        // carried over to the new view.
        View oldView = headerContainer.getChildAt(0);
        if (oldView != null) {
            ViewGroup.LayoutParams layoutParams = oldView.getLayoutParams();
            if (layoutParams != null) {
                view.setLayoutParams(layoutParams);
            }
        }
        // Clearing first means the container holds exactly one child afterwards.
        headerContainer.removeAllViews();
        headerContainer.addView(view);
        ListAdapter adapter = getAdapter();
        if (adapter != null && adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Keeps the first visible position for the touch logic and the auto-refresh check.
        firstItemIndex = firstVisibleItem;

        tryAutoRefresh(true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The empty view's height depends on the list height, so it is computed again on every
        // size change.
        resizeHeaderContainer();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!refreshable) {
            return super.onTouchEvent(ev);
        }

        // Touch events that reach this view without an ACTION_DOWN first still get a starting Y.
        if (lastRawY == -1) {
            lastRawY = ev.getRawY();
        }
        final int action = ev.getAction();
        cancelLongPress();

        float deltaY;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pulling = false;
                lastRawY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                deltaY = ev.getRawY() - lastRawY;
                lastRawY = ev.getRawY();
                // the header follows the finger at half the distance
                if (firstItemIndex == 0 && refreshable && getCurState() != 4 && getCurState() != 3) {
                    refreshHeader.onMove(deltaY / 2.0F);
                }

                // The state steps below run only outside states 3, 4, 5 and 6; in those states a
                // move goes straight to ListView.
                if (getCurState() != 4 && getCurState() != 6
                        && getCurState() != 3 && getCurState() != 5) {
                    if (getCurState() == 1) {
                        // The threshold applies to how far the header has been pulled out over
                        // the whole gesture; it goes back to state 0 once pushed back in.
                        if (refreshHeader.getVisibleHeight() >= headerHeight) {
                            refreshHeader.setState(2);
                        } else if (refreshHeader.getVisibleHeight() <= 0) {
                            refreshHeader.setState(0);
                            pulling = false;
                        }
                    }
                    // A downward move from state 0 enters state 1, and the same event then reaches
                    // the check below and sets pulling.
                    if (getCurState() == 0 && deltaY > 0) {
                        refreshHeader.setState(1);
                    }

                    if (getCurState() == 1 || getCurState() == 2) {
                        pulling = true;
                        // Half of this single move, truncated; for example, deltaY 9 gives 4. The
                        // pulling image changes only when that reaches minPullingDistance.
                        int dis = (int)(deltaY / 2.0F);
                        if (dis >= refreshHeader.minPullingDistance) {
                            refreshHeader.setPullingImage(dis);
                        }
                        return super.onTouchEvent(ev);
                    } else if (pulling && getCurState() == 0) {
                        return true;
                    }
                }

                if (getChildCount() == 0) {
                    return super.onTouchEvent(ev);
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared for both up and cancel, so the next gesture starts measuring from its
                // own first event.
                lastRawY = -1;
                if (getCurState() != 4 && getCurState() != 5) {
                    // A header released before reaching the threshold (state 1) snaps back to
                    // state 0; one released past it (state 2) starts refreshing.
                    if (getCurState() == 1) {
                        lastUpTime = System.currentTimeMillis();
                        Log.d("zxc", "Up time " + lastUpTime);
                        refreshHeader.setState(0);
                    }
                    if (getCurState() == 2) {
                        // released far enough: start refreshing
                        refreshHeader.setState(3);
                        refreshHeader.refreshStarted = true;
                    }
                }
                pulling = false;
                break;

        }
        return super.onTouchEvent(ev);
    }



    /**
     * Posted to the view's message queue so it can be called from any thread. It also picks the
     * footer text from hasNoMore at the time it runs.
     */
    public void resetLoadingState() {
        post(new Runnable() {
            @Override
            public void run() {
                loadingMore = false;
                footerText.setVisibility(View.VISIBLE);
                if (hasNoMore) {
                    footerText.setText(context.getResources().getString(R.string.load_no_more_comments_item_layout_1));
                    Log.d(TAG, "set no more content L1090");
                } else {
                    footerText.setText(context.getResources().getString(R.string.load_more_item_layout_1));
                    Log.d(TAG, "set has more content L1094");
                }
                footerLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts a load only if hasMore is set, no load is running and some rows are off screen. It
     * returns true whenever it marks a load as started, even with no listener set.
     */
    public boolean loadMoreIfNeeded(int firstVisibleItem) {
        if (hasMore && !loadingMore && hasHiddenItems()) {
            loadingMore = true;
            footerLoading.setVisibility(View.VISIBLE);
            if(pullDownListener != null){
                pullDownListener.onLoadMore();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Makes the empty view fill the list height left below the visible headers, but never shorter
     * than its own natural height. For example, a 1000 px list with 300 px of headers and a 200 px
     * view gives 700 px; with no view, the container shrinks to 0 by 0.
     */
    public void resizeHeaderContainer() {
        View view = headerContainer.getChildAt(0);

        if (view != null) {
            headerContainer.removeAllViews();
            // A large AT_MOST bound, so each header reports roughly its natural size.
            int widthSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE,
                    MeasureSpec.AT_MOST);
            int heightSpec = widthSpec;
            // 先去测量所有visible的header的高度
            int headerTotalHeight = 0;
            for (int i = 0; i < headerViews.size(); i++) {
                View headerView = headerViews.get(i);
                // 如果header是gone的，不考虑它
                if (headerView.getVisibility() != GONE
                        && refreshHeader != headerView/*下拉头不作测量*/) {
                    headerView.measure(widthSpec, heightSpec);
                    headerTotalHeight += headerView.getMeasuredHeight();
                }
            }

            if (headerTotalHeight < 0) {
                headerTotalHeight = 0;
            }
            int targetHeight = getHeight() - headerContainer.getPaddingTop()
                    - headerContainer.getPaddingBottom() - headerTotalHeight;

            int measuredHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(measuredHeight, measuredHeight);
            int measureHeight = Math.max(targetHeight, view.getMeasuredHeight());
            LinearLayout.LayoutParams llp;
            llp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    measureHeight);

            // Bottom gravity keeps the view against the footer end when the container is taller
            // than its content.
            llp.gravity = Gravity.BOTTOM;
            view.setLayoutParams(llp);
            headerContainer.addView(view);
        } else {
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) headerContainer.getLayoutParams();
            // Layout params are replaced only when they are not already 0 by 0, which avoids a
            // needless new layout pass.
            if (lp == null || lp.width != 0 || lp.height != 0) {
                lp = new AbsListView.LayoutParams(0, 0);
                headerContainer.setLayoutParams(lp);
            }
        }
    }

    public void setAutoRefresh(boolean enable){
        autoRefresh = enable;
    }

    public void setBottomPosition(int position) {
        // Throws NullPointerException when no adapter is set, and IllegalArgumentException for
        // negative values; 0 is accepted.
        Objects.requireNonNull(getAdapter(), "You must set adapter before setBottonPosition!");
        if (position < 0) {
            throw new IllegalArgumentException("Bottom position must > 0");
        }
        bottomPosition = position;
    }

    public void setFirstItemIndex(int firstItemIndex) {
        this.firstItemIndex = firstItemIndex;
    }

    public void setFooterViewBackground(int resId) {
        if (footerLayout != null) {
            // resId must name a colour resource, not a drawable.
            footerLayout.setBackgroundColor(getResources().getColor(resId));
        }
    }

    public void setFooterViewText(String text) {

        // Footer text set here is overwritten by later calls to resetLoadingState,
        // setHasMoreContent(false) and the setShowFooter methods.
        footerText.setText(text);
    }

    /**
     * Passing true goes through setBottomPosition, so it needs an adapter. Passing false resets
     * the footer text according to hasNoMore and hides the spinner.
     */
    public void setHasMoreContent(boolean hasMore, int offset) {
        if (hasMore) {
            setBottomPosition(offset);
        } else {
            if (hasNoMore) {
                footerText.setText(context.getResources().getString(R.string.load_no_more_comments_item_layout_1));
            } else {
                footerText.setText(context.getResources().getString(R.string.load_more_item_layout_1));
            }
            Log.d(TAG, "set has more content L1173");
            footerLoading.setVisibility(View.GONE);
        }
        this.hasMore = hasMore;
    }

    /**
     * Returns whether some items are not visible on screen.
     *
     * @return
     */
    public boolean hasHiddenItems() {
        final int firstVisiblePos = getFirstVisiblePosition();
        final int lastVisiblePos = getLastVisiblePosition() - getFooterViewsCount();
        if ((lastVisiblePos - firstVisiblePos + 1) < (getCount() - getFooterViewsCount())) {
            return true;
        }
        return false;
    }

    public void setHeaderBg(int resId){
        refreshHeader.setHeaderBg(resId);
    }

    /**
     * GONE plus a -10000 top padding removes the footer from view. It also clears hasMore but
     * leaves hasNoMore unchanged.
     */
    public void setHideFooter() {
        footerLayout.setVisibility(GONE);
        footerText.setVisibility(INVISIBLE);
        footerLoading.setVisibility(GONE);
        setHasMoreContent(false, 1);
        footerLayout.setPadding(0,-10000,0,0);
    }

    public void setHideHeader(){
        refreshable = false;
    }

    /**
     * Unlike setHideFooter, this clears loadingMore and leaves hasMore as it was.
     */
    public void setNewsFeedHideFooter() {
        loadingMore = false;
        footerLayout.setVisibility(GONE);
        footerText.setVisibility(INVISIBLE);
        footerLoading.setVisibility(GONE);
        footerLayout.setPadding(0,-10000,0,0);
    }

    public void setOnPullDownListener(OnPullDownListener onDeltaScrollListener) {
        this.pullDownListener = onDeltaScrollListener;
        // The header gets the same listener, so it can report refresh events itself.
        refreshHeader.setPullDownListener(onDeltaScrollListener);
    }

    /**
     * If no pause listener exists yet, builds one around l with different flags from init's;
     * otherwise only swaps its external listener, so the pause listener stays the one that is
     * registered.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        if (scrollPauseListener == null) {
            scrollPauseListener = new PauseOnScrollListener(true, true, l);
            super.setOnScrollListener(scrollPauseListener);
        } else {
            scrollPauseListener.setExternalListener(l);
        }
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    /**
     * Text mode with "load more". Because setHasMoreContent(true, 1) is called, an adapter must be
     * set, and hasNoMore is cleared so footer clicks work again.
     */
    public void setShowFooter() {
        footerLayout.setVisibility(VISIBLE);
        footerLayout.findViewById(R.id.pulldown_footer_layout).setVisibility(View.VISIBLE);
        footerButton.setVisibility(GONE);
        footerText.setVisibility(VISIBLE);
        footerText.setText(context.getResources().getString(R.string.load_more_item_layout_1));
        Log.d(TAG, "set has more content L1324");
        footerLoading.setVisibility(GONE);
        setHasMoreContent(true, 1);
        footerLayout.setPadding(footerPadding, footerPadding, footerPadding, footerPadding);
        hasNoMore = false;

        footerLayout.invalidate();
    }

    /**
     * Button mode: the text row is hidden and clicks go to l. hasNoMore is set, so the footer's
     * own click does nothing, and the footer takes MATCH_PARENT size with centred content.
     */
    public void setShowFooterButton(String buttonText, OnClickListener l) {
        footerLayout.setVisibility(VISIBLE);
        footerLayout.findViewById(R.id.pulldown_footer_layout).setVisibility(View.GONE);
        footerButton.setVisibility(VISIBLE);
        footerButton.setText(buttonText);
        footerButton.setOnClickListener(l);
        setHasMoreContent(false, 1);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
        footerLayout.setLayoutParams(lp);
        footerLayout.setGravity(Gravity.CENTER);
        footerLayout.setPadding(footerPadding, footerPadding, footerPadding, footerPadding);
        Log.d("Scrollwht", " button --- width: " + footerLayout.getWidth() + " height: " + footerLayout.getHeight() +
                " mFooterPadding: " + footerPadding);
        hasNoMore = true;
    }

    /**
     * hasNoMore is set before setHasMoreContent(false, 1) runs, so that call writes the "no more"
     * text again rather than "load more".
     */
    public void setShowFooterNoMoreComments() {
        footerLayout.setVisibility(VISIBLE);
        footerLayout.findViewById(R.id.pulldown_footer_layout).setVisibility(View.VISIBLE);
        footerButton.setVisibility(GONE);
        footerText.setText(context.getResources().getString(R.string.load_no_more_comments_item_layout_1));
        Log.d(TAG, "set no more content L1339");
        footerText.setVisibility(VISIBLE);
        footerLoading.setVisibility(GONE);
        hasNoMore = true;
        setHasMoreContent(false, 1);
        footerLayout.setPadding(footerPadding, footerPadding, footerPadding, footerPadding);
        Log.d("Scrollwht", "no --- width: " + footerLayout.getWidth() + " height: " + footerLayout.getHeight() +
                " mFooterPadding: " + footerPadding);
    }

    public void setShowHeader() {
        refreshable = true;
    }

    /**
     * Only checks that an adapter is set and that the value is not negative; the position is not
     * stored.
     */
    public void setTopPosition(int topPosition) {
        Objects.requireNonNull(getAdapter(), "You must set adapter before setTopPosition!");
        if (topPosition < 0) {
            throw new IllegalArgumentException("Top position must > 0");
        }
    }

    /**
     * Hands completion to the header and allows auto refresh to run again.
     */
    public void stopRefresh() {
        refreshHeader.refreshComplete();
        refreshing = false;
    }

    /**
     * Queues showTip on the view's message queue so callers off the UI thread can show a tip.
     */
    public void postTip(final String text){
        post(new Runnable() {
            @Override
            public void run() {
                showTip(text);
            }
        });
    }

    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable){
        headerViews.add(v);
        super.addHeaderView(v, data, isSelectable);
    }

    /**
     * Shows the string resource resId as a tip through owner; both fields must be set before the
     * task runs.
     */
    static final class TipResTask implements Runnable {
        int resId;
        ScrollOverListView owner;

        @Override
        public void run() {
            owner.showTip(owner.getResources().getString(resId));
        }

    }
}
