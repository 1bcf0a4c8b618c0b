/*
 * Turns a ListView into a pull-down list whose first row is a header container, sized through its
 * top padding while a finger drags down from the top of the list. onTouchEvent measures the drag
 * from startY and moves the volatile state field between the five STATE_ constants. changeState
 * applies each transition; the DONE and UPDATING_COMPLETE transitions post an
 * UpdateSuccessAnimationRunnable that eases the padding back to 0 on the header's message queue.
 * Only the newest DONE collapse is kept in collapseRunnable, and each drag step that sets the
 * padding cancels it first, so an older collapse does not overwrite a new pull.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;

import com.meltavex.estate.android.R;

/**
 * 自定义下拉刷新listview
 */
public class SessionScrollOverListView extends ListView {

    private Context appContext;

    // 下拉header布局
    private ViewGroup headerContainer;

    // 下拉header高度
    private int headerHeight;

    // 是否处于下拉状态
    private boolean isPulling;
    // 下拉起始点
    private int startY;

    // 状态0：松开刷新 　状态1:下拉刷新 　状态2:正在刷新 　状态3:done 　状态4: 点击更新完成
    
    private static final int STATE_PREPARE                  = 0;
    private static final int STATE_REFRESHING               = 1;
    private static final int STATE_UPDATING                 = 2;
    private static final int STATE_DONE                     = 3;
    private static final int STATE_UPDATING_COMPLETE        = 4;

    /**
     * Written on the UI thread, both by touch handling and by animation end actions posted to the
     * message queue; initHeader sets STATE_DONE as the starting value.
     */
    private volatile int state;

    // 进度条 动画
    private AnimationDrawable loadingAnimation;
    /**
     * Half-drag distance in pixels past which the frame index in onTouchEvent is computed; derived
     * from headerHeight in initLoadingAnimation.
     */
    private int refreshThreshold;
    private int frameCount;
    private float frameStep;
    private LayoutInflater inflater;

    // 是否禁止自动滚动到顶部
    private boolean scrollLocked = false;

    private long upTime;

    // The collapse animation currently running, if any.
    private UpdateSuccessAnimationRunnable collapseRunnable;
    

    /**
     * Animates the header's top padding from fromY to toY by reposting itself on the header each
     * frame until duration has elapsed, then posts endAction on the list. Each instance is
     * single-use: startTime is taken on the first run, and setting cancelled ends the chain before
     * toY or endAction are reached.
     */
    private class UpdateSuccessAnimationRunnable implements Runnable {
        boolean started;
        boolean cancelled;
        long startTime;
        int targetState;
        int duration;
        int fromY;
        int toY;
        Runnable endAction;
        DecelerateInterpolator interpolator = new DecelerateInterpolator(1.0f);

        public void prepare(int fromY, int toY, int targetState) {
            this.fromY = fromY;
            this.toY = toY;
            // Duration scales at 700 ms per headerHeight of distance and is capped at 700 ms, so
            // headerHeight must be non-zero; with headerHeight 100, moving from 50 to 0 takes 350
            // ms and from 300 to 0 takes 700 ms.
            this.duration = (Math.abs(fromY - toY) * 700) / headerHeight;
            this.duration = this.duration > 700 ? 700 : this.duration;
            this.targetState = targetState;
        }

        public void setEndAction(Runnable endAction) {
            this.endAction = endAction;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            if (!started) {
                startTime = System.currentTimeMillis();
                started = true;
            }
            long spend = System.currentTimeMillis() - startTime;
            if (spend < duration) {
                // The decelerate curve moves the padding quickly at first and slowly near toY; on
                // the very first frame the fraction is 0, so the padding is left unchanged.
                float radio = interpolator.getInterpolation((float) spend / (float) duration);
                if (radio != 0) {
                    int pathToTravel = (int) ((fromY - toY) * radio);
                    headerContainer.setPadding(0, fromY - pathToTravel, 0, 0);
                }
                headerContainer.post(this);
            } else {
                headerContainer.setPadding(0, toY, 0, 0);
                if (endAction != null) {
                    post(endAction);
                }
            }
        }
    }

