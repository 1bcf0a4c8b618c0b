package com.meltavex.estate.android.widget.swipetodelete.explist;

import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

/**
 * Listening for gestures invoked by user on list item. A ItemBaseExpListHandler is
 * required.
 */
public class ItemExpListGestureDetector extends GestureDetector.SimpleOnGestureListener {

	private ItemBaseExpListHandler handler;
	private int minSwipeDistance;
	private int maxVerticalDistance;
	private int minSwipeVelocity;
	/**
	 * Stays INVALID_POSITION until the first down event, so a fling without a recorded down row
	 * never matches.
	 */
	private int downPosition = AdapterView.INVALID_POSITION;

	public ItemExpListGestureDetector(DisplayMetrics displayMetrics, ItemBaseExpListHandler handler) {
		// Thresholds are in dp and converted to pixels with rounding. At densityDpi 320, 120
		// becomes 240 px, 250 becomes 500 and 200 becomes 400.
		this.minSwipeDistance = (int) (120 * displayMetrics.densityDpi / 160.0f + 0.5);
		this.maxVerticalDistance = (int) (250 * displayMetrics.densityDpi / 160.0f + 0.5);
		this.minSwipeVelocity = (int) (200 * displayMetrics.densityDpi / 160.0f + 0.5);
		this.handler = handler;
	}

	/**
	 * Intercept the down event and record the down position.
	 */
	public boolean onDown(MotionEvent e) {
		// Recorded so that a fling ending on a different row than it started is ignored.
		downPosition = this.handler.getListView().pointToPosition((int) e.getX(), (int) e.getY());
		return super.onDown(e);
	}

	/**
	 * If the fling gesture is to the left hand side or right hand side within
	 * e1 and e2, fire a event to swipe the item with a delete button/text.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null)
			return false;
		// Large vertical travel is treated as scrolling, not as a swipe.
		if (Math.abs(e1.getY() - e2.getY()) > maxVerticalDistance)
			return false;

		// A right-to-left fling closes the item, and a left-to-right fling opens it.
		if (e1.getX() - e2.getX() > minSwipeDistance && Math.abs(velocityX) > minSwipeVelocity) {
			int position = handler.getListView().pointToPosition((int) e1.getX(), (int) e2.getY());

			if (position >= 0 && this.downPosition == position) {
				// apply to child view
				long packedPosition = handler.getListView().getExpandableListPosition(position);
				int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
				int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
				// Group rows have a child position of -1 and are never swiped.
				if (childPosition >= 0)
					this.handler.swipeItem(false, groupPosition, childPosition);
			}
		} else if (e2.getX() - e1.getX() > minSwipeDistance && Math.abs(velocityX) > minSwipeVelocity) {
			int position = handler.getListView().pointToPosition((int) e1.getX(), (int) e2.getY());
			if (position >= 0 && this.downPosition == position) {
				long packedPosition = handler.getListView().getExpandableListPosition(position);
				int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
				int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
				if (childPosition >= 0)
					this.handler.swipeItem(true, groupPosition, childPosition);
			}
		}

		// Not consuming the event lets the list view keep scrolling and handling touches itself.
		return false;
	}

	/**
	 * This method is invoked when a single finger tap event is to be fired. If
	 * user clicks on a group, fire a event to toggle the group; Otherwise, fire
	 * a event to show the delete menu of the child item
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		int position = handler.getListView().pointToPosition((int) e.getX(), (int) e.getY());
		if (position < 0)
			return false;
		long packedPosition = handler.getListView().getExpandableListPosition(position);
		int groupPosition = ExpandableListView.getPackedPositionGroup(packedPosition);
		int childPosition = ExpandableListView.getPackedPositionChild(packedPosition);
		if (childPosition >= 0)
			handler.handleChildClick(groupPosition, childPosition);
		else
			handler.handleGroupClick(groupPosition);

		// Not consumed, for the same reason as in onFling.
		return false;
	}

}
