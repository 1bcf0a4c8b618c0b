/*
 * Supplies the header view to draw for an adapter position in a RecyclerView.
 */
package com.meltavex.estate.android.widget.stickyHeadersRecyclerview.caching;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface HeaderProvider {

    View getHeaderView(RecyclerView parent, int position);
}