    private void changeState(int newState) {
        switch (newState) {
            case STATE_PREPARE:
                state = newState;
                break;
            case STATE_REFRESHING:
                state = newState;
                break;
            case STATE_UPDATING:
                state = newState;
                break;
            case STATE_DONE:
                // The collapse keeps the old state while it runs; the end action writes STATE_DONE
                // only if this runnable was not cancelled by a later drag, so a new pull keeps its
                // state.
                final int currentState = newState;
                // Stops any earlier collapse so only the newest one moves the padding and can set
                // the state.
                cancelCollapse();
                final UpdateSuccessAnimationRunnable currentRunnable = new UpdateSuccessAnimationRunnable();
                collapseRunnable = currentRunnable;
                currentRunnable.prepare(headerContainer.getPaddingTop(), 0, STATE_DONE);
                currentRunnable.setEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (!currentRunnable.cancelled) {
                            state = currentState;
                        }
                    }
                });
                headerContainer.post(currentRunnable);
                break;
            case STATE_UPDATING_COMPLETE:
                // This runnable is not stored in collapseRunnable, so cancelCollapse cannot stop
                // it; the state becomes UPDATING_COMPLETE at once, which makes onTouchEvent ignore
                // moves until the end action switches to STATE_UPDATING.
                UpdateSuccessAnimationRunnable updateCompleteRunnable = new UpdateSuccessAnimationRunnable();
                updateCompleteRunnable.prepare(headerContainer.getPaddingTop(), 0, STATE_UPDATING_COMPLETE);
                updateCompleteRunnable.setEndAction(new Runnable() {
                    @Override
                    public void run() {
                        changeState(STATE_UPDATING);
                    }
                });
                state = newState;
                headerContainer.post(updateCompleteRunnable);
                break;
        }
    }

    private void cancelCollapse() {
        if (collapseRunnable != null) {
            collapseRunnable.cancelled = true;
            collapseRunnable = null;
        }
    }

    public SessionScrollOverListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        appContext = context.getApplicationContext();
        initAttributes(attrs, appContext);
    }

    public SessionScrollOverListView(Context context) {
        super(context);
        appContext = context.getApplicationContext();
        initHeader(appContext);
    }

    public SessionScrollOverListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        appContext = context.getApplicationContext();
        initAttributes(attrs, appContext);
    }

    private void initAttributes(AttributeSet attrs, Context appContext) {
        appContext.obtainStyledAttributes(attrs, R.styleable.ScrollOverListFooter).recycle();
        initHeader(appContext);
    }

    /**
     * 初始化HEADER控件
     */
    private void initHeader(Context context) {
        setCacheColorHint(0);
        setFadingEdgeLength(0);
        
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setScrollingCacheEnabled(false);
        
        
        //头部视图，继续init
        inflater = LayoutInflater.from(context);
        headerContainer = (ViewGroup) inflater.inflate(R.layout.session_search_title_layout, null);
        headerHeight = appContext.getResources().getDimensionPixelSize(R.dimen.vc_0_0_1_newsfeed_refresh_head_height);

        // Must run after headerHeight is read, because refreshThreshold and frameStep are derived
        // from it.
        initLoadingAnimation();

        // Top padding 0 is the resting position that every collapse returns to; a pull sets it
        // negative, starting near -headerHeight.
        headerContainer.setPadding(0, 0, 0, 0);
        // Added as not selectable, so the header never takes the list selection.
        addHeaderView(headerContainer, null, false);
        // 设置初始状态
        state = STATE_DONE;
    }

    /**
     * 初始化loading动画
     */
    @SuppressWarnings("deprecation")
    private void initLoadingAnimation() {
        try {
            loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.vc_0_0_1_newsfeed_loading_anim_pull);
            frameCount = loadingAnimation.getNumberOfFrames();
            // 下拉超过该距离后开始逐帧推进动画
            refreshThreshold = (int) (headerHeight * 0.6f + 0.5);
            // Spreads the distance between the threshold and headerHeight over the frames after
            // the first; with headerHeight 100 the threshold is 60 and 11 frames give a step of 4
            // px. An exception here is only printed, which leaves these fields at 0.
            frameStep = (headerHeight - refreshThreshold) * 1.0f / (frameCount - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getHeaderView() {
        return headerContainer;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        event.getRawY();
        cancelLongPress();
        
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                // 然后判断当前显示第一条item ,如果是0的话，说明列表可能移动了，那么就把startY赋值给 getY
                if (getFirstVisiblePosition() == 0) {
                    // The drag origin is taken once per gesture and only while the first row is
                    // showing; isPulling is cleared on UP or CANCEL.
                    if (!isPulling) {
                        startY = (int) event.getY();
                        isPulling = true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int currentMoveY = (int) event.getY();

                // A drag that began lower in the list starts pulling at the move where the first
                // row comes into view, using that point as the origin.
                if (!isPulling && getFirstVisiblePosition() == 0) {
                    isPulling = true;
                    startY = currentMoveY;
                }

                if (state != STATE_UPDATING_COMPLETE && isPulling) {
                    // The drag distance dy = currentMoveY - startY is halved before comparing with
                    // headerHeight. With headerHeight 100, dy 80 gives 40 and the state settles at
                    // REFRESHING, while dy 120 gives 60, passing through REFRESHING and back to
                    // PREPARE in the same move because 60 reaches headerHeight / 2.
                    if (state == STATE_PREPARE) {
                        // When scrollLocked is true, setSelection(0) is skipped, so the list is
                        // not pinned to its first row during the pull.
                        if (!scrollLocked) {
                            setSelection(0);
                        }
                        if ((currentMoveY - startY) / 2 < headerHeight && currentMoveY - startY > 0) {
                            changeState(STATE_REFRESHING);
                        } else if (currentMoveY - startY <= 0) {
                            // The state is set before changeState so the checks later in this move
                            // already see DONE, while the padding collapse still animates.
                            state = STATE_DONE;
                            changeState(STATE_DONE);
                        }
                    }

                    if (state == STATE_REFRESHING) {
                        if (!scrollLocked) {
                            setSelection(0);
                        }
                        if ((currentMoveY - startY) / 2 >= headerHeight / 2) {
                            changeState(STATE_PREPARE);
                        } else if (currentMoveY - startY <= 0) {
                            state = STATE_DONE;
                            changeState(STATE_DONE);
                        }
                    }
                    if (state == STATE_DONE && currentMoveY - startY > 0) {
                        changeState(STATE_REFRESHING);
                    }
                    // 下拉刷新状态
                    if (state == STATE_REFRESHING) {
                        // Padding goes from -headerHeight at the origin toward 0 at dy = 2 *
                        // headerHeight; cancelling the collapse first keeps it from overwriting
                        // this value.
                        int pullOffset = headerHeight * -1 + (currentMoveY - startY) / 2;
                        cancelCollapse();
                        headerContainer.setPadding(0, pullOffset, 0, 0);
                        int epTop = (currentMoveY - startY) / 2;
                        if (epTop >= refreshThreshold) {
                            float frameHeight = epTop - refreshThreshold;
                            // The frame index comes from the distance past the threshold, rounded
                            // and offset by one: with threshold 60 and step 4, epTop 70 gives 10 /
                            // 4 + 0.5 = 3, plus 1 is 4; an index at the last frame switches to
                            // PREPARE.
                            int index = (int) (frameHeight / frameStep + 0.5f) + 1;
                            if (index >= frameCount) {
                                index = frameCount - 1;
                            }
                            if (index == frameCount - 1) {
                                // 动画播满一轮后，切换到可释放刷新的状态
                                changeState(STATE_PREPARE);
                            }
                            return super.onTouchEvent(event);
                        }
                        return super.onTouchEvent(event);

                    } else if (state == STATE_PREPARE) { // 释放刷新状态
                        cancelCollapse();
                        headerContainer.setPadding(0, (currentMoveY - startY) / 2 - headerHeight, 0, 0);
                        // Returning true consumes the move, so the list does not scroll while the
                        // header is stretched.
                        return true;
                    } else if (state == STATE_UPDATING) { // 正在刷新状态
                        if (currentMoveY - startY < 0) {
                            state = STATE_DONE;
                            changeState(STATE_DONE);
                        }
                        return super.onTouchEvent(event);
                    }
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                if (state != STATE_UPDATING) {
                    // Released before PREPARE: the header collapses to padding 0 and upTime
                    // records the release time, while the state stays REFRESHING until the
                    // collapse ends.
                    if (state == STATE_REFRESHING) {// 如果出现的释放的状态，说明不能释放，则还原
                        upTime = System.currentTimeMillis();
                        Log.d("zxc","Up time " + upTime);
                        changeState(STATE_DONE);
                    }
                    // Released in PREPARE: plays the UPDATING_COMPLETE collapse, after which the
                    // state is STATE_UPDATING; the UPDATING check above keeps later releases out
                    // of both branches.
                    if (state == STATE_PREPARE) {// 如果出现的释放的状态，说明释放成功，则还原
                          changeState(STATE_UPDATING_COMPLETE);
                    }
                }

                isPulling = false;
                break;
        }

        return super.onTouchEvent(event);
    }
}
