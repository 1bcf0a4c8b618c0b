/*
 * A vertical RecyclerView that, once snapping is enabled, follows scroll states to dim its
 * WeeksAdapter while the user drags and to report the last scroll delta when scrolling comes to
 * rest. None of this happens until setSnapEnabled(true) registers scrollListener. A drag marks a
 * snap as pending unless the list is already settling. When the state returns to idle with a snap
 * pending, the list stops, schedules un-dimming after 700 ms and passes scrollDy to the
 * CalenderScrollListener. The listener casts the adapter, so it must be a WeeksAdapter.
 */
package com.meltavex.estate.android.widget.calendarview.calendar.weekslist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class WeekListView extends RecyclerView {

    /**
     * Set by a drag that begins while not settling; it is read and cleared on the next idle state.
     */
    private boolean snapPending = false;

    /**
     * True from a SETTLING state until the next IDLE, so a drag that starts in between, such as
     * catching a fling, leaves snapPending unchanged.
     */
    private boolean settling = false;

    /**
     * Holds only the dy of the most recent onScrolled call, not a running total; its sign gives
     * the direction of that last step.
     */
    private int scrollDy;


    /**
     * Optional; while null, reaching idle only stops the list and un-dims the adapter.
     */
    private CalenderScrollListener calenderScrollListener;

    public WeekListView(Context context) {
        super(context);
    }

    public WeekListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeekListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Fetched on each state change, so an adapter swapped in later is picked up.
            final WeeksAdapter adapter = (WeeksAdapter) getAdapter();
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    if (snapPending) {
                        WeekListView.this.stopScroll();
                        // Un-dimming waits 700 ms after the stop, so the dimmed look set during
                        // the drag lasts briefly after the list comes to rest.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setDimmed(false);
                            }
                        }, 700);

                        if (calenderScrollListener != null) {
                            calenderScrollListener.onScroll(scrollDy);
                        }

                    }
                    // Both flags are reset on every idle, pending or not, so the next gesture
                    // starts from a clean state.
                    snapPending = false;
                    settling = false;
                    break;
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    // a drag that starts while settling does not request a snap
                    if (!settling) {
                        snapPending = true;
                    }
                    adapter.setDimmed(true);

                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:
                    adapter.setSettling(true);
                    settling = true;
                    break;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            WeekListView.this.scrollDy = dy;
        }


    };

    private View getCenterView() {
        return findChildNearestY(getMeasuredHeight() / 2);
    }

    private View findChildNearestY(int y) {
        int count = getChildCount();
        if (count <= 0) {
            return null;
        }
        int height = getChildAt(0).getMeasuredHeight();
        View near = null;
        int nearY = 9999;

        int childY;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            childY = (int) view.getY();
            childY += height / 2;
            childY -= y;
            if (Math.abs(childY) < Math.abs(nearY)) {
                near = view;
                nearY = childY;
            }
        }
        return near;
    }

    public void setCalenderScrollListener(CalenderScrollListener calenderScrollListener) {
        this.calenderScrollListener = calenderScrollListener;
    }

    public interface CalenderScrollListener {

        void onScroll(int dy);
    }


    /**
     * Adds or removes the same scrollListener instance; while it is not added, scroll states
     * neither dim the adapter nor reach the CalenderScrollListener.
     */
    public void setSnapEnabled(boolean enabled) {
        if (enabled)
            addOnScrollListener(scrollListener);
        else
            removeOnScrollListener(scrollListener);
    }

}
