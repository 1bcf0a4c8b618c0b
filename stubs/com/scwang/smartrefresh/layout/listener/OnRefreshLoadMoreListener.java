// Stand-in for SmartRefreshLayout 1.1 (not served): listener for both.
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadMoreListener extends OnRefreshListener, OnLoadMoreListener {
}
