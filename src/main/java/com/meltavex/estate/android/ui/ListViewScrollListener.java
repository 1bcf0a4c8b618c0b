/*
 * Scroll listener that asks a ScrollOverListView or SearchListView to load more rows as the user
 * nears the end, and refreshes the adapter once scrolling stops. lastVisibleIndex and
 * lastTotalCount carry the previous onScroll values, so each approach to the end triggers one load
 * rather than one per scroll event.
 */
package com.meltavex.estate.android.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.meltavex.estate.android.ui.searchlistview.SearchListView;
import com.meltavex.estate.android.view.ScrollOverListView;

public class ListViewScrollListener implements AbsListView.OnScrollListener, View.OnTouchListener {
	/**
	 * Number of rows before the end at which loading starts; zero means loading starts only when
	 * the last row shows.
	 */
	protected int threshold = 0;
	protected BaseAdapter adapter;
	Handler handler = new Handler(Looper.getMainLooper());
    int lastVisibleIndex = -1;
    int lastTotalCount = -1;

	public ListViewScrollListener(BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (view instanceof ScrollOverListView) {
			ScrollOverListView listView = (ScrollOverListView) view;
			listView.setFirstItemIndex(firstVisibleItem);
            int currentLastVisibleIndex = firstVisibleItem + visibleItemCount;
			// Example with threshold 0: first 10, visible 5 and total 15 give index 15, which
			// equals the total; it loads if the previous index was not 15, and a repeat call with
			// the same values loads nothing.
			if (currentLastVisibleIndex == totalItemCount && currentLastVisibleIndex != lastVisibleIndex) {
				listView.loadMoreIfNeeded(0);
            } else if (currentLastVisibleIndex + threshold >= totalItemCount
                    && lastVisibleIndex + threshold < lastTotalCount) {
				listView.loadMoreIfNeeded(0);
			}
            lastVisibleIndex = currentLastVisibleIndex;
            lastTotalCount = totalItemCount;

		} else if (view instanceof SearchListView) {
            SearchListView listView = (SearchListView) view;
            listView.setFirstItemIndex(firstVisibleItem);
            int currentLastVisibleIndex = firstVisibleItem + visibleItemCount;
            if (currentLastVisibleIndex == totalItemCount && currentLastVisibleIndex != lastVisibleIndex) {
                listView.tryLoadMore(0);
            } else if (currentLastVisibleIndex + threshold >= totalItemCount
                    && lastVisibleIndex + threshold < lastTotalCount) {
                listView.tryLoadMore(0);
            }
            lastVisibleIndex = currentLastVisibleIndex;
            lastTotalCount = totalItemCount;
        }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Posting to the main looper runs the refresh after the current scroll callback
			// returns.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch for the list to handle.
		return false;
	}

}
