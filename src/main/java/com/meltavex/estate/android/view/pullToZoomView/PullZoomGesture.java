package com.meltavex.estate.android.view.pullToZoomView;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch handling shared by the pull-to-zoom views: a downward drag that starts while the content
 * is at its top is taken over and reported as a zoom distance (half the finger travel), and the
 * release is reported as the end of the zoom.
 */
abstract class PullZoomGesture {
    private final int touchSlop;
    private float downY;
    private boolean zooming;
    PullToZoomListViewEx.OnPullZoomListener listener;

    PullZoomGesture(View view) {
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    /** True while the content shows its first pixel row, so a pull down can only zoom. */
    abstract boolean isReadyForPull();

    boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                zooming = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null && ev.getY() - downY > touchSlop && isReadyForPull()) {
                    downY = ev.getY();
                    zooming = true;
                }
                break;
        }
        return zooming;
    }

    boolean onTouchEvent(MotionEvent ev) {
        if (!zooming) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                listener.onPullZooming(Math.round(Math.max(0f, ev.getY() - downY) / 2f));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                zooming = false;
                listener.onPullZoomEnd();
                return true;
        }
        return true;
    }
}
