/*
 * Reads the orientation and reverse-layout setting from a RecyclerView whose layout manager must
 * be a LinearLayoutManager or a subclass of it. Both methods check this first and throw
 * IllegalStateException otherwise.
 */
package com.meltavex.estate.android.widget.stickyHeadersRecyclerview.util;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutOrientationProvider implements OrientationProvider {

    private void checkLayoutManager(RecyclerView.LayoutManager layoutManager) {
        // A null layout manager also fails instanceof, so a RecyclerView without one throws here
        // as well.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            throw new IllegalStateException("StickyListHeadersDecoration can only be used with a " +
                    "LinearLayoutManager.");
        }
    }

    @Override
    public int getOrientation(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        checkLayoutManager(layoutManager);
        // The cast is safe only because checkLayoutManager returned without throwing.
        return ((LinearLayoutManager) layoutManager).getOrientation();
    }

    @Override
    public boolean isReverseLayout(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        checkLayoutManager(layoutManager);
        return ((LinearLayoutManager) layoutManager).getReverseLayout();
    }
}
