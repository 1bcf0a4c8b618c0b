// Stand-in for SmartRefreshLayout 1.x (not served): a layout around one content view that shows a header when
// the content is pulled down from its top (refresh) and a footer when pulled up from its bottom (load more),
// telling the listeners once the pull passes the header/footer height.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private RefreshHeader header;
    private RefreshFooter footer;
    private View content;
    private int headerHeight;
    private int footerHeight;
    private int spinner;
    private int floorDuration = 300;
    private RefreshState state = RefreshState.None;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private boolean enableAutoLoadMore = true;
    private boolean enableOverScrollDrag;
    private boolean noMoreData;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private int[] primaryColors;
    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging;

    private final RefreshKernel kernel = new RefreshKernel() {
        @Override
        public RefreshLayout getRefreshLayout() {
            return SmartRefreshLayout.this;
        }

        @Override
        public RefreshKernel requestFloorDuration(int duration) {
            floorDuration = duration;
            return this;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RefreshHeader && header == null) {
                header = (RefreshHeader) child;
            } else if (child instanceof RefreshFooter && footer == null) {
                footer = (RefreshFooter) child;
            } else if (content == null) {
                content = child;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (content == null && getChildCount() > 0) {
            onFinishInflate();
        }
        if (header == null && headerCreator != null) {
            header = headerCreator.createRefreshHeader(getContext(), this);
            addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (footer == null && footerCreator != null) {
            footer = footerCreator.createRefreshFooter(getContext(), this);
            addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (primaryColors != null) {
            applyColors();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean decoration = (header != null && child == header.getView()) || (footer != null && child == footer.getView());
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), decoration
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : heightMeasureSpec);
        }
        if (header != null && headerHeight != header.getView().getMeasuredHeight()) {
            headerHeight = header.getView().getMeasuredHeight();
            header.onInitialized(kernel, headerHeight, headerHeight * 2);
        }
        if (footer != null && footerHeight != footer.getView().getMeasuredHeight()) {
            footerHeight = footer.getView().getMeasuredHeight();
            footer.onInitialized(kernel, footerHeight, footerHeight * 2);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (content != null) {
            content.layout(0, spinner, width, height + spinner);
        }
        if (header != null) {
            View view = header.getView();
            view.layout(0, spinner - view.getMeasuredHeight(), width, spinner);
        }
        if (footer != null) {
            View view = footer.getView();
            view.layout(0, height + spinner, width, height + spinner + view.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && isIdle()) {
                    if (dy > 0 && (enableRefresh || enableOverScrollDrag) && header != null && (content == null || !content.canScrollVertically(-1))) {
                        dragging = true;
                    } else if (dy < 0 && (enableLoadMore && !noMoreData || enableOverScrollDrag) && footer != null
                            && (content == null || !content.canScrollVertically(1))) {
                        dragging = true;
                    }
                    lastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveSpinner(spinner + (int) ((ev.getY() - lastY) / 2));
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private boolean isIdle() {
        return state == RefreshState.None || state == RefreshState.PullDownToRefresh
                || state == RefreshState.ReleaseToRefresh || state == RefreshState.PullUpToLoad
                || state == RefreshState.ReleaseToLoad;
    }

    private void moveSpinner(int value) {
        spinner = value;
        if (spinner > 0 && header != null) {
            setState(spinner >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            header.onPulling(headerHeight == 0 ? 0 : spinner / (float) headerHeight, spinner, headerHeight, headerHeight * 2);
        } else if (spinner < 0 && footer != null) {
            setState(-spinner >= footerHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
        }
        requestLayout();
    }

    private void release() {
        if (state == RefreshState.ReleaseToRefresh && enableRefresh) {
            startRefresh();
        } else if (state == RefreshState.ReleaseToLoad && enableLoadMore && !noMoreData) {
            startLoadMore();
        } else {
            animateSpinner(0, RefreshState.None);
        }
    }

    private void startRefresh() {
        setState(RefreshState.RefreshReleased);
        header.onReleased(this, headerHeight, headerHeight * 2);
        header.onStartAnimator(this, headerHeight, headerHeight * 2);
        animateSpinner(headerHeight, RefreshState.Refreshing);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        setState(RefreshState.LoadReleased);
        footer.onReleased(this, footerHeight, footerHeight * 2);
        footer.onStartAnimator(this, footerHeight, footerHeight * 2);
        animateSpinner(-footerHeight, RefreshState.Loading);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
    }

    private void setState(RefreshState newState) {
        RefreshState old = state;
        if (old == newState) {
            return;
        }
        state = newState;
        if (header != null) {
            header.onStateChanged(this, old, newState);
        }
        if (footer != null) {
            footer.onStateChanged(this, old, newState);
        }
    }

    private void animateSpinner(int end, final RefreshState endState) {
        ValueAnimator animator = ValueAnimator.ofInt(spinner, end);
        animator.setDuration(floorDuration);
        animator.addUpdateListener(animation -> {
            spinner = (Integer) animation.getAnimatedValue();
            requestLayout();
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                setState(endState);
            }
        });
        animator.start();
    }

    private void applyColors() {
        if (header != null) {
            header.setPrimaryColors(primaryColors);
        }
        if (footer != null) {
            footer.setPrimaryColors(primaryColors);
        }
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    @Override
    public RefreshState getState() {
        return state;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... colorIds) {
        primaryColors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            primaryColors[i] = getResources().getColor(colorIds[i]);
        }
        applyColors();
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAutoLoadMore(boolean enabled) {
        enableAutoLoadMore = enabled;
        return this;
    }

    /** With it on, the content can be pulled past its edges (and springs back) even where refresh or load more is off. */
    @Override
    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        enableOverScrollDrag = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        enableLoadMore = enableLoadMore || listener != null;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        setOnRefreshListener(listener);
        return setOnLoadMoreListener(listener);
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (footer != null) {
            footer.setNoMoreData(noMoreData);
        }
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finish(header, success, RefreshState.RefreshFinish);
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        return finish(footer, success, RefreshState.LoadFinish);
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore(true);
        return setNoMoreData(true);
    }

    private RefreshLayout finish(RefreshInternal internal, boolean success, RefreshState finishState) {
        int delay = 0;
        if (internal != null && spinner != 0) {
            setState(finishState);
            delay = internal.onFinish(this, success);
        }
        postDelayed(() -> animateSpinner(0, RefreshState.None), Math.max(0, delay));
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (header == null || !enableRefresh || !isIdle()) {
            return false;
        }
        startRefresh();
        return true;
    }
}
