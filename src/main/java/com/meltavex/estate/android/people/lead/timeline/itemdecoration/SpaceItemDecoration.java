/*
 * Adds horizontal spacing in a RecyclerView: every item except adapter position 0 gets a left
 * offset of spacing pixels. The no-argument constructor leaves spacing at 0, so it adds no space
 * at all.
 */
package com.meltavex.estate.android.people.lead.timeline.itemdecoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration{

    private int spacing;

    public SpaceItemDecoration() {
    }

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(spacing, 0, 0, 0);
        }
    }
}
