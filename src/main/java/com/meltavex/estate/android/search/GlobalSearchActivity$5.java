package com.meltavex.estate.android.search;

/**
 * Empties the activity's shared result list and hides the list footer. activity must be set before
 * run is called.
 */
class GlobalSearchActivity$5 implements Runnable{
	GlobalSearchActivity activity;
	@Override
	public void run() {
		activity.transactions.clear();
		activity.resultListView.setHideFooter();
	}
}
