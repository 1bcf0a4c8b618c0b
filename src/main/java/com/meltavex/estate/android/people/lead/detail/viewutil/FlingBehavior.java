/*
 * AppBarLayout behavior that flips the sign of a fling velocity when it disagrees with the
 * direction of the last pre-scroll, then hands the fling to the base behavior. For flings whose
 * corrected velocity is negative on a NestedScrollView or XRecyclerView, it also attaches a
 * listener. That listener records the latest scroll delta and animates the app bar open once the
 * content is back at its top. onNestedPreScroll runs before a fling and sets scrollingDown and
 * lastScrollDy, which both the velocity check and the listeners read.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;

public class FlingBehavior extends AppBarLayout.Behavior {

    private float scrollFriction = ViewConfiguration.getScrollFriction();
    private float flingPhysicalCoeff;
    private float flingDecelerationRate = (float) (Math.log(0.78) / Math.log(0.9));
    private final float flingFactor = 0.35f;
    // 已经滚动的距离
    private int lastScrollDy;
    /**
     * True when the last pre-scroll had a positive dy; the next fling's velocity is compared
     * against it.
     */
    private boolean scrollingDown;

    /**
     * Set by the first constructor, or taken from the child on the first fling when the XML
     * constructor was used; the listeners expand through it.
     */
    private AppBarLayout appBarLayout;
    private RecyclerView.OnScrollListener topExpandListener;

    public FlingBehavior(AppBarLayout appBarLayout) {
        this.appBarLayout = appBarLayout;
        initFlingConstants();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFlingConstants();
    }

    /**
     * Reads density from the application context, so the constructor that only receives an
     * AppBarLayout can call it too.
     */
    private void initFlingConstants() {
        flingPhysicalCoeff = EstateApplication.getContext().getResources().getDisplayMetrics().density * 160.0f * 386.0878f * 0.84f;
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout,
                                 AppBarLayout child, View target, float velocityX,
                                 float velocityY, boolean consumed) {
        // The XML constructor leaves this null, and the listeners below would dereference it.
        if (appBarLayout == null) {
            appBarLayout = child;
        }
        // velocityY纠正逻辑：向上时为负，向下时为正
        float correctVelocityY;
        // Example: velocityY 1200 after a pre-scroll with dy -5 (scrollingDown false) becomes
        // -1200; velocityY -800 with scrollingDown true becomes 800.
        if ((velocityY > 0 && !scrollingDown) || (velocityY < 0 && scrollingDown)) {
            correctVelocityY = velocityY * -1;
        } else {
            correctVelocityY = velocityY;
        }

        //使用NestedScrollView 需要用到
        if(target instanceof NestedScrollView && correctVelocityY < 0) {
            // setOnScrollChangeListener replaces any earlier listener on the view, so repeated
            // flings do not stack listeners.
            NestedScrollView nestedScrollView = (NestedScrollView) target;
            nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Negative when moving toward the top. Example: oldScrollY 40 and scrollY 0
                    // give -40 at the top, so the app bar expands.
                    lastScrollDy = scrollY - oldScrollY;
                    // 如果滑动到顶端，则直接展开AppBarLayout
                    if(lastScrollDy < 0 && scrollY == 0) {
                        appBarLayout.setExpanded(true, true);
                    }
                }
            });
        }

        //使用recyclerview 需要用到
        if (target instanceof XRecyclerView && correctVelocityY < 0) {
            XRecyclerView xRecyclerView = (XRecyclerView) target;
            // One shared listener; it is registered at most once on each view.
            if (topExpandListener == null) {
                topExpandListener = new RecyclerView.OnScrollListener() {
                // State 0 is the idle state, so expansion waits until scrolling stops, the last
                // delta was upward and the list reports it is on top.
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // 如果滑动到顶端，则直接展开AppBarLayout
                    if (newState == 0 && lastScrollDy < 0 && ((XRecyclerView) recyclerView).isOnTop()) {
                        appBarLayout.setExpanded(true, true);
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Overwritten on every scroll frame and cleared by onNestedPreScroll, so only
                    // the latest movement counts.
                    lastScrollDy = dy;
                }
                };
            }
            xRecyclerView.removeOnScrollListener(topExpandListener);
            xRecyclerView.addOnScrollListener(topExpandListener);
        }
        // The base fling gets the corrected velocity and the caller's consumed flag unchanged.
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, correctVelocityY, consumed);
    }


    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Cleared so an upward delta from an earlier gesture cannot trigger the top-expand check
        // for a new one.
        lastScrollDy = 0;
        scrollingDown = dy > 0;
    }
}
