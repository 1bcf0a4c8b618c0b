package com.meltavex.estate.android.view.recyclerView.pullToRefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meltavex.estate.android.R;

/**
 * Pull-down header whose visible height follows the finger. States: 0 idle, 1 pulling, 2 release
 * to refresh, 3 refreshing (tells the pull-down listener), 4 done, 6 showing a tip.
 */
public class RefreshHeader extends LinearLayout implements IRefreshHeader {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PULLING = 1;
    public static final int STATE_RELEASE_TO_REFRESH = 2;
    public static final int STATE_REFRESHING = 3;
    public static final int STATE_DONE = 4;

    /** Set when a refresh began; cleared when it completes. */
    public boolean refreshStarted = false;
    /** Half-distance a move must reach before the pulling image changes. */
    public int minPullingDistance;

    private final LinearLayout content;
    private final ProgressBar progress;
    private final TextView stateText;
    private final int refreshHeight;
    private int state = STATE_NORMAL;
    private OnPullDownListener pullDownListener;

    public RefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.BOTTOM);
        refreshHeight = context.getResources().getDimensionPixelSize(R.dimen.vc_0_0_1_newsfeed_refresh_head_height);
        minPullingDistance = refreshHeight / 4;
        content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        progress = new ProgressBar(context);
        stateText = new TextView(context);
        content.addView(progress, new LayoutParams(refreshHeight / 2, refreshHeight / 2));
        content.addView(stateText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, refreshHeight));
        progress.setIndeterminate(false);
        stateText.setText(R.string.pull_to_refresh_pull_label);
    }

    public void setPullDownListener(OnPullDownListener listener) {
        pullDownListener = listener;
    }

    public int getState() {
        return state;
    }

    public void setState(int newState) {
        if (newState == state) {
            return;
        }
        switch (newState) {
            case STATE_NORMAL:
                progress.setIndeterminate(false);
                stateText.setText(R.string.pull_to_refresh_pull_label);
                smoothScrollTo(0);
                break;
            case STATE_PULLING:
                stateText.setText(R.string.pull_to_refresh_pull_label);
                break;
            case STATE_RELEASE_TO_REFRESH:
                stateText.setText(R.string.pull_to_refresh_release_label);
                break;
            case STATE_REFRESHING:
                progress.setIndeterminate(true);
                stateText.setText(R.string.pull_to_refresh_refreshing_label);
                smoothScrollTo(refreshHeight);
                break;
            case STATE_DONE:
                progress.setIndeterminate(false);
                stateText.setText(R.string.pull_to_refresh_done_label);
                break;
            default:
                break;
        }
        state = newState;
        if (newState == STATE_REFRESHING && pullDownListener != null) {
            pullDownListener.onRefresh();
        }
    }

    /** As tall as it is pulled: a ListView measures a header whose height is 0 without a bound, which showed it whole. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getVisibleHeight(), MeasureSpec.EXACTLY));
    }

    public int getVisibleHeight() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        return lp == null ? 0 : Math.max(0, lp.height);
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        lp.height = Math.max(0, height);
        setLayoutParams(lp);
    }

    /** Grows or shrinks the header by delta while not refreshing. */
    public void onMove(float delta) {
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());
            if (state <= STATE_RELEASE_TO_REFRESH) {
                if (getVisibleHeight() > refreshHeight) {
                    setState(STATE_RELEASE_TO_REFRESH);
                } else if (getVisibleHeight() > 0) {
                    setState(STATE_PULLING);
                }
            }
        }
    }

    /** On release: starts refreshing when pulled past the header's height; returns whether it did. */
    public boolean releaseAction() {
        boolean refresh = getVisibleHeight() > refreshHeight && state < STATE_REFRESHING;
        if (refresh) {
            refreshStarted = true;
            setState(STATE_REFRESHING);
        } else if (state != STATE_REFRESHING) {
            smoothScrollTo(0);
            setState(STATE_NORMAL);
        }
        return refresh;
    }

    /** Shows how far the pull has got on the spinner. */
    public void setPullingImage(int distance) {
        progress.setMax(refreshHeight);
        progress.setProgress(Math.min(distance, refreshHeight));
    }

    public void setHeaderBg(int resId) {
        content.setBackgroundResource(resId);
    }

    /** Callers end a refresh from their network callbacks' threads: the state change is posted to the view's thread. */
    public void refreshComplete() {
        post(() -> setState(STATE_DONE));
        refreshStarted = false;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(STATE_NORMAL);
            }
        }, 200);
    }

    private void smoothScrollTo(int destHeight) {
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
