/*
 * Forwards list actions to whichever of two adapter types backs the held ExpandableListView. Each
 * public method reads the list's current adapter at call time, tests it against
 * ItemBaseExpListAdapter first and LineItemBaseExpListAdapter second, and calls the matching
 * method. The two adapters name equivalent operations differently, and these methods hide that
 * difference. A null view, a null adapter or any other adapter type makes each call do nothing, or
 * return false. Subclasses supply onItemDelete.
 */
package com.meltavex.estate.android.widget.swipetodelete.explist;

import android.widget.ExpandableListView;

/**
 * The ItemExpListGestureDetector and the ItemExpListManager both use an expandable listview to invoke some item functions, 
 * like: check if an item is open(with delete buttons showing, ie),
 * handle click events, delete an item, swipe an item, etc.
 */

public abstract class ItemBaseExpListHandler {

	/**
	 * Set only in the constructor and may be null, which every method checks before use.
	 */
	private ExpandableListView listView;

	public ItemBaseExpListHandler(ExpandableListView listView) {
		this.listView = listView;
	}

	public ExpandableListView getListView() {
		return listView;
	}

	public boolean isAnyItemOpened() {
		// The adapter is looked up again on every call, so an adapter set on the list after
		// construction is still used.
		if (listView == null || listView.getExpandableListAdapter() == null)
			return false;
		else if (listView.getExpandableListAdapter() instanceof ItemBaseExpListAdapter) {
			// An item counts as open when the adapter holds any item marked for delete.
			return ((ItemBaseExpListAdapter) listView.getExpandableListAdapter()).hasMarkedForDelete();

		} else if (listView.getExpandableListAdapter() instanceof LineItemBaseExpListAdapter) {
			// The line-item adapter answers the same question under a different method name.
			return ((LineItemBaseExpListAdapter) listView.getExpandableListAdapter()).hasMarkedItems();
		}

		return false;
	}

	/**
	 * Expanding or collapsing is left to the adapter's toggleGroup; positions are passed through
	 * unchecked.
	 */
	public void handleGroupClick(int groupPosition) {
		if (listView == null || listView.getExpandableListAdapter() == null)
			return;
		else if (listView.getExpandableListAdapter() instanceof ItemBaseExpListAdapter) {
			((ItemBaseExpListAdapter) listView.getExpandableListAdapter()).toggleGroup(groupPosition);
		} else if (listView.getExpandableListAdapter() instanceof LineItemBaseExpListAdapter) {
			((LineItemBaseExpListAdapter) listView.getExpandableListAdapter()).toggleGroup(groupPosition);
		}
	}

	public void handleChildClick(int groupPosition, int childPosition) {
		if (listView == null || listView.getExpandableListAdapter() == null)
			return;
		else if (listView.getExpandableListAdapter() instanceof ItemBaseExpListAdapter) {
			((ItemBaseExpListAdapter) listView.getExpandableListAdapter()).toggleMenu(groupPosition, childPosition);
		} else if (listView.getExpandableListAdapter() instanceof LineItemBaseExpListAdapter) {
			((LineItemBaseExpListAdapter) listView.getExpandableListAdapter()).toggleMenu(groupPosition, childPosition);
		}

	}

	public void deleteItem(int groupPosition, int childPosition) {
		if (listView == null || listView.getExpandableListAdapter() == null)
			return;
		else if (listView.getExpandableListAdapter() instanceof ItemBaseExpListAdapter) {
			((ItemBaseExpListAdapter) listView.getExpandableListAdapter()).removeItem(groupPosition, childPosition);
		} else if (listView.getExpandableListAdapter() instanceof LineItemBaseExpListAdapter) {
			((LineItemBaseExpListAdapter) listView.getExpandableListAdapter()).removeItem(groupPosition, childPosition);
		}
	}

	/**
	 * The toOpen flag chooses between marking and unmarking. For example, swipeItem(true, 2, 0)
	 * calls markForDelete(2, 0) on the first adapter type or markToDelete(2, 0) on the second, and
	 * false calls the undo or cancel method instead.
	 */
	public void swipeItem(boolean toOpen, int groupPosition, int childPosition) {
		if (listView == null || listView.getExpandableListAdapter() == null)
			return;
		else if (listView.getExpandableListAdapter() instanceof ItemBaseExpListAdapter) {
			if (toOpen)
				((ItemBaseExpListAdapter) listView.getExpandableListAdapter()).markForDelete(groupPosition, childPosition);
			else
				((ItemBaseExpListAdapter) listView.getExpandableListAdapter()).undoMarkForDelete(groupPosition, childPosition);
		} else if (listView.getExpandableListAdapter() instanceof LineItemBaseExpListAdapter) {
			if (toOpen)
				((LineItemBaseExpListAdapter) listView.getExpandableListAdapter()).markToDelete(groupPosition, childPosition);
			else
				((LineItemBaseExpListAdapter) listView.getExpandableListAdapter()).cancelMarkToDelete(groupPosition, childPosition);
		}
	}

	/**
	 * Removes every marked item in one call, unlike deleteItem, which removes the single item at
	 * the given position.
	 */
	public void removeSelectedItems() {
		if (listView == null || listView.getExpandableListAdapter() == null)
			return;
		else if (listView.getExpandableListAdapter() instanceof ItemBaseExpListAdapter) {
			((ItemBaseExpListAdapter) listView.getExpandableListAdapter()).deleteMarkedItems();
		} else if (listView.getExpandableListAdapter() instanceof LineItemBaseExpListAdapter) {
			((LineItemBaseExpListAdapter) listView.getExpandableListAdapter()).removeMarkedItems();
		}
	}

	/**
	 * Callback for deleting an item, identified by its positions and id(s).
	 */
	public abstract void onItemDelete(int groupPosition, int childPosition, String id_or_ids);

}
