/*
 * Turns touch gestures on the handler's ListView into list actions. A horizontal fling across a
 * row marks it for delete when it moves left to right and unmarks it when it moves right to left,
 * and a single tap toggles the row's menu. The constructor converts thresholds given in
 * density-independent units to pixels for the display. onDown records the row under the finger so
 * that a fling acts only on that row, and positions are reduced by the header count before they
 * reach the handler.
 */
package com.meltavex.estate.android.widget.swipetodelete.list;

import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.AdapterView;

/**
 * Gesture detector for item list tap, swipe events etc.
 */
public class ItemListGestureDetector extends GestureDetector.SimpleOnGestureListener {
    /**
     * These three thresholds are in dp at the default density and are scaled in the constructor.
     */
    private static final int SWIPE_MAX_OFF_PATH = 250;

    private static final int SWIPE_MIN_DISTANCE = 120;

    private static final int SWIPE_MIN_VELOCITY = 200;

    // Swipe distance threshold, in pixels
    private int horizontalSwipeDistance;

    // Swipe max. vertical offset allowed
    private int maxVerticalOffset;

    // Min. swipe velocity, in pixels/second
    private int minSwipeVelocity;

    // Encapsule (e.g. item list) that needs to be managed in this tap handler
    private ItemBaseListHandler handler;

    /**
     * Stays INVALID_POSITION until the first down event.
     */
    private int downPosition = AdapterView.INVALID_POSITION;

    public ItemListGestureDetector(DisplayMetrics displayMetrics, ItemBaseListHandler handler) {
        int densityDpi = displayMetrics.densityDpi;
        // Scales dp to px and rounds by adding 0.5, e.g. at 320 dpi: 320*120/160 = 240 px.
        horizontalSwipeDistance = (int) (densityDpi * SWIPE_MIN_DISTANCE / (float) DisplayMetrics.DENSITY_DEFAULT + 0.5);
        maxVerticalOffset = (int) (densityDpi * SWIPE_MAX_OFF_PATH / (float) DisplayMetrics.DENSITY_DEFAULT + 0.5);
        minSwipeVelocity = (int) (densityDpi * SWIPE_MIN_VELOCITY / (float) DisplayMetrics.DENSITY_DEFAULT + 0.5);

        this.handler = handler;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        downPosition = handler.getListView().pointToPosition((int) e.getX(), (int) e.getY());
        return super.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }

        // A fling that drifts vertically by more than maxVerticalOffset is treated as a scroll and
        // ignored.
        if (Math.abs(e1.getY() - e2.getY()) > maxVerticalOffset) {
            return false;
        }

        if (e1.getX() - e2.getX() > horizontalSwipeDistance
                && Math.abs(velocityX) > minSwipeVelocity) {
            // Right to left swipe, cancel delete item
            int truePosition = handler.getListView().pointToPosition((int) e1.getX(), (int) e2.getY());
            int position = truePosition - handler.getListView().getHeaderViewsCount();
            // truePosition >= 0 rules out INVALID_POSITION, the match with downPosition keeps the
            // action on the row where the touch began, and position >= 0 rules out header rows.
            if (truePosition >= 0 && downPosition == truePosition && position >= 0) {
                handler.setItemMarked(false, position);
            }
        } else if (e2.getX() - e1.getX() > horizontalSwipeDistance
                && Math.abs(velocityX) > minSwipeVelocity) {
            // Left to right swipe, delete item
            int truePosition = handler.getListView().pointToPosition((int) e1.getX(), (int) e2.getY());
            int position = truePosition - handler.getListView().getHeaderViewsCount();
            if (truePosition >= 0 && downPosition == truePosition && position >= 0) {
                handler.setItemMarked(true, position);
            }
        }

        // Returning false leaves the event unconsumed, so the ListView still handles it.
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        int truePosition = handler.getListView().pointToPosition((int) e.getX(), (int) e.getY());
        int position = truePosition - handler.getListView().getHeaderViewsCount();
        // Taps on headers or outside any row give a negative position and return true. Taps on a
        // row return false so the ListView still processes them.
        if (position >= 0) {
            handler.onItemTapped(position);
        } else {
            return true;
        }

        return false;
    }
}
