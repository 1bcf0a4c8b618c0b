/*
 * AppBarLayout behavior that corrects the sign of a fling velocity against the last pre-scroll
 * direction and passes it to the base fling with consumed set to true. It also stores that
 * velocity in a scroll listener for the target, either an XRecyclerView or a NestedScrollView.
 * When the content later comes back to its top while moving upward, the listener replays the base
 * fling on the app bar with the stored velocity through superPreFling, so the header keeps moving.
 * The listeners hold the coordinator, app bar and behavior through weak references and check the
 * direction themselves.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;

import java.lang.ref.WeakReference;

/**
 * Fling式滑动
 */
public class FlingSmoothBehavior extends AppBarLayout.Behavior {

    //nestedScrollView滑动的监听器
    @Nullable
    NestedScrollViewScrollListener nestedScrollListener;

    // Recyclerview滑动监听器
    @Nullable
    RecyclerViewScrollListener recyclerScrollListener;

    // 判断是否在往上滑
    private boolean scrollingDown;

    public FlingSmoothBehavior(Context context, AttributeSet attsrs) {
        super(context, attsrs);
    }

    public FlingSmoothBehavior() {
    }

    /**
     * Lets the static listeners reach the base onNestedFling directly, skipping this class's sign
     * correction and listener setup.
     */
    public boolean superPreFling(CoordinatorLayout coordinatorLayout,
                                 AppBarLayout child, View target,
                                 float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    @Override
    public boolean onNestedFling(final CoordinatorLayout coordinatorLayout,
                                 final AppBarLayout child, final View target,
                                 float velocityX, final float velocityY, boolean consumed) {

        float correctVelocityY;
        // Example: velocityY -900 while scrollingDown is true becomes 900; velocityY 600 while
        // scrollingDown is true stays 600.
        if ((velocityY > 0 && !scrollingDown) || (velocityY < 0 && scrollingDown)) {
            correctVelocityY = velocityY * -1;
        } else {
            correctVelocityY = velocityY;
        }
        if (target instanceof XRecyclerView) {
            XRecyclerView recyclerView = (XRecyclerView) target;
            // The listener is bound to the first XRecyclerView, coordinator and app bar seen;
            // later flings only update its velocity, so a different list view gets no listener.
            if (recyclerScrollListener == null) {
                // 使用弱引用保存需要的对象，防止因为该内部监听类导致的内存泄漏
                recyclerScrollListener = new RecyclerViewScrollListener(coordinatorLayout, child, recyclerView, this);
                recyclerView.addOnScrollListener(recyclerScrollListener);
            }
            // Updated on every fling, positive or negative; the listener replays whichever value
            // came last.
            recyclerScrollListener.setVelocity(correctVelocityY);
        } else if (target instanceof NestedScrollView) {
            NestedScrollView nestedScrollView = (NestedScrollView) target;
            if (nestedScrollListener == null) {
                nestedScrollListener = new NestedScrollViewScrollListener(coordinatorLayout, child, this);
                // setOnScrollChangeListener replaces any listener already set on this scroll view.
                nestedScrollView.setOnScrollChangeListener(nestedScrollListener);
            }
            nestedScrollListener.setVelocity(correctVelocityY);
        }
        // consumed is always passed as true here, while the listeners' replays pass false.
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, correctVelocityY, true);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Records the direction the next onNestedFling compares its velocity against.
        scrollingDown = dy > 0;
    }


    /**
     * Recyclerview的滑动监听器
     */
    private static class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Holds the last per-frame dy from onScrolled, not a scroll position.
         */
        private int scrollY;
        private float flingVelocity;

        @NonNull
        private final WeakReference<CoordinatorLayout> layoutRef;

        @NonNull
        private final WeakReference<AppBarLayout> appBarRef;

        @NonNull
        private final WeakReference<FlingSmoothBehavior> behaviorRef;

        /**
         * The list view is held by a strong reference, unlike the other three objects.
         */
        public RecyclerViewScrollListener(@NonNull CoordinatorLayout layoutRef, @NonNull AppBarLayout appBarRef, XRecyclerView recyclerView, @NonNull FlingSmoothBehavior behaviorRef) {
            this.layoutRef = new WeakReference<>(layoutRef);
            this.appBarRef = new WeakReference<>(appBarRef);
            this.behaviorRef = new WeakReference<>(behaviorRef);
            this.recyclerView = recyclerView;
        }

        public void setVelocity(float velocity) {
            this.flingVelocity = velocity;
        }
        private XRecyclerView recyclerView;
        /**
         * State 0 is idle. Example: the stored velocity is -1500 and the list stops at its top
         * after a last dy of -12, so the base fling runs with x velocity 0, y velocity -1500 and
         * consumed false.
         */
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // 如果滑动初始位置已经在顶部了。 就直接展开头部
            if (newState == 0 && scrollY < 0 && this.recyclerView.isOnTop()
                    && appBarRef.get() != null && layoutRef.get() != null && behaviorRef.get() != null) {
                behaviorRef.get().superPreFling(layoutRef.get(), appBarRef.get(), recyclerView, 0, flingVelocity, false);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Overwritten each frame, so only the final movement before idle decides the replay.
            scrollY = dy;
        }
    }

    /**
     * nestedScrollView 的滚动监听器
     */
    private static class NestedScrollViewScrollListener implements NestedScrollView.OnScrollChangeListener {

        // 已经滚动的距离
        private int scrollDy;
        /**
         * The latest corrected fling velocity, set by onNestedFling before the scroll changes
         * arrive.
         */
        private float flingVelocity;

        @NonNull
        private final WeakReference<CoordinatorLayout> layoutRef;

        @NonNull
        private final WeakReference<AppBarLayout> appBarRef;

        @NonNull
        private final WeakReference<FlingSmoothBehavior> behaviorRef;

        public NestedScrollViewScrollListener(@NonNull CoordinatorLayout layoutRef, @NonNull AppBarLayout appBarRef, @NonNull FlingSmoothBehavior behaviorRef) {
            this.layoutRef = new WeakReference<>(layoutRef);
            this.appBarRef = new WeakReference<>(appBarRef);
            this.behaviorRef = new WeakReference<>(behaviorRef);
        }

        public void setVelocity(float velocity) {
            this.flingVelocity = velocity;
        }

        @Override
        public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            // Example: oldScrollY 30 and scrollY 0 give -30 at the top, which triggers the replay.
            scrollDy = scrollY - oldScrollY;
            // 如果滑动初始位置已经在顶部了。 就直接展开头部
            if (scrollDy < 0 && scrollY == 0) {
                // The scroll view is passed as target, with zero horizontal velocity and consumed
                // false.
                behaviorRef.get().superPreFling(layoutRef.get(), appBarRef.get(), v, 0.f, flingVelocity, false);
            }
        }
    }
}
