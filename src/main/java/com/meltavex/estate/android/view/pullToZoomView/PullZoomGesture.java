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

    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                zooming = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!zooming && listener != null && ev.getY() - downY > touchSlop && isReadyForPull()) {
                    downY = ev.getY();
                    zooming = true;
                }
                break;
        }
    }

    boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return zooming;
    }

    /** True while a zoom has the touch; a pull may also start here when no child took the touch. */
    boolean onTouchEvent(MotionEvent ev) {
        if (!zooming) {
            track(ev);
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                listener.onPullZooming(Math.round(Math.max(0f, ev.getY() - downY) / 2f));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                zooming = false;
                listener.onPullZoomEnd();
                break;
        }
        return true;
    }
}
