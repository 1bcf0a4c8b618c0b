/*
 * Scroll listener that pauses the shared image loading engine during touch scrolls or flings, as
 * chosen by its two flags, and resumes it whenever scrolling goes idle. Each callback is then
 * handed to an optional external listener, and onScroll also forwards to the view itself when it
 * is a ScrollOverListView or ScrollOverExpandableListView.
 */
package com.meltavex.estate.android.ui;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.meltavex.estate.android.view.ScrollOverExpandableListView;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.widget.img.recycling.RecyclingLoadImageEngine;

public class PauseOnScrollListener implements AbsListView.OnScrollListener {

	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;
	private OnScrollListener externalListener;

	public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
		this(pauseOnScroll, pauseOnFling, null);
	}

	public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling, OnScrollListener customListener) {
		this.pauseOnScroll = pauseOnScroll;
		this.pauseOnFling = pauseOnFling;
		externalListener = customListener;
	}

	/**
	 * @return Returns predefinite external OnScrollListener
	 */
	public OnScrollListener getExternalListener() {
		return externalListener;
	}

	/**
	 * Sets custom {@link OnScrollListener}
	 */
	public void setExternalListener(OnScrollListener externalListener) {
		this.externalListener = externalListener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				// Idle resumes the engine regardless of the flags.
				RecyclingLoadImageEngine.resume();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				if (pauseOnScroll) {
					RecyclingLoadImageEngine.pause();
				}
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				if (pauseOnFling) {
					RecyclingLoadImageEngine.pause();
				}
				break;
		}
		// The external listener sees the state after the engine has been paused or resumed.
		if (externalListener != null) {
			externalListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Here the external listener runs first, before the view's own handler.
		if (externalListener != null) {
			externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Forwarding to the view lets these list types run their own scroll handling even though
		// this object is the registered listener.
		if (view instanceof ScrollOverListView) {
			((ScrollOverListView) view).onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		if (view instanceof ScrollOverExpandableListView) {
			((ScrollOverExpandableListView) view).onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
