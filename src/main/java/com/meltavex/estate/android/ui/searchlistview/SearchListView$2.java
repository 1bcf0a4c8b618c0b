package com.meltavex.estate.android.ui.searchlistview;

import android.util.Log;
import android.view.View;

import com.meltavex.estate.android.R;

/**
 * Resets the footer after a load ends: clearing loadingMore lets the next tap or tryLoadMore start
 * a load. list must be set before run.
 */
class SearchListView$2 implements Runnable {
	SearchListView list;
	@Override
	public void run() {
		list.loadingMore = false;
		list.footerText.setVisibility(View.VISIBLE);
		if(list.noMoreContent){
			list.footerText.setText(list.getResources().getString(R.string.load_no_more_comments_item_layout_1));
			Log.d("SearchListView", "set no more content L1090");
		}else{
			list.footerText.setText(list.getResources().getString(R.string.load_more_item_layout_1));
			Log.d("SearchListView", "set has more content L1094");
		}
		list.footerProgress.setVisibility(View.GONE);
	}
}
