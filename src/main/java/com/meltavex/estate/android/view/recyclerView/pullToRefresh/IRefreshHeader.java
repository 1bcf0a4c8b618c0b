/*
 * Declares an empty interface with no methods, so implementing it adds no behaviour.
 */
package com.meltavex.estate.android.view.recyclerView.pullToRefresh;

public interface IRefreshHeader {
}
