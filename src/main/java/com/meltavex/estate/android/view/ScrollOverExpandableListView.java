/*
 * Expandable list with a pull-down refresh header and a tap-to-load-more footer, driven by a small
 * state machine held in currentState. onTouchEvent turns a downward drag at the top of the list
 * into header top padding at half the finger distance and picks frames of the pull animation.
 * Releasing past the threshold moves through STATE_SHOW_RESULT to STATE_LOADING, which plays a
 * one-shot then a looping animation and calls onRefresh once the header is fully open.
 * refreshComplete later returns to STATE_UNLOCK, sliding the header out of view, and
 * showTemporaryTips swaps the image for a text tip for two seconds. Header slides are
 * UpdateSuccessAnimationRunnable instances that repost themselves until their time ends, then post
 * an end callback. The footer calls onLoadMore on a tap and ignores taps until footerLoading is
 * cleared.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.PauseOnScrollListener;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnScrollListener itself, but initView installs a PauseOnScrollListener as the
 * listener; setOnScrollListener below only attaches an outer listener to that wrapper.
 */
public class ScrollOverExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
    /**
     * Upper bound in ms for any header slide; a slide across the full headerHeight takes exactly
     * this long.
     */
    private static final int MAX_REFRESH_ANIM_DURATION = 350;

    /**
     * Used instead of playing repeatAnimation when that drawable has a single frame;
     * useRotateAnimation is then true.
     */
    private RotateAnimation rotateAnimation;
    /**
     * Frames shown while the header slides shut after loading, stepped one by one by
     * updateFadeFrame rather than played.
     */
    private AnimationDrawable fadeOutAnimation;
    private long upTime;
    /**
     * When false, both touch methods defer straight to ExpandableListView, so no pull can start.
     */
    private boolean refreshable = true;

    private boolean useRotateAnimation;
    private LayoutInflater inflater;
    private ViewGroup headerView;
    private ViewGroup emptyViewContainer;
    private boolean pullReleased;

    /**
     * Written by onScroll and setFirstItemIndex; touch handling treats 0 as the list being at its
     * top.
     */
    private int firstItemIndex;
    private PauseOnScrollListener scrollListener;
    /**
     * True once a move in the current gesture has shifted the header; in STATE_UNLOCK it makes
     * later moves consumed instead of scrolling the list.
     */
    private boolean headerPulled;
    private int lastRawY;
    /**
     * View-relative y where tracking began; drag distance is measured from here and halved.
     */
    private int touchStartY;

    /**
     * Set by a footer tap, cleared by ResetFooterRunnable or setNewsFeedHideFooter; while true,
     * further taps do nothing.
     */
    public boolean footerLoading;
    private boolean footerVisible;
    private int bottomPosition;
    /**
     * True once the gesture has begun or reached the first list item; cleared on up or cancel.
     */
    private boolean touchTracking;
    /**
     * For STATE_UNLOCK and STATE_LOADING the value changes only when the slide's end callback
     * runs, so it still holds the previous state mid-slide.
     */
    private volatile int currentState;

    /**
     * Header states. A full pull goes STATE_UNLOCK, STATE_TO_REFRESH while dragging,
     * STATE_TO_UNLOCK past the threshold, STATE_SHOW_RESULT on release, STATE_LOADING, then
     * STATE_UNLOCK after refreshComplete; STATE_ERROR shows a text tip.
     */
    private static final int STATE_ERROR = 5;
    private static final int STATE_LOADING = 2;
    private static final int STATE_SHOW_RESULT = 6;
    private static final int STATE_TO_LOCK = 4;
    private static final int STATE_TO_REFRESH = 1;
    private static final int STATE_TO_UNLOCK = 0;
    private static final int STATE_UNLOCK = 3;

    private OnPullDownListener pullDownListener;
    /**
     * When false, moves never shift the header; toggled by setShowHeader and setHideHeader.
     */
    public boolean headerEnabled = true;
    /**
     * Set on a release that starts a refresh; the LOADING slide's end callback clears it and calls
     * onRefresh, so onRefresh fires once per pull.
     */
    public boolean pendingPullDownCallback = false;
    /**
     * When false, each pull move calls setSelection(0) to keep the list pinned at its first item.
     */
    private boolean disallowFastMoveToTop = true;

    /**
     * Full header height in px; the header is hidden at top padding -headerHeight and fully open
     * at 0.
     */
    private int headerHeight;
    private AnimationDrawable onceAnimation;
    private ImageView headerImage;
    private TextView headerTips;

    /**
     * Sum of every onceAnimation frame duration in ms, used as the delay before the looping
     * animation starts.
     */
    private int onceAnimationDuration;
    private AnimationDrawable repeatAnimation;
    private AnimationDrawable pullAnimation;

    /**
     * These three fields map half the drag distance to a pull frame; loadAnimations derives them.
     */
    private int pullFrameCount;
    private float framePixelStep;
    private int pullFrameOffset;

    /**
     * Every header added through addHeaderView, including the pull header; adjustEmptyViewSize
     * sums their heights.
     */
    private List<View> headerViews = new ArrayList<>();

    /**
     * Slides the header's top padding from fromOffset to toOffset on the UI thread with a
     * decelerating curve, one step per post; each instance drives one slide.
     */
    private class UpdateSuccessAnimationRunnable implements Runnable {
        int mode;
        int durationMs;
        int fromOffset;
        int toOffset;
        long startTime;
        boolean started;
        Runnable endCallback;
        /**
         * Factor 1 gives 1-(1-t)^2, so percent is already 0.75 at half the duration.
         */
        DecelerateInterpolator interpolator = new DecelerateInterpolator(1.0f);

        private UpdateSuccessAnimationRunnable() {
        }

        /**
         * Only sets up the slide; posting the instance runs it. Duration is proportional to
         * distance: with headerHeight 200, -200 to 0 gives 200*350/200 = 350 ms and -100 to 0
         * gives 175 ms, capped at 350. headerHeight is the divisor, so it must be non-zero.
         */
        public void start(int fromOffset, int toOffset, int animMode) {
            this.fromOffset = fromOffset;
            this.toOffset = toOffset;
            this.durationMs = (Math.abs(fromOffset - toOffset) * MAX_REFRESH_ANIM_DURATION) / headerHeight;
            if (this.durationMs > MAX_REFRESH_ANIM_DURATION) {
                this.durationMs = MAX_REFRESH_ANIM_DURATION;
            }
            this.mode = animMode;
        }

        public void setEndCallback(Runnable callback) {
            endCallback = callback;
        }

        @Override
        public void run() {
            // The clock starts at the first run, not at start(), so the post delay does not eat
            // into the duration.
            if (!started) {
                startTime = System.currentTimeMillis();
                started = true;
            }
            long currentTime = System.currentTimeMillis() - startTime;
            // When durationMs is 0 (no distance), this branch is skipped and the padding jumps
            // straight to toOffset.
            if (currentTime < durationMs) {
                float percent = interpolator.getInterpolation(((float) currentTime) / ((float) durationMs));
                // mode 3 is STATE_UNLOCK: fade frames play while the header closes, except when
                // closing from an error tip, where currentState stays STATE_ERROR until the end
                // callback.
                if (mode == 3 && currentState != STATE_ERROR) {
                    updateFadeFrame(percent);
                }
                // Padding is from - (from - to) * percent; from -200 to 0 at percent 0.75 gives
                // -50. At percent 0 it would only repeat fromOffset.
                if (percent != 0.0f) {
                    headerView.setPadding(0, fromOffset - ((int) (((float) (fromOffset - toOffset)) * percent)), 0, 0);
                }
                // Reposts itself to run again on the next pass until the time is up.
                headerView.post(this);
                return;
            }
            // Snaps to the exact target, since the last interpolated step may fall short of it.
            headerView.setPadding(0, toOffset, 0, 0);
            if (endCallback != null) {
                // The end callback goes through the list view's queue, after this final padding is
                // applied.
                post(endCallback);
            }
        }

        /**
         * The frame index runs at double speed, so the fade finishes by percent 0.5 and the last
         * frame then holds. With 10 frames, percent 0.25 gives 10*0.25*2-1 = 4, percent 0.5 gives
         * 9, and very small percents clamp to 0.
         */
        private void updateFadeFrame(float percent) {
            if (fadeOutAnimation == null) {
                return;
            }
            int totalFrames = fadeOutAnimation.getNumberOfFrames();
            int frameIndex = ((int) (((float) totalFrames) * percent * 2.0f)) - 1;
            if (frameIndex > totalFrames - 1) {
                frameIndex = totalFrames - 1;
            }
            if (frameIndex < 0) {
                frameIndex = 0;
            }
            headerImage.setImageDrawable(fadeOutAnimation.getFrame(frameIndex));
        }
    }

    /**
     * Records the first visible position; a pull is tracked only while it is 0.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstItemIndex = firstVisibleItem;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Application context for resources; each constructor sets it before initView, which reads it.
     */
    Context appContext;

    /**
     * Takes the application context from EstateApplication instead of the passed context.
     */
    public ScrollOverExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = EstateApplication.getContext();
        initView(context);
    }

    public ScrollOverExpandableListView(Context context) {
        super(context);
        appContext = context.getApplicationContext();
        initView(context);
    }

    public ScrollOverExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        appContext = context.getApplicationContext();
        initView(context);
    }

    /**
     * Applies the visuals for a state and, for the slide states, starts an
     * UpdateSuccessAnimationRunnable; STATE_UNLOCK and STATE_LOADING commit currentState only in
     * the slide's end callback, the others at once.
     */
    private void updateState(final int state) {
        switch (state) {
            case STATE_TO_UNLOCK:
                headerTips.setVisibility(View.GONE);
                headerImage.setVisibility(View.VISIBLE);
                // Shows the last pull frame, the same frame whose arrival during a drag switches
                // to this state.
                headerImage.setImageDrawable(pullAnimation.getFrame(pullFrameCount - 1));
                currentState = state;
                break;
            case STATE_UNLOCK:
                headerTips.setVisibility(View.GONE);
                headerImage.setVisibility(View.VISIBLE);
                // Stops any rotation left from loading before sliding shut.
                if (useRotateAnimation) {
                    rotateAnimation.cancel();
                    rotateAnimation.reset();
                }
                UpdateSuccessAnimationRunnable r = new UpdateSuccessAnimationRunnable();
                // After loading with a fade drawable the image is left as is so run() can step the
                // fade frames; otherwise it resets to the first pull frame straight away.
                if (fadeOutAnimation != null && currentState == STATE_LOADING) {
                    r.start(headerView.getPaddingTop(), -headerHeight, STATE_UNLOCK);
                } else {
                    headerImage.setImageDrawable(pullAnimation.getFrame(0));
                    r.start(headerView.getPaddingTop(), -headerHeight, STATE_UNLOCK);
                }
                r.setEndCallback(new Runnable() {
                    @Override
                    public void run() {
                        currentState = state;
                        // Resets to the first pull frame once the fade has ended, ready for the
                        // next pull.
                        if (fadeOutAnimation != null) {
                            headerImage.setImageDrawable(pullAnimation.getFrame(0));
                        }
                    }
                });
                headerView.post(r);
                break;
            case STATE_TO_REFRESH:
                headerTips.setVisibility(View.GONE);
                headerImage.setVisibility(View.VISIBLE);
                currentState = state;
                break;
            case STATE_LOADING:
                headerTips.setVisibility(View.GONE);
                headerImage.setVisibility(View.VISIBLE);
                // stop() before start() makes a repeated refresh replay the one-shot from its
                // first frame, since start() on a running AnimationDrawable does nothing.
                headerImage.setImageDrawable(onceAnimation);
                onceAnimation.stop();
                onceAnimation.start();
                // After onceAnimationDuration ms, switches to the looping animation or the
                // rotation.
                headerImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLoadingAnimation(state);
                    }
                }, (long) onceAnimationDuration);
                UpdateSuccessAnimationRunnable openSlide = new UpdateSuccessAnimationRunnable();
                // Opens the header fully at padding 0.
                openSlide.start(headerView.getPaddingTop(), 0, STATE_LOADING);
                openSlide.setEndCallback(new Runnable() {
                    @Override
                    public void run() {
                        headerView.setPadding(0, 0, 0, 0);
                        currentState = state;
                        // onRefresh fires only for a pull release, and only after the header is
                        // fully open.
                        if (pendingPullDownCallback) {
                            pendingPullDownCallback = false;
                            if (pullDownListener != null) {
                                pullDownListener.onRefresh();
                            }
                        }
                    }
                });
                headerView.post(openSlide);
                break;
            case STATE_SHOW_RESULT:
                headerTips.setVisibility(View.GONE);
                headerImage.setVisibility(View.VISIBLE);
                // Committed at once, so onTouchEvent ignores moves while the header opens.
                currentState = state;
                UpdateSuccessAnimationRunnable resultSlide = new UpdateSuccessAnimationRunnable();
                resultSlide.start(headerView.getPaddingTop(), 0, STATE_SHOW_RESULT);
                resultSlide.setEndCallback(new Runnable() {
                    @Override
                    public void run() {
                        // Chains into STATE_LOADING, whose slide starts at padding 0 and so ends
                        // on its first run.
                        updateState(STATE_LOADING);
                    }
                });
                headerView.post(resultSlide);
                break;
            case STATE_ERROR:
                // Swaps the image for the tip text, stops whichever loading animation runs and
                // opens the header fully without a slide.
                headerImage.setVisibility(View.GONE);
                headerTips.setVisibility(View.VISIBLE);
                if (useRotateAnimation) {
                    rotateAnimation.cancel();
                    rotateAnimation.reset();
                } else {
                    repeatAnimation.stop();
                }
                headerImage.setImageDrawable(null);
                headerView.setPadding(0, 0, 0, 0);
                currentState = state;
                break;
        }
    }

    /**
     * Shows txt in an open header, then after 2000 ms slides it shut; during that slide
     * currentState stays STATE_ERROR, so no fade frames play.
     */
    final void showTemporaryTips(String txt) {
        headerTips.setText(txt);
        updateState(STATE_ERROR);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateState(STATE_UNLOCK);
            }
        }, 2000);
    }

    /**
     * Builds the pull header and both footer rows, then sets the idle state. headerHeight must be
     * read before loadAnimations derives the frame mapping, and headerImage must exist before
     * loadAnimations sets its first frame.
     */
    private void initView(Context context) {
        bottomPosition = 0;
        setCacheColorHint(0);
        setFadingEdgeLength(0);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setScrollingCacheEnabled(false);
        inflater = LayoutInflater.from(EstateApplication.getContext());
        headerView = (ViewGroup) inflater.inflate(R.layout.vc_0_0_1_newsfeed_pull_down_head, null);
        headerImage = (ImageView) headerView.findViewById(R.id.vc_0_0_1_newsfeed_refresh_progress);
        headerTips = (TextView) headerView.findViewById(R.id.vc_0_0_1_newsfeed_tips);
        headerHeight = appContext.getResources().getDimensionPixelSize(R.dimen.vc_0_0_1_newsfeed_refresh_head_height);
        loadAnimations();
        // Starts hidden: top padding -headerHeight pushes the header above the list.
        headerView.setPadding(-100, headerHeight * -1, 0, 0);
        headerView.invalidate();
        // Goes through the override below, so the pull header is also recorded in headerViews.
        addHeaderView(headerView, null, false);
        initFooter(EstateApplication.getContext());
        currentState = STATE_UNLOCK;
        // The wrapper exists before any outer listener; later setOnScrollListener calls only set
        // its external listener.
        scrollListener = new PauseOnScrollListener(true, true);
        super.setOnScrollListener(scrollListener);
        headerTips.setVisibility(View.GONE);
    }

    private RelativeLayout footerView;
    TextView footerText;
    ProgressBar footerProgress;
    private int footerPadding;

    /**
     * Adds two footer rows in order: the empty-view container, then the load-more footer, which
     * starts hidden.
     */
    private void initFooter(Context context) {
        emptyViewContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pulldown_listview_emptyview, this, false);
        addFooterView(emptyViewContainer, null, false);
        footerPadding = 0;
        footerView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.common_pulldown_footer, null);
        footerView.setBackgroundColor(getResources().getColor(R.color.home_free_bg));
        footerText = (TextView) footerView.findViewById(R.id.pulldown_footer_text);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.pulldown_footer_loading);
        // One tap starts one load; pullDownListener must be set by the time the footer can be
        // tapped.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!footerLoading) {
                    footerLoading = true;
                    footerProgress.setVisibility(View.VISIBLE);
                    pullDownListener.onLoadMore();
                }
            }
        });
        addFooterView(footerView);
        // Hiding passes visible=false to setFooterState, so this works before an adapter is set.
        setHideFooter();
    }

    private void loadAnimations() {
        try {
            pullAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.vc_0_0_1_newsfeed_loading_anim_pull);
            onceAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.vc_0_0_1_newsfeed_loading_anim_once);
            repeatAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.vc_0_0_1_newsfeed_loading_anim_repeat);
            fadeOutAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.vc_0_0_1_newsfeed_loading_anim_fade_out);
            // A single-frame repeat drawable is spun by the rotate animation instead of being
            // played.
            if (repeatAnimation.getNumberOfFrames() == 1) {
                rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(appContext, R.anim.vc_0_0_1_newsfeed_loading_rotate);
                useRotateAnimation = true;
            }
            headerImage.setImageDrawable(pullAnimation.getFrame(0));
            pullFrameCount = pullAnimation.getNumberOfFrames();
            // Pull frames start at 60% of the header height, rounded, and spread evenly up to the
            // full height. With headerHeight 200 and 11 frames, pullFrameOffset is 120 and
            // framePixelStep is (200-120)/10 = 8 px of half-drag per frame.
            pullFrameOffset = (int) (headerHeight * 0.6f + 0.5);
            framePixelStep = (((float) (headerHeight - pullFrameOffset)) * 1.0f) / ((float) (pullFrameCount - 1));
            int frameCount = onceAnimation.getNumberOfFrames();
            onceAnimationDuration = 0;
            for (int i = 0; i < frameCount; i++) {
                onceAnimationDuration += onceAnimation.getDuration(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the rotation after reattaching if the view is still loading; startLoadingAnimation
     * ignores other states.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (useRotateAnimation) {
            startLoadingAnimation(currentState);
        }
    }

    /**
     * Slides the header shut; when coming from STATE_LOADING the fade frames play during the
     * slide.
     */
    private void finishRefresh() {
        Log.d("newallfriend", "listview onRefreshComplete");
        updateState(STATE_UNLOCK);
    }

    /**
     * The empty view's height depends on the list height, so it is recomputed on every size
     * change.
     */
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        adjustEmptyViewSize();
    }

    /**
     * Does nothing unless state is STATE_LOADING. With rotation it shows the single repeat frame
     * and spins the view; otherwise it restarts the frame animation from its first frame.
     */
    private void startLoadingAnimation(int state) {
        if (state == STATE_LOADING) {
            if (useRotateAnimation) {
                headerImage.setImageDrawable(repeatAnimation.getFrame(0));
                headerImage.startAnimation(rotateAnimation);
                return;
            }
            headerImage.setImageDrawable(repeatAnimation);
            repeatAnimation.stop();
            repeatAnimation.start();
        }
    }

    public int getCurState() {
        return this.currentState;
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
    }

    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!refreshable) {
            return super.dispatchTouchEvent(event);
        }
        // A cancel with real coordinates ends the gesture, so report the scroll as idle
        if (event.getAction() == MotionEvent.ACTION_CANCEL && (event.getX() != 0.0f || event.getY() != 0.0f)) {
            // Only the outer listener attached through setOnScrollListener is told.
            if (scrollListener != null && scrollListener.getExternalListener() != null) {
                scrollListener.getExternalListener().onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Header moves follow half the finger distance from touchStartY. Moves that shift the header
     * in STATE_TO_UNLOCK, or follow a pull in STATE_UNLOCK, are consumed so the list does not
     * scroll; other events reach ExpandableListView.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (!refreshable) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        int rawY = (int) event.getRawY();
        // Every touch event cancels a pending long press, so holding during a pull does not
        // trigger one.
        cancelLongPress();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Tracking starts only when the gesture begins with the first item at the top.
                if (firstItemIndex == 0 && !touchTracking) {
                    touchTracking = true;
                    touchStartY = (int) event.getY();
                }
                headerPulled = false;
                lastRawY = rawY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release while loading is ignored. A release short of the threshold slides the
                // header shut; one past it starts the refresh and marks onRefresh to fire once the
                // header opens.
                if (!(currentState == STATE_LOADING || currentState == STATE_TO_LOCK)) {
                    if (currentState == STATE_TO_REFRESH) {
                        upTime = System.currentTimeMillis();
                        Log.d("zxc", "Up time " + upTime);
                        updateState(STATE_UNLOCK);
                    }
                    if (currentState == STATE_TO_UNLOCK) {
                        updateState(STATE_SHOW_RESULT);
                        pendingPullDownCallback = true;
                    }
                }
                headerPulled = false;
                touchTracking = false;
                pullReleased = false;
                lastRawY = rawY;
                break;
            case MotionEvent.ACTION_MOVE:
                int curY = (int) event.getY();
                if (headerEnabled) {
                    // Tracking can also begin mid-gesture once the list scrolls back to its first
                    // item; the start point is then the current y.
                    if (!touchTracking && firstItemIndex == 0) {
                        touchTracking = true;
                        touchStartY = curY;
                    }
                    // The header moves only while tracking and while no refresh, tip or result is
                    // showing.
                    if (!(currentState == STATE_LOADING || currentState == STATE_ERROR || currentState == STATE_SHOW_RESULT || !touchTracking || currentState == STATE_TO_LOCK)) {
                        if (currentState == STATE_TO_UNLOCK) {
                            if (!disallowFastMoveToTop) {
                                setSelection(0);
                            }
                            // Dragging back under the threshold returns to STATE_TO_REFRESH;
                            // dragging up to or above the start point cancels the pull.
                            if ((curY - touchStartY) / 2 < headerHeight && curY - touchStartY > 0) {
                                updateState(STATE_TO_REFRESH);
                            } else if (curY - touchStartY <= 0) {
                                // Set at once rather than waiting for the slide's end callback, so
                                // the checks below already see STATE_UNLOCK in this same event.
                                currentState = STATE_UNLOCK;
                                updateState(STATE_UNLOCK);
                            }
                        }
                        if (currentState == STATE_TO_REFRESH) {
                            if (!disallowFastMoveToTop) {
                                setSelection(0);
                            }
                            // Half the drag reaching headerHeight passes the threshold even
                            // between frame steps.
                            if ((curY - touchStartY) / 2 >= headerHeight) {
                                pullReleased = true;
                                updateState(STATE_TO_UNLOCK);
                            } else if (curY - touchStartY <= 0) {
                                currentState = STATE_UNLOCK;
                                updateState(STATE_UNLOCK);
                                headerPulled = false;
                            }
                        }
                        // Any downward drag from idle begins a pull.
                        if (currentState == STATE_UNLOCK && curY - touchStartY > 0) {
                            updateState(STATE_TO_REFRESH);
                        }
                        if (currentState == STATE_TO_REFRESH) {
                            headerPulled = true;
                            // With headerHeight 200, a finger 100 px below touchStartY gives top
                            // padding -200 + 50 = -150.
                            headerView.setPadding(0, (headerHeight * -1) + ((curY - touchStartY) / 2), 0, 0);
                            if (((curY - touchStartY) / 2) >= pullFrameOffset) {
                                // With headerHeight 200 and 11 frames, half-drag 160 gives
                                // (160-120)/8 + 0.5 = 5.5, truncated to 5 and shifted to frame 6;
                                // half-drag 196 gives 10, the last frame, which switches to
                                // STATE_TO_UNLOCK. Indexes picked here start at 1.
                                int frameIndex = (int) ((((float) ((curY - touchStartY) / 2)) - ((float) pullFrameOffset)) / framePixelStep + 0.5f);
                                if (frameIndex < pullFrameCount - 1) {
                                    frameIndex++;
                                } else {
                                    frameIndex = pullFrameCount - 1;
                                }
                                headerImage.setImageDrawable(pullAnimation.getFrame(frameIndex));
                                if (frameIndex == pullFrameCount - 1) {
                                    updateState(STATE_TO_UNLOCK);
                                }
                            }
                            // In STATE_TO_REFRESH the list still receives the move.
                            return super.onTouchEvent(event);
                        } else if (currentState == STATE_TO_UNLOCK) {
                            headerPulled = true;
                            // Past the threshold the padding keeps following the finger with no
                            // frame changes.
                            headerView.setPadding(0, ((curY - touchStartY) / 2) - headerHeight, 0, 0);
                            return true;
                        } else if (headerPulled && currentState == STATE_UNLOCK) {
                            return true;
                        }
                    }
                }
                if (getChildCount() != 0) {
                    lastRawY = rawY;
                    return super.onTouchEvent(event);
                }
                return super.onTouchEvent(event);
        }
        lastRawY = rawY;
        return super.onTouchEvent(event);
    }

    /**
     * Attaches l behind the PauseOnScrollListener wrapper instead of replacing it; a new wrapper
     * is built only when none exists.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        if (scrollListener == null) {
            scrollListener = new PauseOnScrollListener(true, true, l);
            super.setOnScrollListener(scrollListener);
            return;
        }
        scrollListener.setExternalListener(l);
    }

    public void setTopPosition(int top) {
        if (getAdapter() == null) {
            throw new NullPointerException("You must set adapter before setTopPosition!");
        } else if (top < 0) {
            throw new IllegalArgumentException("Top position must > 0");
        }
    }

    /**
     * Needs an adapter and a non-negative value; setFooterState passes 1 here whenever the footer
     * is shown, so setShowFooter needs an adapter too.
     */
    public void setBottomPosition(int bottom) {
        if (getAdapter() == null) {
            throw new NullPointerException("You must set adapter before setBottonPosition!");
        } else if (bottom < 0) {
            throw new IllegalArgumentException("Bottom position must > 0");
        } else {
            this.bottomPosition = bottom;
        }
    }

    /**
     * Records every header so adjustEmptyViewSize can subtract their heights.
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        headerViews.add(v);
        super.addHeaderView(v, data, isSelectable);
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    /**
     * Replaces the empty-view row's content, carrying over the old child's layout params so the
     * height from adjustEmptyViewSize survives; notifying a BaseAdapter makes the list lay the row
     * out again.
     */
    public void setEmptyViewContent(View emptyView) {
        View textView = emptyViewContainer.getChildAt(0);
        if (textView != null) {
            ViewGroup.LayoutParams textViewLayoutParams = textView.getLayoutParams();
            if (textViewLayoutParams != null) {
                emptyView.setLayoutParams(textViewLayoutParams);
            }
        }
        emptyViewContainer.removeAllViews();
        emptyViewContainer.addView(emptyView);
        ListAdapter adapter = getAdapter();
        if (adapter != null && (adapter instanceof BaseAdapter)) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    /**
     * Sizes the empty content to fill the list height left beneath the visible headers, anchored
     * to the bottom: list height 1000, container padding 0 and headers summing 300 give a child
     * 700 px tall. With no content the row shrinks to 0x0.
     */
    public void adjustEmptyViewSize() {
        View textView = emptyViewContainer.getChildAt(0);
        if (textView != null) {
            emptyViewContainer.removeAllViews();
            int totalHeight = 0;
            // Headers are measured without a practical limit to get their natural height.
            int measureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST);
            for (int i = 0; i < headerViews.size(); i++) {
                View headerView = headerViews.get(i);
                if (headerView.getVisibility() != GONE) {
                    headerView.measure(measureSpec, measureSpec);
                    // Padding is added to the measured height; the hidden pull header's negative
                    // top padding lowers the sum, hence the clamp at 0 below.
                    totalHeight += (headerView.getMeasuredHeight() + headerView.getPaddingTop()) + headerView.getPaddingBottom();
                }
            }
            if (totalHeight < 0) {
                totalHeight = 0;
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (getHeight() - emptyViewContainer.getPaddingTop()) - emptyViewContainer.getPaddingBottom() - totalHeight);
            layoutParams.gravity = Gravity.BOTTOM;
            textView.setLayoutParams(layoutParams);
            emptyViewContainer.addView(textView);
            return;
        }
        // Params are replaced only when not already 0x0, since setLayoutParams requests a new
        // layout.
        AbsListView.LayoutParams containerParams = (AbsListView.LayoutParams) emptyViewContainer.getLayoutParams();
        if (containerParams == null || containerParams.width != 0 || containerParams.height != 0) {
            emptyViewContainer.setLayoutParams(new AbsListView.LayoutParams(0, 0));
        }
    }

    /**
     * The footer stays attached to the list, so it is hidden by visibility plus a large negative
     * top padding that collapses the row.
     */
    public void setHideFooter() {
        footerView.setVisibility(View.GONE);
        footerText.setVisibility(View.INVISIBLE);
        footerProgress.setVisibility(View.GONE);
        setFooterState(false, 1);
        footerView.setPadding(0, -10000, 0, 0);
    }

    /**
     * Restores footerPadding on every side, undoing the negative padding set by the hide methods.
     */
    public void setShowFooter() {
        footerView.setVisibility(View.VISIBLE);
        footerText.setVisibility(View.VISIBLE);
        footerProgress.setVisibility(View.GONE);
        setFooterState(true, 1);
        footerView.setPadding(footerPadding, footerPadding, footerPadding, footerPadding);
    }

    /**
     * Showing only records the state through setBottomPosition; hiding resets the prompt text and
     * the spinner. footerVisible mirrors the last call.
     */
    public void setFooterState(boolean visible, int state) {
        if (visible) {
            setBottomPosition(state);
        } else {
            footerText.setText(appContext.getResources().getString(R.string.load_more_item_layout_1));
            footerProgress.setVisibility(View.GONE);
        }
        footerVisible = visible;
    }

    /**
     * Runs finishRefresh 500 ms later on the UI thread; when the state is STATE_LOADING the header
     * then closes with the fade frames.
     */
    public void refreshComplete() {
        Log.d("friendrefresh", "listview refreshComplete");
        // After 500 ms, STATE_ERROR is left alone, because showTemporaryTips schedules
        // its own collapse.
        postDelayed(new Runnable() {
            public void run() {
                if (currentState != STATE_ERROR) {
                    Log.d("friendrefresh", "listview refreshComplete  mCurrentState != ERROR");
                    finishRefresh();
                }
            }
        }, 500);
    }

    /**
     * The listener receives onRefresh after a pull opens the header and onLoadMore on a footer
     * tap.
     */
    public void setOnPullDownListener(OnPullDownListener listener) {
        pullDownListener = listener;
    }

    /**
     * Gates only the move handling in onTouchEvent; a release still finishes a pull already under
     * way.
     */
    public void setShowHeader() {
        headerEnabled = true;
    }

    public void setHideHeader() {
        headerEnabled = false;
    }

    public void setDisallowFastMoveToTop(boolean disallow) {
        disallowFastMoveToTop = disallow;
    }

    /**
     * Hides the footer like setHideFooter but also clears footerLoading, and leaves the footer
     * text and footerVisible unchanged.
     */
    public void setNewsFeedHideFooter() {
        footerLoading = false;
        footerView.setVisibility(View.GONE);
        footerText.setVisibility(View.INVISIBLE);
        footerProgress.setVisibility(View.GONE);
        footerView.setPadding(0, -10000, 0, 0);
    }

    /**
     * Lets a caller supply the first visible position directly; a pull is tracked only when it is
     * 0.
     */
    public void setFirstItemIndex(int firstItemIndex) {
        this.firstItemIndex = firstItemIndex;
    }
}
