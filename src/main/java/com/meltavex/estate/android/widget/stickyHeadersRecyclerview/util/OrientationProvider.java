/*
 * Reports a RecyclerView's scroll orientation and whether its layout is reversed.
 */
package com.meltavex.estate.android.widget.stickyHeadersRecyclerview.util;

import androidx.recyclerview.widget.RecyclerView;

public interface OrientationProvider {
    int getOrientation(RecyclerView recyclerView);

    boolean isReverseLayout(RecyclerView recyclerView);
}
