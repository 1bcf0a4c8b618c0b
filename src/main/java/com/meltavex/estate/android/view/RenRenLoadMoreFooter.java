package com.meltavex.estate.android.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meltavex.estate.android.R;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * Load-more footer for SmartRefreshLayout: a spinner and a line of text that says whether pulling
 * up loads more, more is loading, or there is nothing more.
 */
public class RenRenLoadMoreFooter extends LinearLayout implements RefreshFooter {
    private final ProgressBar progressView;
    private final TextView titleText;
    private boolean noMoreData;

    public RenRenLoadMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        progressView = new ProgressBar(context);
        progressView.setVisibility(GONE);
        titleText = new TextView(context);
        titleText.setText(R.string.load_more_item_layout_1);
        addView(progressView);
        addView(titleText);
    }

    public RenRenLoadMoreFooter setTextSizeTitle(float dp) {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
        return this;
    }

    public RenRenLoadMoreFooter setDrawableSize(float dp) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        progressView.setLayoutParams(new LayoutParams(size, size));
        return this;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 1) {
            titleText.setTextColor(colors[1]);
        }
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public void onReleased(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
        if (!noMoreData) {
            progressView.setVisibility(VISIBLE);
            titleText.setText(R.string.views_loading_more);
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        progressView.setVisibility(GONE);
        if (!noMoreData) {
            titleText.setText(R.string.load_more_item_layout_1);
        }
        return 200;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        progressView.setVisibility(GONE);
        titleText.setText(noMoreData ? R.string.load_no_more_comments_item_layout_1 : R.string.load_more_item_layout_1);
        return true;
    }
}
