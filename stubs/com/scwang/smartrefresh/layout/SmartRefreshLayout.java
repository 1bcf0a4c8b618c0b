// Stand-in for SmartRefreshLayout 1.1 (not served): a container of one content view with a header
// above and a footer below it. Refresh and load-more run through autoRefresh()/autoLoadMore() (and
// finish*), which call the listeners and drive the header/footer states; there is no drag gesture.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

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
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;

    private RefreshHeader header;
    private RefreshFooter footer;
    private View content;
    private RefreshState state = RefreshState.None;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = false;
    private boolean noMoreData;
    private int[] primaryColors;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private final int headerHeight = DensityUtil.dp2px(100);
    private final int footerHeight = DensityUtil.dp2px(60);
    private int spinner;

    private final RefreshKernel kernel = new RefreshKernel() {
        @Override
        public RefreshLayout getRefreshLayout() {
            return SmartRefreshLayout.this;
        }

        @Override
        public RefreshKernel setState(RefreshState newState) {
            notifyState(newState);
            return this;
        }

        @Override
        public RefreshKernel moveSpinner(int target, boolean isDragging) {
            spinner = target;
            requestLayout();
            return this;
        }

        @Override
        public RefreshKernel animSpinner(int endSpinner) {
            return moveSpinner(endSpinner, false);
        }

        @Override
        public RefreshKernel requestDrawBackgroundFor(RefreshInternal internal, int backgroundColor) {
            internal.getView().setBackgroundColor(backgroundColor);
            return this;
        }

        @Override
        public RefreshKernel requestRemeasureHeightFor(RefreshInternal internal) {
            requestLayout();
            return this;
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        if (header == null && headerCreator != null) {
            setRefreshHeader(headerCreator.createRefreshHeader(getContext(), this));
        }
        if (footer == null && footerCreator != null) {
            setRefreshFooter(footerCreator.createRefreshFooter(getContext(), this));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = child == content ? heightMeasureSpec
                    : MeasureSpec.makeMeasureSpec(child == (header == null ? null : header.getView()) ? headerHeight : footerHeight, MeasureSpec.EXACTLY);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeight);
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (header != null && child == header.getView()) {
                child.layout(0, spinner - child.getMeasuredHeight(), width, spinner);
            } else if (footer != null && child == footer.getView()) {
                child.layout(0, height + spinner, width, height + spinner + child.getMeasuredHeight());
            } else {
                child.layout(0, spinner, width, spinner + child.getMeasuredHeight());
            }
        }
    }

    private void notifyState(RefreshState newState) {
        RefreshState old = state;
        state = newState;
        if (header != null) {
            header.onStateChanged(this, old, newState);
        }
        if (footer != null) {
            footer.onStateChanged(this, old, newState);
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
    public RefreshLayout setPrimaryColorsId(int... primaryColorId) {
        int[] colors = new int[primaryColorId.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), primaryColorId[i]);
        }
        return setPrimaryColors(colors);
    }

    @Override
    public RefreshLayout setPrimaryColors(int... colors) {
        primaryColors = colors;
        if (header != null) {
            header.setPrimaryColors(colors);
        }
        if (footer != null) {
            footer.setPrimaryColors(colors);
        }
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
    public RefreshLayout setRefreshHeader(RefreshHeader newHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        header = newHeader;
        addView(header.getView());
        header.onInitialized(kernel, headerHeight, headerHeight * 2);
        if (primaryColors != null) {
            header.setPrimaryColors(primaryColors);
        }
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter newFooter) {
        if (footer != null) {
            removeView(footer.getView());
        }
        footer = newFooter;
        addView(footer.getView());
        footer.onInitialized(kernel, footerHeight, footerHeight * 2);
        if (primaryColors != null) {
            footer.setPrimaryColors(primaryColors);
        }
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (!enableRefresh || state != RefreshState.None) {
            return false;
        }
        notifyState(RefreshState.RefreshReleased);
        if (header != null) {
            header.onReleased(this, headerHeight, headerHeight * 2);
            header.onStartAnimator(this, headerHeight, headerHeight * 2);
        }
        kernel.moveSpinner(headerHeight, false);
        notifyState(RefreshState.Refreshing);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        if (!enableLoadMore || noMoreData || state != RefreshState.None) {
            return false;
        }
        notifyState(RefreshState.LoadReleased);
        if (footer != null) {
            footer.onReleased(this, footerHeight, footerHeight * 2);
            footer.onStartAnimator(this, footerHeight, footerHeight * 2);
        }
        kernel.moveSpinner(-footerHeight, false);
        notifyState(RefreshState.Loading);
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (state == RefreshState.Refreshing) {
            notifyState(RefreshState.RefreshFinish);
            if (header != null) {
                header.onFinish(this, success);
            }
            kernel.moveSpinner(0, false);
            notifyState(RefreshState.None);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        if (state == RefreshState.Loading) {
            notifyState(RefreshState.LoadFinish);
            if (footer != null) {
                footer.onFinish(this, success);
            }
            kernel.moveSpinner(0, false);
            notifyState(RefreshState.None);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        finishLoadMore(true);
        return setNoMoreData(true);
    }

    @Override
    public RefreshLayout setNoMoreData(boolean value) {
        noMoreData = value;
        if (footer != null) {
            footer.setNoMoreData(value);
        }
        return this;
    }
}
