/*
 * Turns raw touch gestures into swipe and tap callbacks for a SwipeListener; an instance is handed
 * to an Android GestureDetector, which calls onFling and onSingleTapUp. A fling counts as a swipe
 * only when its vertical drift stays within maxVerticalOffset and both its horizontal travel and
 * horizontal speed exceed the configured minimums. Direction is taken from the sign of the x
 * difference between the start and end events.
 */
package com.meltavex.estate.android.task.calendar;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener{

    private SwipeListener listener;
    private int minSwipeDistance;
    private int maxVerticalOffset;
    private int minSwipeVelocity;

    public SwipeGestureDetector(SwipeListener listener, int minSwipeDistance, int maxVerticalOffset, int minSwipeVelocity) {
        this.listener = listener;
        this.minSwipeDistance = minSwipeDistance;
        this.maxVerticalOffset = maxVerticalOffset;
        this.minSwipeVelocity = minSwipeVelocity;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (listener != null)
            listener.onSingleTap();
        // Returning true consumes the tap even when no listener is set.
        return true;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Either event may be null; such flings are dropped without a callback.
        if (e1 == null || e2 == null) {
            return false;
        }
        if (Math.abs(e1.getY() - e2.getY()) > maxVerticalOffset) {
            return false;
        }
        // Example: start x 300, end x 100 with minSwipeDistance 120 gives 200 > 120, so if the
        // speed also passes it is a left swipe, reported as onSwipe(false).
        if (e1.getX() - e2.getX() > minSwipeDistance && Math.abs(velocityX) > minSwipeVelocity) { //left swipe
            if (listener != null)
                listener.onSwipe(false);
        } else if (e2.getX() - e1.getX() > minSwipeDistance && Math.abs(velocityX) > minSwipeVelocity) { //right swipe
            if (listener != null)
                listener.onSwipe(true);
        }
        // Returns false even after a swipe, so the fling is never reported as consumed.
        return false;
    }
    public interface SwipeListener {
        /**
         * @param right true if swiped to the right
         */
        void onSwipe(boolean right);
        void onSingleTap();
    }
}
