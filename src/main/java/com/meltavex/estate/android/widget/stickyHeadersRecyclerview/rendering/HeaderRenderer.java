/*
 * Draws a prepared header view onto a RecyclerView's canvas at a given offset. When the layout
 * manager clips to padding, the drawing is clipped to the parent's padded area, minus the header's
 * trailing margin on the cross axis. The clip rectangle is one reused field that is recalculated
 * on each clipped draw. Orientation comes from the OrientationProvider.
 */
package com.meltavex.estate.android.widget.stickyHeadersRecyclerview.rendering;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.widget.stickyHeadersRecyclerview.calculation.DimensionCalculator;
import com.meltavex.estate.android.widget.stickyHeadersRecyclerview.util.OrientationProvider;

public class HeaderRenderer {

    private Rect clipBounds;
    private DimensionCalculator dimensionCalculator;
    private OrientationProvider orientationProvider;

    /**
     * The margins are written into bounds first, then bounds is overwritten. The set() arguments
     * are evaluated before the call, so bounds.right and bounds.bottom still hold the margins when
     * they are read.
     */
    private void calculateHeaderBounds(Rect bounds, RecyclerView recyclerView, View header) {

        dimensionCalculator.getMargins(bounds, header);

        int orientation = orientationProvider.getOrientation(recyclerView);

        if (orientation == LinearLayoutManager.VERTICAL) {
            // Vertical: the right edge also loses the header's right margin. For example, width
            // 1080, right padding 16 and right margin 8 give a right clip edge of 1056.
            bounds.set(recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingTop(),
                    recyclerView.getWidth() - recyclerView.getPaddingRight() - bounds.right,
                    recyclerView.getHeight() - recyclerView.getPaddingBottom());
        } else {
            bounds.set(recyclerView.getPaddingLeft(),
                    recyclerView.getPaddingTop(),
                    recyclerView.getWidth() - recyclerView.getPaddingRight(),
                    recyclerView.getHeight() - recyclerView.getPaddingBottom() - bounds.bottom);
        }
    }

    public void drawHeader(RecyclerView recyclerView, Canvas canvas, View header, Rect offset) {
        // save/restore brackets the clip and the translation, so neither carries over to anything
        // drawn on this canvas afterwards.
        canvas.save();

        if (recyclerView.getLayoutManager().getClipToPadding()) {
            calculateHeaderBounds(clipBounds, recyclerView, header);
            canvas.clipRect(clipBounds);
        }

        // Only the offset's left and top are used, as the header's drawing origin.
        canvas.translate(offset.left, offset.top);
        header.draw(canvas);
        canvas.restore();
    }
}
