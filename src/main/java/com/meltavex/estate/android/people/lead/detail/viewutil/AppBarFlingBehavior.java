/*
 * Adjusts an AppBarLayout's coordinator behavior so that a touch arriving during a fling stops the
 * app bar from following the rest of that fling. onNestedPreScroll records that fling scrolling
 * has been seen, and onInterceptTouchEvent turns that record into a block. While blocked, both
 * nested-scroll callbacks skip the superclass, and onStopNestedScroll clears both flags.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarFlingBehavior extends AppBarLayout.Behavior {

    /**
     * True from a touch intercepted during a fling until the nested scroll stops; while true, the
     * app bar ignores nested scroll deltas.
     */
    private boolean flingBlocked;
    private boolean flingPending;

    public AppBarFlingBehavior() {
    }

    public AppBarFlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // TYPE_NON_TOUCH marks scroll that comes from a fling rather than from a finger.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            flingPending = true;
        }

        if (!flingBlocked) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {

        if (!flingBlocked) {

            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int type) {

        // Both flags are cleared after super, so the next gesture starts unblocked.
        super.onStopNestedScroll(coordinatorLayout, abl, target, type);
        flingPending = false;
        flingBlocked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        // a new touch stops any nested scrolling left over from a fling
        flingBlocked = flingPending;

        return super.onInterceptTouchEvent(parent, child, ev);
    }
}
