/*
 * Routes list events from ItemBaseExpListHandler either to the base behaviour or to an IAction
 * listener, as chosen by flags fixed at construction. Group clicks, child clicks and swipes each
 * check their own flags. Menu item deletes are only ever forwarded to the listener. The
 * five-argument constructor leaves interceptGroup false and mode 0.
 */
package com.meltavex.estate.android.widget.std;

import android.widget.ExpandableListView;

import com.meltavex.estate.android.widget.swipetodelete.explist.ItemBaseExpListHandler;

public class ItemExpListHandler extends ItemBaseExpListHandler {
	public interface IAction {
		void onItemMoved(int grpFrom, int grpTo);
		void onItemClicked(int grpPos);
		void onMenuItemClicked(int grpPos, int chdPos, String menuKey);
		void onGroupStateChanged(boolean open, int grpPos, int chdPos);
	}
	
	/**
	 * Set through setListener; every forwarding path checks it for null, so an unset listener just
	 * drops those events.
	 */
	IAction listener;
	int mode;
	boolean defaultMove;
	boolean defaultGroupState;
	boolean interceptGroup;
	boolean defaultChildClick;
	boolean interceptClick;
	
	public ItemExpListHandler(ExpandableListView lv, boolean defaultMove, boolean defaultGroupState, boolean defaultChildClick, boolean interceptClick) {
		super(lv);
		this.defaultMove = defaultMove;
		this.defaultGroupState = defaultGroupState;
		this.defaultChildClick = defaultChildClick;
		this.interceptClick = interceptClick;
	}
	
	public ItemExpListHandler(ExpandableListView lv, boolean defaultMove, boolean defaultGroupState, boolean interceptGroup, boolean defaultChildClick, boolean interceptClick, int mode) {
		super(lv);
		this.defaultMove = defaultMove;
		this.defaultGroupState = defaultGroupState;
		this.interceptGroup = interceptGroup;
		this.defaultChildClick = defaultChildClick;
		this.interceptClick = interceptClick;
		this.mode = mode;
	}
	
	@Override
	public void handleGroupClick(int grpPos) {
		// Negative group positions are ignored entirely.
		if(grpPos < 0) return;
		// interceptClick wins over defaultChildClick; when both are false a group click does
		// nothing.
		if(interceptClick) {
			if(listener != null) listener.onItemClicked(grpPos);
		} else if(defaultChildClick) {
			super.handleGroupClick(grpPos);
		}
	}
	
	@Override
	public void handleChildClick(int grpPos, int chdPos) {
		// When defaultMove is false the listener receives chdPos in the grpTo slot of onItemMoved.
		if(defaultMove) {
			super.handleChildClick(grpPos, chdPos);
		} else if(listener != null) {
			listener.onItemMoved(grpPos, chdPos);
		}
	}
	
	@Override
	public void onItemDelete(int grpPos, int chdPos, String menuKey) {
		// No base behaviour runs here, so without a listener the menu action is lost.
		if(listener != null) {
			listener.onMenuItemClicked(grpPos, chdPos, menuKey);
		}
	}

	@Override
	public void swipeItem(boolean open, int grpPos, int chdPos) {
		// With defaultGroupState false, swipes are dropped. When it is true, the listener gets
		// them only if it is set and interceptGroup is true; otherwise the base swipe runs.
		if(defaultGroupState) {
			if(listener != null && interceptGroup) {
				listener.onGroupStateChanged(open, grpPos, chdPos);
			} else {
				super.swipeItem(open, grpPos, chdPos);
			}
		}
	}
	
	public void setListener(IAction listener) {
		this.listener = listener;
	}
}
