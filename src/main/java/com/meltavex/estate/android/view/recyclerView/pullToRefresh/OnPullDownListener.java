/*
 * Defines the callbacks for a pull-down refresh and for loading more items.
 */
package com.meltavex.estate.android.view.recyclerView.pullToRefresh;

public interface OnPullDownListener {

    /**
     * 刷新
     */
    void onRefresh();

    /**
     * 加载更多
     */
    void onLoadMore();

}
