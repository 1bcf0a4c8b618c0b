/*
 * Flat-list counterpart of ItemExpListHandler: it decides per event whether ItemBaseListHandler's
 * default handling runs or an IAction listener is called. The flags are not set by the
 * constructor, so they start false; taps then reach the listener and setItemMarked does nothing.
 */
package com.meltavex.estate.android.widget.std;

import com.meltavex.estate.android.widget.swipetodelete.list.ItemBaseListHandler;

public class ItemListHandler extends ItemBaseListHandler {
	public interface IAction {
		void onItemClicked(int position);
		void onMenuItemClicked(int position, String menuKey);
		void onSlideChanged(boolean slideout, int position);
	}
	
	boolean useDefaultSlide;
	boolean useDefaultClick;
	IAction listener;
	boolean interceptSlide;
	
	@Override
	public void onItemTapped(int position) {
		// A true useDefaultClick bypasses the listener completely.
		if(useDefaultClick) {
			super.onItemTapped(position);
		} else if(listener != null) {
			listener.onItemClicked(position);
		}
	}

	@Override
	public void onMenuItemClick(int position, String menuKey) {
		if(listener != null) {
			listener.onMenuItemClicked(position, menuKey);
		}
	}
	
	@Override
	public void setItemMarked(boolean slidout, int position) {
		// Marking requires useDefaultSlide. The listener takes over only when it is set and
		// interceptSlide is true.
		if(useDefaultSlide) {
			if(listener != null && interceptSlide) {
				listener.onSlideChanged(slidout, position);
			} else {
				super.setItemMarked(slidout, position);
			}
		}
	}
	
	/**
	 * Passes null to the base handler, so this handler starts with no list attached.
	 */
	protected ItemListHandler() {
		super(null);
	}
}
